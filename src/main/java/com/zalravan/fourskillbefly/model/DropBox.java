/*
 * Turns one drop-target element of a question into absolutely positioned HTML. setAttr copies the
 * element's attributes, and getHtmlText emits a paragraph whose attributes carry the question
 * code, group, answer index, escaped answer and answer count, optionally followed by a numbered
 * label. toString writes the fields back out in element form. getHtmlText reads the Question's
 * code, group count, answer and order, and may rewrite this object's GroupID, which later calls
 * and toString then see.
 */
package com.zalravan.fourskillbefly.model;

import android.text.TextUtils;

import com.zalravan.fourskillbefly.ViewerHelper;
import com.zalravan.fourskillbefly.utils.Utility;

import org.xml.sax.Attributes;

public class DropBox extends QObject
{
    public String Border = "1";
    String DisplayType = "0";
    public String GetTypes = "1";
    String IsGetMulti = "0";
    String IsToUpper = "0";
	
    public DropBox()
    {
		super();
        super.setName("DropBox");
	}

	public void setAttr(Attributes attrs)
	{
        super.setAttr(attrs);
        // Each value is assigned without a null check, so an element lacking one of these
        // attributes leaves the field null, because SAX getValue returns null for a missing name,
        // instead of keeping its default.
        Border	=  attrs.getValue("Border");
        DisplayType	=  attrs.getValue("DisplayType");
        GetTypes	=  attrs.getValue("GetTypes");
        IsGetMulti	=  attrs.getValue("IsGetMulti");
        IsToUpper	=  attrs.getValue("IsToUpper");

    }

	@Override
	public String getHtmlText(Question q, boolean complex, int items) 
	{
		StringBuilder strText = new StringBuilder();

        // The id joins question code, group and object sequence, for example dropbox-Q1-1-5; it is
        // built before GroupID is adjusted below, so it can hold 0 while the groupid attribute
        // reads 1.
        String pId = String.format("dropbox-%s-%s-%s", q.getQCode(), GroupID, ObjSeq);
        String strBorder = "dropzone";
        String strFontName = ViewerHelper.getFontName(this.FontName);
        // Coordinates are parsed as doubles and cut toward zero, so X="467.5" gives left:467px; a
        // non-numeric value throws NumberFormatException.
        int x = (int)Double.parseDouble(X);
        int y = (int)Double.parseDouble(Y);
		int nW = (int)Double.parseDouble(this.W);
		int nH = (int)Double.parseDouble(this.H);
		if(strFontName.equals("ybuM"))		/// ybuM 폰트일 때는 폭을 줄인다
		{
			nW = nW - 8;
		}

		// 그룹이 여러 개인 문제는 GroupID를 1 이상으로 맞춘다
		int groupCnt = Integer.parseInt(q.getGroupCount());
		// Only questions with more than one group are touched; with a single group, GroupID stays
		// as the element gave it, even 0 or -1.
		if(groupCnt > 1)
		{
			int answerIndex = Integer.parseInt(this.AnswerIndex);
			int nGID = Integer.parseInt(this.GroupID);
			if(answerIndex > 0 && nGID == 0)
			{
				this.GroupID = "1";
			}
		}

		// This covers the same groupCnt > 1 case as the block above: any GroupID of 0 or below becomes
		// "1", even when AnswerIndex is 0.
		if(groupCnt >= 2)
		{
			int nGID = Integer.parseInt(this.GroupID);
			if(nGID <= 0)
			{
				this.GroupID = "1";
			}
		}

		String strAnswer = q.getAnswer();
		// answerlength counts the ^-separated parts: "apple^Apple" gives 2, an empty answer gives
		// 1, and split drops trailing empty parts.
		String[] answers = strAnswer.split("\\^");

        // The answer is HTML-escaped, so an apostrophe in it stays inside the single-quoted attribute.
        strText.append(String.format("<p id='%s' class='%s' style='font-family:%s; font-size:%spx; position:absolute; left:%spx; top:%spx; width:%spx; height:%spx;' qcode='%s' groupid='%s' answerindex='%s' answer='%s' answerlength='%s'>\r\n",
                pId,
                strBorder,
                strFontName,
                FontSize,
                "" + x,
                "" + y,
                "" + nW,
                "" + nH,
                q.getQCode(),
                GroupID,
				AnswerIndex,
                TextUtils.htmlEncode(q.getAnswer()),
                answers.length));

		strText.append("</p>\r\n");

		// 문항 번호 표시
        if ("1".equals(this.UseType)) {
            // Use types 1, 2 and 4 build the same label; type 3 and any other value add nothing
            // after the paragraph.
            if ("1".equals(this.IsQOrderDisplay)) {
                String strQOrder = ViewerHelper.getQOrderText(this, q, complex, items);
                // The label sits 24px left of the box, or 36px when its text is longer than three
                // characters: with x=467, "(1)" goes at 443 and "(10)" at 431, and it is placed
                // 5px below the box top.
                int step = 24;
                if (strQOrder.length() > 3) step = 36;
                strText.append("<span style='font-family:" + strFontName + ";color:black; position:absolute; font-size:" + FontSize + "px; left:" + (x - step) + "px; top:" + (y + 5) + "px;' class='jimun-number-" + q.getQOrder() + "'>" + strQOrder);

                // 정답 표시 코드
                strText.append(Utility.checkAnswer(q.getQCode(), this.GroupID));
                strText.append("</span>");
            }
        } else if ("2".equals(this.UseType)) {
            if ("1".equals(this.IsQOrderDisplay)) {
                String strQOrder = ViewerHelper.getQOrderText(this, q, complex, items);
                int step = 24;
                if (strQOrder.length() > 3) step = 36;
                strText.append("<span style='font-family:" + strFontName + ";color:black; position:absolute; font-size:" + FontSize + "px; left:" + (x - step) + "px; top:" + (y + 5) + "px;' class='jimun-number-" + q.getQOrder() + "'>" + strQOrder);

                // 정답 표시 코드
                strText.append(Utility.checkAnswer(q.getQCode(), this.GroupID));
                strText.append("</span>");
            }
        } else if ("3".equals(this.UseType))
        {
            // 아무것도 안해
        } else if ("4".equals(this.UseType)) {
            if ("1".equals(this.IsQOrderDisplay)) {
                String strQOrder = ViewerHelper.getQOrderText(this, q, complex, items);
                int step = 24;
                if (strQOrder.length() > 3) step = 36;
                strText.append("<span style='font-family:" + strFontName + ";color:black; position:absolute; font-size:" + FontSize + "px; left:" + (x - step) + "px; top:" + (y + 5) + "px;' class='jimun-number-" + q.getQOrder() + "'>" + strQOrder);
                // 정답 표시 코드
                strText.append(Utility.checkAnswer(q.getQCode(), this.GroupID));
                strText.append("</span>");
            }

        }
			return strText.toString();
	}

    @Override
    public String toString()
    {
        String str = "";
        // Attributes are written in a fixed order from the current field values, so a GroupID
        // changed in getHtmlText appears here and a null field prints as null.
        str = "<DropBox AnswerIndex=\""+this.AnswerIndex+"\" "+
                "Border=\""+this.Border+"\" "+
                "DisplayType=\""+this.DisplayType+"\" "+
                "FontName=\""+this.FontName+"\" "+
                "FontNumber=\""+this.FontNumber+"\" "+
                "FontSize=\""+this.FontSize+"\" "+
                "GetTypes=\""+this.GetTypes+"\" "+
                "GroupID=\""+this.GroupID+"\" "+
                "IsCommon=\""+this.IsCommon+"\" "+
                "IsGetMulti=\""+this.IsGetMulti+"\" "+
                "IsQOrderDisplay=\""+this.IsQOrderDisplay+"\" "+
                "IsToUpper=\""+this.IsToUpper+"\" "+
                "LinkObjSeq=\""+this.LinkObjSeq+"\" "+
                "NumPos=\""+this.NumPos+"\" "+
                "NumType=\""+this.NumType+"\" "+
                "ObjSeq=\""+this.ObjSeq+"\" "+
                "PlayTime=\""+this.PlayTime+"\" "+
                "SelNum=\""+this.SelNum+"\" "+
                "SndSrc=\""+this.SndSrc+"\" "+
                "Src=\""+this.Src+"\" "+
                "Text=\""+this.Text+"\" "+
                "UseType=\""+this.UseType+"\" "+
                "Visible=\""+this.Visible+"\" "+
                "X=\""+this.X+"\" "+
                "Y=\""+this.Y+"\" "+
                "W=\""+this.W+"\" "+
                "H=\""+this.H+"\" "+
                "ZOrder=\""+this.ZOrder+"\"/>";
        return str;
    }
}
