/*
 * Turns one parsed text object into an HTML fragment for the question viewer, with the markup
 * chosen by UseType: values 1, 2, 3 and 5 each build a differently positioned block, and any other
 * value yields an empty string. setAttr fills the inherited QObject fields and then reads Border.
 * getHtmlText first normalises GroupID from the question's group count. It parses layout strings
 * to numbers where it adjusts geometry, and asks ViewerHelper for fonts, order labels and number
 * positions and Utility for answer marks. It also reads and writes the static
 * ViewerHelper.previousJisiNum, so UseType 1 output depends on which objects were rendered before.
 */
package com.zalravan.fourskillbefly.model;

import android.net.Uri;
import android.text.TextUtils;

import com.zalravan.fourskillbefly.ViewerHelper;
import com.zalravan.fourskillbefly.utils.Utility;

import java.net.URLEncoder;

import org.xml.sax.Attributes;

public class PlainText extends QObject {
    /**
     * Border code from the Border attribute. In the UseType 2 branch, values 1 to 3 pick a border
     * class, and 1 and 3 also enlarge the box.
     */
    String Border = "0";

    /**
     * Registers the type name through QObject.setName so getName reports PlainText.
     */
    public PlainText() {
        super.setName("PlainText");
    }

    @Override
    public void setAttr(Attributes attribute){
        super.setAttr(attribute);

        // Runs after the base setAttr, reading from the same attribute set. An absent Border comes
        // back as null from getValue, and every Border equals test in getHtmlText then fails,
        // giving border0 and no geometry change.
        Border = attribute.getValue("Border");
    }

    /**
     * Builds the fragment in a StringBuilder and returns it, except that UseType 1 returns an
     * empty string for a repeated order label. Each branch opens a p, div or span, appends an
     * inline style from this object's geometry, then the label, images and text, and closes with a
     * tag chosen by the same tests used to open it.
     */
    @Override
    public String getHtmlText(Question q, boolean complex, int items) {
        String qType = q.getQType();
        String qCode = q.getQCode();
        // The group count arrives as a string; parseInt throws NumberFormatException unless it is
        // a whole number.
        int groupCnt = Integer.parseInt(q.getGroupCount());
        String qOrder = q.getQOrder();

        StringBuilder sb = new StringBuilder();
        // A single-group question forces GroupID to 0, and a multi-group question lifts a GroupID
        // of 0 or less to 1, so ids built below use group 0 only for single-group questions. For
        // example, groupCnt 3 with GroupID 0 becomes 1, while groupCnt 3 with GroupID 2 stays 2.
        if(groupCnt < 2)
        {
            this.GroupID = "0";
        }

        if(groupCnt >= 2)
        {
            if(Integer.parseInt(this.GroupID) <= 0)
                this.GroupID = "1";
        }

        // The result picks the wrapper element throughout. When true, a div (or span) is used
        // instead of p, and the closing tag at the end of each branch follows the same flag.
        boolean isTextHTMLTag = ViewerHelper.isContainsTag(this.Text, "", "</p>");

        // UseType 1 emits one block holding the order label and the text. Its position comes from
        // the raw X, Y and H strings, and its width from the question's max width rather than W.
        if("1".equals(UseType)) {
            sb.append(isTextHTMLTag ? "<div " : "<p ");
            sb.append("class='jisimun' ");
            sb.append(String.format("style=\"font-family:%s; font-size:%spx; position:absolute; left:%spx; top:%spx; width:%spx; height:%spx;\">", ViewerHelper.getFontName(this.FontName), this.FontSize, this.X, this.Y, q.getMaxWidth(), this.H));

            String order_text = ViewerHelper.getQOrderText(this, q, complex, items);
            String checked = "";

            sb.append("<span class='jisimun-number-" + q.getQOrder() + "'>" + order_text);
            // The answer mark is fetched only for a non-common object in a single-group question;
            // otherwise checked stays empty and adds nothing.
            if(IsCommon.equals("0") && groupCnt < 2)
                checked = Utility.checkAnswer(qCode, this.GroupID);
            sb.append(checked);
            sb.append("</span>");
            sb.append("<span class='jisimun-text'>" + this.Text + "</span>");

            sb.append(isTextHTMLTag?"</div>\r\n":"</p>\r\n");

            // The comparison runs after the markup is built, so a repeated label discards the
            // whole block. The label is stored only when the block is kept, and because the field
            // is static it persists across calls for other objects.
            if(ViewerHelper.previousJisiNum.equals(order_text)) //지시문 중복 표시 처리
            {
                return "";
            }

            ViewerHelper.previousJisiNum = order_text;
        }
        else if("2".equals(UseType)){
            String fontName = ViewerHelper.getFontName(this.FontName);
            int fontSize = Integer.parseInt(this.FontSize);
            // Line height is the font size plus 5, e.g. 21 gives 26.
            int lineHeight = fontSize + 5;
            int X = (int)Double.parseDouble(this.X);
            int Y = (int)Double.parseDouble(this.Y);
            int W = (int)Double.parseDouble(this.W);
            int H = (int)Double.parseDouble(this.H);

            if(("2".equals(this.NumType) || ("3".equals(this.NumType)))) {
                sb.append(isTextHTMLTag?"<span ":"<p ");
            }
            else {
                sb.append(isTextHTMLTag?"<div ":"<p ");
            }

            String border = "border0"; //default
            // Borders 1 and 3 move the box 8 px up and left and widen and heighten it by 32 px,
            // e.g. X 100, W 200 become 92 and 232. Border 2 only sets the class.
            if("1".equals(this.Border)){
                border = "border1";
                X-=8;
                Y-=8;
                W+=32;
                H+=32;
            }
            else if("2".equals(this.Border)){
                border = "border2";
            }
            else if("3".equals(this.Border)){
                border = "border3";
                X-=8;
                Y-=8;
                W+=32;
                H+=32;
            }

            String style = "";
            String temp_Text = this.Text;
            // Font and spacing adjustments apply only without a border. nbsp entities become plain
            // spaces first, so the space-stripping tests below remove them too.
            if(border.equals("border0")) {
                temp_Text = temp_Text.replace("&nbsp;", " ");

                //공백 처리
                WhiteSpaceType wsi = new WhiteSpaceType();
                // For batangChe, text that contains an empty parenthesis pair once spaces are
                // removed gets 16 px word spacing and is switched to the ybuMBat font. The width
                // is left unchanged.
                if(fontName.equals("batangChe")) {
                    if (temp_Text.replace(" ", "").indexOf("()") != -1)
                    {
                        style = "style='word-spacing:16px;'";
                        fontName = "ybuMBat";
                    }
                }
                else if(fontName.equals("ymmM")) {
                    // For ymmM, text without an empty parenthesis pair is padded by
                    // addWhiteSpaceText with 7. At font size 21 or more it also gets -1 px word
                    // spacing and 21 extra px of width on top of what was added.
                    if(temp_Text.replace(" ", "").indexOf("()") == -1) {
                        if(fontSize >= 21) {
                            wsi = ViewerHelper.addWhiteSpaceText(temp_Text, 7);
                            style="style='word-spacing:-1px;'";

                            wsi.added += 21;
                            temp_Text = wsi.text;
                        }
                        else {
                            wsi = ViewerHelper.addWhiteSpaceText(temp_Text, 7);
                            temp_Text = wsi.text;
                        }
                    }

                    // W grows by the added amount and is then capped so the right edge stays at
                    // 800 px, e.g. X 600 and W 250 give W 200. With parentheses present, wsi is
                    // still the default object here.
                    W += wsi.added;

                    if(X + W > 800) {
                        W= 800 - X;
                    }
                }
                else if(fontName.equals("ymmB")) {
                    // For ymmB, an empty parenthesis pair gets 1 px word spacing; other text is
                    // padded by the one-argument addWhiteSpaceText.
                    if (temp_Text.replace(" ", "").indexOf("()") != -1) {
                        style = "style='word-spacing:1px;'";
                    }
                    else {
                        wsi = ViewerHelper.addWhiteSpaceText(temp_Text);
                        temp_Text = wsi.text;
                    }

                    // The same growth and 800 px cap as the ymmM case.
                    W += wsi.added ;

                    if(X + W > 800) {
                        W= 800 - X;
                    }
                }
            }

            // The adjusted X, Y, W and H are written here, so border and whitespace changes show
            // up in left, top, width and height; z-index is fixed at 12.
            sb.append(String.format("class='jimun' style='line-height:%spx; font-family:%s; font-size:%spx; position:absolute; left:%spx; top:%spx; width:%spx; height:%spx; z-index:12;'>",  lineHeight+"", fontName, fontSize+"", X+"", Y+"", W+"", H+""));

            // IsQOrderDisplay 0 and 1 build the same label span and line images, except that 1
            // adds the answer mark inside the label. With NumType 2, value 1 also places the dot
            // with the default getNumPos rather than the 36 by 36 variant. Any other value emits
            // neither.
            if("0".equals(this.IsQOrderDisplay)){
                String order_number = ViewerHelper.getQOrderText(this, q, complex, items);

                //span order number
                if(!"".equals(order_number)) {
                    sb.append("<span style='position:absolute; font-size:23px; left:-36px; top:5px;' class='jimun-number-" + q.getQOrder() + "'>" + order_number);

                    sb.append("</span>");
                }

                if(!"1".equals(this.NumType)) {
                    //점 그리기 사각형
                    if("2".equals(this.NumType)) {
                        // The dot and drag images share one position and carry qType, qCode and
                        // groupId for the Line script's touch handler. The drag image also records
                        // the current static ViewerHelper.numPos_left and numPos_top as oriLeft
                        // and oriTop.
                        String num_pos = ViewerHelper.getNumPos(this.NumPos, W, H, 36, 36);
                        String dot_text = "<img style='position:absolute; " + num_pos + "' src='file:///android_asset/img/dot.png' class='lineDot' id='lineDot-"+qCode+"-"+this.GroupID+"' " +
                                "qType='"+qType+"' qCode='"+qCode+"' groupId='"+this.GroupID+"'  onclick='Line.startTouch(this,event)'/>";
                        sb.append(dot_text);

                        String drag_text="<img style='position:absolute; " + num_pos + "' src='file:///android_asset/img/dot_drag.png' class='lineDrag' id='lineDrag-"+qCode+"-"+this.GroupID+"' " +
                                "qType='"+qType+"' qCode='"+qCode+"' groupId='"+this.GroupID+"' oriLeft='"+ViewerHelper.numPos_left+"' oriTop='"+ViewerHelper.numPos_top+"' onclick='Line.startTouch(this,event)'/> ";
                        sb.append(drag_text);
                    }
                    else if("3".equals(this.NumType)){
                        // NumType 3 first adds the numbered image no_<SelNum>.png at the default
                        // position, then the same dot and drag pair placed with the 36 by 36
                        // variant.
                        sb.append("<img style='position:absolute; " + ViewerHelper.getNumPos(this.NumPos, W, H) + "' src='file:///android_asset/img/no_" + this.SelNum + ".png'/>");

                        String num_pos = ViewerHelper.getNumPos(this.NumPos, W, H, 36, 36);
                        String dot_text = "<img style='position:absolute; " + num_pos + "' src='file:///android_asset/img/dot.png' class='lineDot' id='lineDot-"+qCode+"-"+this.GroupID+"' " +
                                "qType='"+qType+"' qCode='"+qCode+"' groupId='"+this.GroupID+"'  onclick='Line.startTouch(this,event)'/>";
                        sb.append(dot_text);

                        String drag_text="<img style='position:absolute; " + num_pos + "' src='file:///android_asset/img/dot_drag.png' class='lineDrag' id='lineDrag-"+qCode+"-"+this.GroupID+"' " +
                                "qType='"+qType+"' qCode='"+qCode+"' groupId='"+this.GroupID+"' oriLeft='"+ViewerHelper.numPos_left+"' oriTop='"+ViewerHelper.numPos_top+"' onclick='Line.startTouch(this,event)'/> ";
                        sb.append(drag_text);
                    }
                }
            } else if("1".equals(this.IsQOrderDisplay)){
                String order_number = ViewerHelper.getQOrderText(this, q, complex, items);
                String checked = "";

                if(!"".equals(order_number)) {
                    sb.append("<span style='position:absolute; font-size:23px; left:-36px; top:5px;' class='jimun-number-" + q.getQOrder() + "'>" + order_number);
                    // Unlike the IsQOrderDisplay 0 case, the answer mark is appended regardless of
                    // IsCommon or group count, but only when a label exists.
                    checked = Utility.checkAnswer(qCode, this.GroupID);
                    sb.append(checked);
                    sb.append("</span>");
                }

                if(!"1".equals(this.NumType)) {
                    //점 그리기 사각형
                    if ("2".equals(this.NumType)) {
                        String num_pos = ViewerHelper.getNumPos(this.NumPos, W, H);
                        String dot_text = "<img style='position:absolute; " + num_pos + "' src='file:///android_asset/img/dot.png' class='lineDot' id='lineDot-"+qCode+"-"+this.GroupID+"' " +
                                "qType='"+qType+"' qCode='"+qCode+"' groupId='"+this.GroupID+"'  onclick='Line.startTouch(this,event)'/>";
                        sb.append(dot_text);

                        String drag_text="<img style='position:absolute; " + num_pos + "' src='file:///android_asset/img/dot_drag.png' class='lineDrag' id='lineDrag-"+qCode+"-"+this.GroupID+"' " +
                                "qType='"+qType+"' qCode='"+qCode+"' groupId='"+this.GroupID+"' oriLeft='"+ViewerHelper.numPos_left+"' oriTop='"+ViewerHelper.numPos_top+"' onclick='Line.startTouch(this,event)'/> ";
                        sb.append(drag_text);
                    } else if ("3".equals(this.NumType)) {
                        sb.append("<img style='position:absolute; " + ViewerHelper.getNumPos(this.NumPos, W, H) + "' src='file:///android_asset/img/no_" + this.SelNum + ".png'/>");

                        String num_pos = ViewerHelper.getNumPos(this.NumPos, W, H, 36, 36);
                        String dot_text = "<img style='position:absolute; " + num_pos + "' src='file:///android_asset/img/dot.png' class='lineDot' id='lineDot-"+qCode+"-"+this.GroupID+"' " +
                                "qType='"+qType+"' qCode='"+qCode+"' groupId='"+this.GroupID+"'  onclick='Line.startTouch(this,event)'/>";
                        sb.append(dot_text);

                        String drag_text="<img style='position:absolute; " + num_pos + "' src='file:///android_asset/img/dot_drag.png' class='lineDrag' id='lineDrag-"+qCode+"-"+this.GroupID+"' " +
                                "qType='"+qType+"' qCode='"+qCode+"' groupId='"+this.GroupID+"' oriLeft='"+ViewerHelper.numPos_left+"' oriTop='"+ViewerHelper.numPos_top+"' onclick='Line.startTouch(this,event)'/> ";
                        sb.append(drag_text);
                    }
                }
            }

            // style is empty unless a font case above set word spacing. The border class computed
            // earlier is attached to the text span.
            sb.append("<span " + ((style==null)?"":style)+  " class='jimun-text " + "text" + " " + border +"'>" + ViewerHelper.removeLastBreak(temp_Text) + "</span>");
            if(("2".equals(this.NumType) || ("3".equals(this.NumType)))) {

                sb.append(isTextHTMLTag ? "</span>\r\n" : "</p>\r\n");
            }
            else {
                sb.append(isTextHTMLTag ? "</div>\r\n" : "</p>\r\n");
            }
        }
        else if("3".equals(this.UseType)) {
            // The option box is 8 px wider than W, e.g. 57 becomes 65. The same width is reused
            // for the content span.
            int changedW = (int)Double.parseDouble(this.W)+8;
            // The answer must be non-null, since it is escaped and split below.
            String answer = q.getAnswer();
            // The answer, HTML-escaped for quoted attributes, and as a script argument.
            String attrAnswer = TextUtils.htmlEncode(answer);
            String jsAnswer = ViewerHelper.jsArgument(answer);

            // NumType 2 and 3 wrap the element in a line-resizing paragraph whose click calls
            // Line.endTouch. That wrapper is closed after the content span, together with a
            // drop-hover div.
            if ("3".equals(this.NumType) || "2".equals(this.NumType)) {
                sb.append("<p class='line-resizing' onclick='Line.endTouch(this)'>");
                sb.append(isTextHTMLTag?"<span ":"<p ");
            } else
                sb.append(isTextHTMLTag?"<div ":"<p ");

            //id
            String elementId = "plaintext-" + q.getQCode() + "-" + this.GroupID + "-" + this.ObjSeq;
            // The id joins question code, group and ObjSeq, e.g. plaintext-101-1-3. The exchange
            // click handler below is passed this same id.
            sb.append("id='"+elementId+"'");

            //class
            String type_class = "selection";
            // The class follows the question's interaction, tested in the order drag, draw-line,
            // exchange, with selection as the fallback. The class also prefixes the image and dot
            // ids and becomes the type attribute of the content span.
            if(q.isDrag())
                type_class = "drag-drop";
            else if(q.isDrawLine())
                type_class = "draw-line";
            else if(q.isExchange())
                type_class = "exchange";

            if("1".equals(this.Border))
                type_class += " border";
            sb.append("class='" + type_class + "' ");

            //style
            int selNum = Integer.parseInt(this.SelNum);
            // The position comes from the raw X and Y strings, the width from changedW, and
            // z-index 50 keeps options above UseType 2 blocks at 12.
            sb.append(String.format("style='font-family:%s; font-size:%spx; position:absolute; left:%spx; top:%spx; width:%spx; height:%spx; z-index:%s;' ", ViewerHelper.getFontName(this.FontName), this.FontSize, this.X, this.Y, changedW + "", this.H, "50"));
            // Takes the first alternative before || and its first part before ^, e.g. 3^x||4 gives
            // 3. checkAnswerType on that value decides whether this option is identified by its
            // Text or by SelNum.
            String answerCheck =  answer.split("\\|\\|")[0].split("\\^")[0];

            String ans = "";
            if(Utility.checkAnswerType(answerCheck).equals("text"))
            {
                ans = this.Text;
            }
            else
            {
                ans = this.SelNum;
            }

            // NumType 0 on a qType 1 question becomes clickable through Selection.selectExample.
            // The option value is URL-encoded so quotes and spaces cannot break the attribute.
            if("0".equals(this.NumType) && "1".equals(qType)) {
                sb.append("onclick=" + "\"" + "Selection.selectExample(" + qType + "," + qCode + "," + "'" + URLEncoder.encode(ans) + "'" + "," + groupCnt + "," + this.GroupID + "," + qOrder + ",'" +  jsAnswer + "'" +")\"");
                sb.append(">");
                // wide examples shift the answer mark by a quarter of their width
                double offset = Double.valueOf(this.W).doubleValue() > 90.0 ? Double.valueOf(this.W).doubleValue() / 4.0 : 0.0;
                // The offset is rounded before being passed, e.g. W 120 gives 30, while W 90 gives
                // 0.
                String number = Utility.correctCheck(qCode, this.GroupID, ans, "Plain", this.NumType, (int)Math.round(offset));
                sb.append(number);
            }
            else if("1".equals(this.NumType)) {
                if("1".equals(qType))
                    sb.append("onclick=" + "\"" + "Selection.selectExample(" + qType + "," + qCode + "," + "'" + URLEncoder.encode(ans) + "'" + "," + groupCnt + "," + this.GroupID + "," + qOrder + ",'" +  jsAnswer + "'" +")\"");
                sb.append(">");
                String objSeq = String.format("%s-%s-%s-%s", type_class, qCode, this.GroupID, this.ObjSeq);
                sb.append("<img id='"+objSeq+"' class='"+type_class+"-number" + "' style='position:absolute; top:0px;left:-50px;' src='file:///android_asset/img/no_" + this.SelNum + ".png'/>");

                String number = Utility.correctCheck(qCode, this.GroupID, ans, "Plain", this.NumType, 0);
                sb.append(number);
            }
            else if("2".equals(this.NumType)) {
                sb.append(">");

                String objSeq = String.format("%s-%s-%s-%s", type_class, qCode, this.GroupID, this.ObjSeq);
                sb.append("<span id='"+objSeq+"' style='position:absolute; " + ViewerHelper.getNumPos(this.NumPos, (int)Double.parseDouble(this.W), (int)Double.parseDouble(this.H)) + "' class='selection-dot' selNum='"+this.SelNum +"' selText='"+Uri.encode(this.Text)+"' groupCnt='"+groupCnt +"' answer='"+attrAnswer+"' " +
                        "qType='"+qType+"' qCode='"+qCode+"' " +
                        "groupId='"+this.GroupID+"' >");
                sb.append("<img src='file:///android_asset/img/dot.png' id='imgDot-"+objSeq+"'/>");
                sb.append("</span>");
            }
            else if("3".equals(this.NumType)) {
                sb.append(">");

                String objSeq = String.format("%s-%s-%s-%s", type_class, qCode, this.GroupID, this.ObjSeq);
                sb.append("<img style='position:absolute; " + ViewerHelper.getNumPos(this.NumPos, (int)Double.parseDouble(this.W), (int)Double.parseDouble(this.H)) + "' src='file:///android_asset/img/no_" + this.SelNum + ".png'/>");
                sb.append("<span id='"+objSeq+"' style='position:absolute; " + ViewerHelper.getNumPos(this.NumPos, (int)Double.parseDouble(this.W), (int)Double.parseDouble(this.H), 36, 36) + "' class='selection-dot' selNum='"+this.SelNum +"' selText='"+Uri.encode(this.Text)+"' groupCnt='"+groupCnt +"' answer='"+attrAnswer+"' " +
                        "qType='"+qType+"' qCode='"+qCode+"' " +
                        "groupId='"+this.GroupID+"' >");
                sb.append("<img src='file:///android_asset/img/dot.png' id='imgDot-"+objSeq+"'/>");
                sb.append("</span>");
            }
            else {
                if(q.isExchange()) {
                    String nodeType = isTextHTMLTag?"html":"text";

                    sb.append("onclick=\"Exchange.exchangeExample('" + elementId + "'," + qCode + "," + this.GroupID + ",'" + jsAnswer + "'" + "," + this.SelNum + ")\"");
                    sb.append(" selNum='" + this.SelNum +"'" + " objSeq=" + this.ObjSeq + " groupID=" + this.GroupID + " nodeType=" + nodeType);
                }

                sb.append(">");

                if(q.isExchange()) {
                    String answer_name = "answer-" + qCode + "-" + this.GroupID + "-" + this.ObjSeq;
                    String qCheck = "<span id='"+ answer_name + "' class='answer-check' objSeq='"+this.ObjSeq+"' " +
                            "style='position:absolute;top:30px; left:4px; color:#F00; font-weight: bold; display:none;'></span>";

                    sb.append(qCheck);
                }
            }

            // Every UseType 3 element ends with a content span holding the raw Text at width
            // changedW. Its class is html or text by the tag test, and it carries the object's
            // identifiers as attributes.
            String content = "content-" + q.getQCode() + "-" + this.GroupID + "-" + this.ObjSeq;
            String nodeType = isTextHTMLTag?"html":"text";

            sb.append("<span id='" + content + "' style='display:inline-block;" + "word-spacing" + ":0.4px; position:relative; top:7px; width:" + changedW +"px;height:" + this.H  + "px;' class='" + nodeType + "'"+
                    " qcode=" + qCode + " objSeq=" + this.ObjSeq + " groudId=" + this.GroupID + " selnum=" + this.SelNum + " type=" + type_class + " qcode = '" +   qCode + "'>" + this.Text);
            sb.append("</span>");

            if ("3".equals(this.NumType) || "2".equals(this.NumType)) {
                sb.append(isTextHTMLTag?"</span>\r\n":"</p>\r\n");
                sb.append("</p><div class='drop-hover'></div>");
            }
            else {
                sb.append(isTextHTMLTag ? "</div>\r\n" : "</p>\r\n");
            }
        }
        else if("5".equals(this.UseType)){
            sb.append(isTextHTMLTag?"<div ":"<p ");
            sb.append(isTextHTMLTag?"class = 'explain html' ":"class='explain text' ");
            sb.append(String.format("style='visibility:hidden; font-family:%s; font-size:%spx; position:absolute; left:%spx; top:%spx;' >\r\n<img src=\"file:///android_asset/img/explain.jpg\"  class=\"ex_img\">",  ViewerHelper.getFontName(this.FontName), this.FontSize, this.X, this.Y));
            sb.append(this.Text);
            sb.append(isTextHTMLTag?"</div>\r\n":"</p>\r\n");
        }

        // For a UseType other than 1, 2, 3 or 5, sb is still empty, so the result is an empty
        // string.
        return sb.toString();
    }

    @Override
    public String toString() {
        return "<PlainText AnswerIndex=\"" + AnswerIndex+ "\" Border=\"" + Border+ "\" FontName=\"" + FontName+ "\" FontNumber=\"" + FontNumber+ "\" FontSize=\"" + FontSize+ "\" GroupID=\"" + GroupID
                 + "\" IsCommon=\"" + IsCommon+ "\" IsQOrderDisplay=\"" + IsQOrderDisplay+ "\" LinkObjSeq=\"" + LinkObjSeq+ "\" NumPos=\"" + NumPos+ "\" NumType=\"" + NumType+ "\" ObjSeq=\"" + ObjSeq
                 + "\" PlayTime=\"" + PlayTime + "\" SelNum=\"" + SelNum+ "\" SndSrc=\"" + SndSrc+ "\" Src=\"" + Src+ "\" Text=\"" + TextUtils.htmlEncode(Text.replace("\r\n", "<br>")) + "\" UseType=\"" + UseType+
                 "\" Visible=\"" + Visible+ "\" X=\"" + X+ "\" Y=\"" + Y+ "\" W=\"" + W+ "\" H=\"" + H+ "\" ZOrder=\"" + ZOrder+ "\"/>";
    }
}
