/*
 * Holds one question's data, starting from field defaults that describe a single sample question
 * until a JSONObject replaces them. parse reads each key in a fixed order and builds nested
 * QuestionObject and CheckItem entries through their JSON constructors; toJson writes the same
 * keys back, calling each nested toJson. The lists are appended to and never cleared, so every
 * parse call adds its entries after whatever the lists already hold. paperFilename is set only
 * through its setter and never read from or written to JSON.
 */
package com.zalravan.fourskillbefly.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Neat {
    /**
     * Filled only by setPaperFilename; parse and toJson do not touch it, so it is lost when the
     * question goes through JSON.
     */
    String paperFilename;

    /**
     * These defaults, together with questionXml, describe one sample question; they stay in place
     * when the no-argument constructor is used, and for any key parse had not reached when it
     * failed.
     */
    String questionNo = "33";
    String questionType = "1";
    String limitTime = "300";
    String questionKind = "1";    // 문제 유형 번호
    String questionKindName = "연계 질문에 답하기"; // 문제 유형 이름
    String categoryStandard = "전화 대화를 한다.";
    String studyStandard = "간단한 전화 대화를 한다.";
    String source = "p. 38";
    String isProofRead = "1";
    String hint = "John은 Eddy에게 무엇을 할 것을 청했나요?<br/><br/>invite A to B: A에게 B 할 것을 청하다<br/>play tennis";
    String answer = "John invites Eddy to play tennis on Sunday.";
    /**
     * Filled by parse from the "questionObjectList" array, one QuestionObject per element in array
     * order, and returned live by getQuestionList.
     */
    ArrayList<QuestionObject> questionObjectList = new ArrayList<QuestionObject>();
    /**
     * Each kindNList is copied element by element from and to the JSON array of the same name;
     * each element is read as a string.
     */
    ArrayList<String> kind1List = new ArrayList<String>();
    ArrayList<String> kind2List = new ArrayList<String>();
    ArrayList<String> kind3List = new ArrayList<String>();
    ArrayList<String> kind4List = new ArrayList<String>();
    ArrayList<String> kind5List = new ArrayList<String>();
    ArrayList<String> kind100List = new ArrayList<String>();
    ArrayList<String> kind101List = new ArrayList<String>();
    String questionOrder = "1";
    String paperNo = "1925";
    /**
     * Attribute values here match the field defaults above; parse replaces this string, but toJson
     * always writes questionXml as an empty string.
     */
    String questionXml = "<Question code=\"33\" questionType=\"1\" limitTime=\"300\" questionKind=\"1\" questionKindName=\"연계 질문에 답하기\" categoryStandard=\"전화 대화를 한다.\" studyStandard=\"간단한 전화 대화를 한다.\" source=\"p. 38\" isProofRead=\"1\" " +
            "hint=\"John은 Eddy에게 무엇을 할 것을 청했나요?&lt;br/&gt;&lt;br/&gt;invite A to B: A에게 B 할 것을 청하다&lt;br/&gt;play tennis\" answer=\"John invites Eddy to play tennis on Sunday.\" >" +
            "<QuestionObject objectNo=\"1599\" objectType=\"1\" objectOrder=\"1\" useType=\"2\" xpos=\"30\" ypos=\"15\" width=\"630\" height=\"80\" borderWidth=\"0\" resourcePath=\"/Neat/2639/6_s_1_0.mp3\" text=\"다음 전화 대화를 듣고, 주어지는 질문에 답하세요.\" />" +
            "<QuestionObject objectNo=\"6914\" objectType=\"2\" objectOrder=\"1\" useType=\"1\" xpos=\"100\" ypos=\"100\" width=\"485\" height=\"28\" borderWidth=\"1\" resourcePath=\"\" text=\"&amp;nbsp;Question : &amp;nbsp;What does John invite Eddy to do?\" /><QuestionObject objectNo=\"1600\" objectType=\"4\" objectOrder=\"1\" useType=\"1\" xpos=\"40\" ypos=\"100\" width=\"47\" height=\"51\" borderWidth=\"0\" resourcePath=\"/Neat/2639/6_s_1_1.mp3\" text=\"\" /><QuestionObject objectNo=\"1601\" objectType=\"100\" objectOrder=\"1\" useType=\"1\" xpos=\"250\" ypos=\"500\" width=\"213\" height=\"72\" borderWidth=\"0\" resourcePath=\"\" text=\"\" /></Question>";
    String evalName = "Train Train English 6권 4B";
    String sort_column = "0";
    String sort_seq = "0";

    /**
     * parse stores an empty string here both when the key holds JSON null and when the key is
     * absent, because isNull is true in both cases.
     */
    String neatResultDetailNo = "0";	// null 허용

    String userAnswer = "";            // 사용자 답
    ArrayList<CheckItem> selfCheckItemList = new ArrayList<CheckItem>();

    /**
     * Read by parse under the key "remine"; null or absent becomes an empty string.
     */
    public String remine = "";

    public Neat() {
    }

    /**
     * Field initializers run first and parse then overwrites them, so a failure part-way leaves a
     * mix of parsed values and defaults.
     */
    public Neat(JSONObject jo) {
        parse(jo);
    }

    public void setPaperFilename(String filename) {
        this.paperFilename = filename;
    }

    public String getPaperFilename() {
        return this.paperFilename;

    }

    public String getPaperNo() {
        return this.paperNo;
    }

    public ArrayList<QuestionObject> getQuestionList() {
        return this.questionObjectList;
    }

    public String getEvalName() {
        return this.evalName;
    }

    /**
     * Converts on every call, so with the default "300" this returns 300; a non-numeric limitTime
     * from JSON throws NumberFormatException here, not in parse.
     */
    public int getLimitTime() {
        return Integer.parseInt(this.limitTime);
    }

    public String getAnswer() {
        return this.answer;
    }

    /**
     * Returns the internal list itself, so changes made by the caller show up in later toJson
     * output.
     */
    public ArrayList<CheckItem> getSelfCheckList() {
        return this.selfCheckItemList;
    }

    public String getQuestionType() {
        return this.questionType;
    }

    public String getIsProofRead() {
        return this.isProofRead;
    }

    public String getQuestionOrder() {
        return this.questionOrder;
    }

    public String getHint() {
        return hint;
    }

    public String getUserAnswer() {
        return this.userAnswer;
    }

    /**
     * Every key read with getString or getJSONArray is required: the first missing one throws, and
     * the rest of the method is skipped. Only neatResultDetailNo, remine and userAnswer tolerate a
     * missing or null value.
     */
    public void parse(JSONObject jo) {
        try {
            this.questionNo = jo.getString("questionNo");
            this.questionType = jo.getString("questionType");
            this.limitTime = jo.getString("limitTime");
            this.questionKind = jo.getString("questionKind");
            this.questionKindName = jo.getString("questionKindName");
            this.categoryStandard = jo.getString("categoryStandard");
            this.studyStandard = jo.getString("studyStandard");
            this.source = jo.getString("source");
            this.isProofRead = jo.getString("isProofRead");
            this.hint = jo.getString("hint");
            this.answer = jo.getString("answer");

            // The local array has the same name as the field, so the field is reached through
            // this.
            JSONArray questionObjectList = jo.getJSONArray("questionObjectList");
            for (int i = 0; i < questionObjectList.length(); i++) {
                JSONObject cur = questionObjectList.getJSONObject(i);
                // QuestionObject is an inner class, so it is created here with this Neat as its
                // enclosing instance.
                this.questionObjectList.add(new QuestionObject(cur));
            }

            JSONArray kind1List = jo.getJSONArray("kind1List");
            for (int i = 0; i < kind1List.length(); i++) {
                this.kind1List.add(kind1List.getString(i));
            }

            JSONArray kind2List = jo.getJSONArray("kind2List");
            for (int i = 0; i < kind2List.length(); i++) {
                this.kind2List.add(kind2List.getString(i));
            }

            JSONArray kind3List = jo.getJSONArray("kind3List");
            for (int i = 0; i < kind3List.length(); i++) {
                this.kind3List.add(kind3List.getString(i));
            }

            JSONArray kind4List = jo.getJSONArray("kind4List");
            for (int i = 0; i < kind4List.length(); i++) {
                this.kind4List.add(kind4List.getString(i));
            }

            JSONArray kind5List = jo.getJSONArray("kind5List");
            for (int i = 0; i < kind5List.length(); i++) {
                this.kind5List.add(kind5List.getString(i));
            }

            JSONArray kind100List = jo.getJSONArray("kind100List");
            for (int i = 0; i < kind100List.length(); i++) {
                this.kind100List.add(kind100List.getString(i));
            }

            JSONArray kind101List = jo.getJSONArray("kind101List");
            for (int i = 0; i < kind101List.length(); i++) {
                this.kind101List.add(kind101List.getString(i));
            }

            this.questionOrder = jo.getString("questionOrder");
            this.paperNo = jo.getString("paperNo");
            this.questionXml = jo.getString("questionXml");
            this.evalName = jo.getString("evalName");
            this.sort_column = jo.getString("sort_column");
            this.sort_seq = jo.getString("sort_seq");
            // Checked before getString because getString throws on a null or absent value.
            if(jo.isNull("neatResultDetailNo")) this.neatResultDetailNo = "";
            else this.neatResultDetailNo = jo.getString("neatResultDetailNo");

            JSONArray selfCheckItemList = jo.getJSONArray("selfCheckItemList");
            for (int i = 0; i < selfCheckItemList.length(); i++) {
                JSONObject cur = selfCheckItemList.getJSONObject(i);
                this.selfCheckItemList.add(new CheckItem(cur));
            }

            if(jo.isNull("remine")) this.remine = "";
            else this.remine = jo.getString("remine");
            if(jo.isNull("userAnswer")) this.userAnswer = "";
            else this.userAnswer = jo.getString("userAnswer");
        } catch (Exception e) {
            // The exception is printed and swallowed, so the caller gets no signal that some
            // fields still hold defaults.
            e.printStackTrace();
        }
    }

    /**
     * Writes the keys parse reads, so its output can go back into parse. questionXml, however,
     * comes back empty, and a null neatResultDetailNo comes back as an empty string. Any exception
     * is swallowed, and the object built so far is returned.
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("questionNo", this.questionNo);
            jo.put("questionType", this.questionType);
            jo.put("limitTime", this.limitTime);
            jo.put("questionKind", this.questionKind);
            jo.put("questionKindName", this.questionKindName);
            jo.put("categoryStandard", this.categoryStandard);
            jo.put("studyStandard", this.studyStandard);
            jo.put("source", this.source);
            jo.put("isProofRead", this.isProofRead);
            jo.put("hint", this.hint);
            jo.put("answer", this.answer);

            JSONArray questionObjectList = new JSONArray();
            for (QuestionObject obj : this.questionObjectList) {
                questionObjectList.put(obj.toJson());
            }
            jo.put("questionObjectList", questionObjectList);

            JSONArray kind1List = new JSONArray();
            for (String obj : this.kind1List) {
                kind1List.put(obj);
            }
            jo.put("kind1List", kind1List);

            JSONArray kind2List = new JSONArray();
            for (String obj : this.kind2List) {
                kind2List.put(obj);
            }
            jo.put("kind2List", kind2List);

            JSONArray kind3List = new JSONArray();
            for (String obj : this.kind3List) {
                kind3List.put(obj);
            }
            jo.put("kind3List", kind3List);

            JSONArray kind4List = new JSONArray();
            for (String obj : this.kind4List) {
                kind4List.put(obj);
            }
            jo.put("kind4List", kind4List);

            JSONArray kind5List = new JSONArray();
            for (String obj : this.kind5List) {
                kind5List.put(obj);
            }
            jo.put("kind5List", kind5List);

            JSONArray kind100List = new JSONArray();
            for (String obj : this.kind100List) {
                kind100List.put(obj);
            }
            jo.put("kind100List", kind100List);

            JSONArray kind101List = new JSONArray();
            for (String obj : this.kind101List) {
                kind101List.put(obj);
            }
            jo.put("kind101List", kind101List);

            jo.put("questionOrder", this.questionOrder);
            jo.put("paperNo", this.paperNo);
            // Always empty, whatever questionXml holds.
            jo.put("questionXml","");
            jo.put("evalName", this.evalName);
            jo.put("sort_column", this.sort_column);
            jo.put("sort_seq", this.sort_seq);
            jo.put("neatResultDetailNo", this.neatResultDetailNo);

            JSONArray selfCheckItemList = new JSONArray();
            for (CheckItem obj : this.selfCheckItemList) {
                selfCheckItemList.put(obj.toJson());
            }
            jo.put("selfCheckItemList", selfCheckItemList);
            jo.put("remine", this.remine);
            jo.put("userAnswer", this.userAnswer);
        } catch (Exception e) {
        }
        return jo;
    }

    /**
     * Pretty-prints with an indent of one space per level; returns an empty string if
     * serialization throws.
     */
    public String toString() {
        String result = "";
        try {
            result = this.toJson().toString(1);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Its defaults match the first QuestionObject element in the default questionXml. Being
     * non-static, it needs an enclosing Neat instance to be created.
     */
    public class QuestionObject {
        String questionNo = "33";
        String objectNo = "1599";
        String objectType = "1";
        String objectOrder = "1";
        String useType = "2";
        String xpos = "30";
        String ypos = "15";
        String width = "630";
        String height = "80";
        String resourcePath = "/Neat/2639/6_s_1_0.mp3";
        String text = "다음 전화 대화를 듣고, 주어지는 질문에 답하세요.";
        String borderWidth = "0";

        public QuestionObject() {
        }

        public QuestionObject(JSONObject jo) {
            // A missing key stops the assignments at that point and the remaining fields keep
            // their defaults; unlike Neat.parse, nothing is printed.
            try {
                this.questionNo = jo.getString("questionNo");
                this.objectNo = jo.getString("objectNo");
                this.objectType = jo.getString("objectType");
                this.objectOrder = jo.getString("objectOrder");
                this.useType = jo.getString("useType");
                this.xpos = jo.getString("xpos");
                this.ypos = jo.getString("ypos");
                this.width = jo.getString("width");
                this.height = jo.getString("height");
                this.resourcePath = jo.getString("resourcePath");
                this.text = jo.getString("text");
                this.borderWidth = jo.getString("borderWidth");
            } catch (Exception e) {
            }
        }

        public String getResourcePath() {
            return resourcePath;
        }

        public void setResourcePath(String resourcePath) {
            this.resourcePath = resourcePath;
        }

        public JSONObject toJson() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("questionNo", this.questionNo);
                jo.put("objectNo", this.objectNo);
                jo.put("objectType", this.objectType);
                jo.put("objectOrder", this.objectOrder);
                jo.put("useType", this.useType);
                jo.put("xpos", this.xpos);
                jo.put("ypos", this.ypos);
                jo.put("width", this.width);
                jo.put("height", this.height);
                jo.put("resourcePath", this.resourcePath);
                jo.put("text", this.text);
                jo.put("borderWidth", this.borderWidth);
            } catch (Exception e) {
            }
            return jo;
        }
    }

    /**
     * Uses upper-case JSON keys, unlike the other classes, and follows the same silent-failure
     * pattern in its JSON constructor.
     */
    public class CheckItem {
        public String EVAL_TEXT = "모든 질문에 대답했나요?";

        public String SELF_DIAGNOSE_NO = "19";

        public CheckItem() {
        }

        public CheckItem(JSONObject jo) {
            try {
                this.EVAL_TEXT = jo.getString("EVAL_TEXT");
                this.SELF_DIAGNOSE_NO = jo.getString("SELF_DIAGNOSE_NO");
            } catch (Exception e) {
            }
        }

        public JSONObject toJson() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("EVAL_TEXT", this.EVAL_TEXT);
                jo.put("SELF_DIAGNOSE_NO", this.SELF_DIAGNOSE_NO);
            } catch (Exception e) {
            }
            return jo;
        }
    }
}
