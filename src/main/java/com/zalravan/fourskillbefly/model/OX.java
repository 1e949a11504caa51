/*
 * Builds one true/false choice on a question page from the attributes of an OX XML element, on top
 * of the positioning and text attributes held by QObject. setAttr must run before getHtmlText,
 * which emits an absolutely positioned paragraph whose click handler calls Truth.selectTruth with
 * the question's codes and answer. Inside it goes an icon chosen from DisplayType and Text,
 * followed by Utility.correctCheck's output. toString writes the state back as an OX element.
 */
package com.zalravan.fourskillbefly.model;

import com.zalravan.fourskillbefly.utils.Utility;

import org.xml.sax.Attributes;

public class OX extends QObject {

    /**
     * These defaults hold only until setAttr, which stores null for any attribute the element does
     * not carry.
     */
    String DisplayType = "1";
    String ResourceID = "0";
    String Rotate = "0";

    public OX() {
        super();
        super.setName("OX");
    }

    public void setAttr(Attributes attrs) {
        super.setAttr(attrs);
        DisplayType = attrs.getValue("DisplayType");
        ResourceID = attrs.getValue("ResourceID");
        Rotate = attrs.getValue("Rotate");

    }

    public String getHtmlText(Question question, boolean complex, int items) {
        String html= "";

        String qType = question.getQType();
        String qCode = question.getQCode();
        int groupCount = Integer.parseInt(question.getGroupCount());
        String answer = question.getAnswer();

        // Normalises GroupID and writes it back to the field, so later toString output shows it.
        // For example, with groupCount 1 it becomes "0", and with groupCount 3 and GroupID "0" it
        // becomes "1".
        if(groupCount<2)  {
            GroupID = "0";
        }
        if(groupCount>=2 && Integer.parseInt(GroupID)<=0) {
            GroupID="1";
        }

        // X, Y, W and H are placed into the style as pixel values; the other values are joined
        // directly into the onclick call, with Text and answer inside single quotes.
        html = html + String.format("<p onclick=\"Truth.selectTruth("+qType+","+qCode+",'"+Text+"',"+groupCount+","+GroupID+",'"+answer+"')\" class = \"selection\" style=\"position:absolute; left:%spx; top:%spx; width:%spx; height:%spx;z-index:12;\">\r\n",X,Y,W,H);
        // DisplayType 1 draws an O/X icon, 2 a T/F icon, 3 none, and 4 a Yes/No icon. Within each
        // pair, any Text other than the first value gets the second icon, and a DisplayType
        // outside 1 to 4 adds no image.
        if("1".equals(DisplayType)){
            if("O".equals(Text)){
                html = html + "<img src='file:///android_asset/img/ico_o.png'>";
            }else{
                html = html + "<img src='file:///android_asset/img/ico_x.png'>";
            }
        }else if("2".equals(DisplayType)){
            if("T".equals(Text)){
                html = html + "<img src='file:///android_asset/img/ico_t.png'>";
            }else{
                html = html + "<img src='file:///android_asset/img/ico_f.png'>";
            }
        }else if("3".equals(DisplayType)){
            // 표시할 이미지 없음
        }else if("4".equals(DisplayType)){
            if("Yes".equals(Text)){
                html = html + "<img src='file:///android_asset/img/ico_yes.png'>";
            }else{
                html = html + "<img src='file:///android_asset/img/ico_no.png'>";
            }
        }

        // Appended inside the paragraph, after the icon.
        html = html + Utility.correctCheck(qCode, GroupID, Text, "OX", NumType, 0);

        html = html + "</p>\r\n";

        return html;
    }

    public String toString() {
        String result = "<OX AnswerIndex=\""+AnswerIndex+"\" DisplayType=\""+DisplayType+"\" FontName=\""+FontName+"\" FontNumber=\""+FontNumber+"\" FontSize=\""+FontSize+"\" GroupID=\""+GroupID+"\" IsCommon=\""+IsCommon+"\" IsQOrderDisplay=\""+IsQOrderDisplay+"\" LinkObjSeq=\""+LinkObjSeq+"\" NumPos=\""+NumPos+"\" NumType=\""+NumType+"\" ObjSeq=\""+ObjSeq+"\" PlayTime=\""+PlayTime+"\" SelNum=\""+SelNum+"\" SndSrc=\""+SndSrc+"\" Src=\""+Src+"\" Text=\""+Text+"\" UseType=\""+UseType+"\" Visible=\""+Visible+"\" X=\""+X+"\" Y=\""+Y+"\" W=\""+W+"\" H=\""+H+"\" ZOrder=\""+ZOrder+"\"/>";
        return result;
    }

}
