/*
 * Serializable record of a play count for one object, keyed by question code, group id and object
 * sequence. Its strings start empty and the count starts at zero, with plain getters and setters.
 */
package com.zalravan.fourskillbefly.model;

import java.io.Serializable;

public class PlayInfo implements Serializable {
    /**
     * A fixed serialVersionUID lets stored instances deserialize across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 4962378179363183448L;

    private String QCode = "";
    private String GroupId = "";
    private String ObjSeq = "";
    private int playCnt = 0;

    public String getQCode() {
        return QCode;
    }
    public void setQCode(String qCode) {
        this.QCode = qCode;
    }
    public String getGroupId() {
        return GroupId;
    }
    public void setGroupId(String groupId) {
        this.GroupId = groupId;
    }
    public String getObjSeq() {
        return ObjSeq;
    }
    public void setObjSeq(String objSeq) {
        this.ObjSeq = objSeq;
    }
    public int getPlayCnt() {
        return playCnt;
    }
    public void setPlayCnt(int playCnt) {
        this.playCnt = playCnt;
    }
}
