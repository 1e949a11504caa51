/*
 * Turns a sound element of a question into an HTML fragment for the viewer. After setAttr has
 * copied the element's attributes, getHtmlText emits an absolutely positioned paragraph whose
 * click calls the page's onSoundClick. Depending on UseType and NumType, the paragraph holds a
 * number image or a line-drawing dot, plus an audio element with one embed per source. After the
 * paragraph it writes a per-question marker div and a soundStorage script call, then the
 * question-number header when one is wanted. toString dumps the attributes in an XML-like form.
 */
package com.zalravan.fourskillbefly.model;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalravan.fourskillbefly.ViewerHelper;
import com.zalravan.fourskillbefly.utils.Utility;

import org.xml.sax.Attributes;

public class Sound extends QObject {
	
	/**
	 * setAttr replaces this default even when the attribute is absent, in which case
	 * Attributes.getValue gives null.
	 */
	String ResourceID = "104317";

	public Sound() {
		super.setName("Sound");
	}
	
	@Override
	public void setAttr(Attributes attributes) {
		super.setAttr(attributes);
		ResourceID = attributes.getValue("ResourceID");
	}
	
	// 여러개의 sound 소스 주소를 반환하는 메서드.
	private String[] getSoundSrc(String str) {
		// String.split drops trailing empty parts but keeps leading ones. For example,
		// "a.mp3;b.mp3;" gives two sources, and ";a.mp3" gives an empty first source.
		String[] strArr;
		strArr = str.split(";");
		
		return strArr;
	}

	@Override
	public String getHtmlText(Question q, boolean complex, int items) {
		String qType = q.getQType();
		String qCode = q.getQCode();
		int groupCnt = Integer.parseInt(q.getGroupCount());
		
		// A Visible value of "0" returns before any parsing or size adjustment.
		if ("0".equals(this.Visible))
			return "";
		
		StringBuilder sb = new StringBuilder();
		sb.append("<p class=\"sound sound_button " + qCode + this.GroupID + "\" ");
		
		// 사이즈가 작은 경우 기본 사이즈를 적용 
		if (Integer.parseInt(W) >= 57 && Integer.parseInt(H) >= 57) {
			
		} else {
			W = "57";
			H = "57";
		}
		
		sb.append(String.format("style='position:absolute; left:%spx; top:%spx; width:%spx; height:%spx; z-index:100' ", X, Y, W, H));

		if (Integer.parseInt(q.getGroupCount()) > 1) { // 그룹화가 된 경우.
			Integer.parseInt(q.getQOrder());
			Integer.parseInt(this.GroupID);
		} else { // 그룹화가 되지 않은 경우.
			Integer.parseInt(q.getQOrder());
		}
		

		String clickSelNum = "";
		// A SelNum that is "[not set]" or empty becomes "0" a few lines below, so the click
		// handler always receives a selection argument.
		if (!"[not set]".equalsIgnoreCase(SelNum) && !"".equals(SelNum)) {
			clickSelNum = SelNum;
		}
		
		// The id joins qCode, GroupID and ObjSeq with separators; it also serves as the audio
		// element's class so the click handler can find it.
		String soundId = "sound" + qCode + "-" + this.GroupID + "-" + this.ObjSeq;
		
		Log.i("selNum값", "selNum = " + clickSelNum);

		
		if (clickSelNum.equals("")) {
			clickSelNum = "0";
		}
		
		sb.append(   "id='" + soundId + "'");
		// Only soundId is quoted. clickSelNum, qCode, GroupID and ObjSeq are emitted as bare
		// JavaScript tokens, so they must be valid literals such as numbers.
		sb.append(   "onclick=onSoundClick(this,event,'" + soundId + "'," + clickSelNum + "," + qCode + "," + GroupID + "," + ObjSeq + ")" );
		sb.append(   ">" );
		// UseType 2 or 5 is the start side of a line link: the dot images call Line.startTouch.
		// UseType 3 below is the end side, where the span calls Line.endTouch. Any other UseType
		// gets neither an image nor audio.
		if ("2".equals(UseType) || "5".equals(UseType)) {
			// 연결
			if ("1".equals(NumType)) {
				sb.append("<img style='position:absolute; " + ViewerHelper.getNumPos(NumPos, 54, 54) + "' src='file:///android_asset/img/no_" + SelNum + ".png' /> ");
			} else if ("2".equals(NumType)) {
				String strLeft = ViewerHelper.getNumPos(NumPos, 54, 54);
				sb.append("<img style='position:absolute; " + strLeft + "' src='file:///android_asset/img/dot.png' class='lineDot' id='lineDot-" + qCode + "-" + GroupID + "' qType='" + qType + "' qCode='" + qCode + "' groupId='" + GroupID + "' onclick='Line.startTouch(this,event)'/>");
				// The drag image sits on top of the dot. Its oriLeft and oriTop come from
				// ViewerHelper.numPos_left and numPos_top, read after the getNumPos call two lines
				// above.
				sb.append("<img style='position:absolute; " + strLeft + "' src='file:///android_asset/img/dot_drag.png' class='lineDrag' id='lineDrag-" + qCode + "-" + GroupID + "' qType='" + qType + "' qCode='" + qCode + "' groupId='" + GroupID + "' oriLeft='" + ViewerHelper.numPos_left + "' oriTop='" + ViewerHelper.numPos_top + "' onclick='Line.startTouch(this,event)'/> ");
			} else if ("3".equals(NumType )) {
				
			}
			
			// SndSrc wins over Src whenever it is non-blank; a blank value for both leaves no
			// audio element.
			if (!this.SndSrc.trim().equals("")) {
				String strSrc = "<audio class='" + soundId + "'>";
				String[] arr = getSoundSrc(this.SndSrc);
				sb.append(strSrc);
				
				for(String str : arr) {
					sb.append("<embed src='" + str.replace(";", "") +"' type='audio/mpeg'>");
					
				}
				sb.append("</audio>");
			} else if (!this.Src.trim().equals("")) {
				sb.append("<audio class='" + soundId + "'>");
				sb.append("<embed src='" + this.Src.replace(";", "") + "' type='audio/mpeg'>");
				sb.append("</audio>");
			}
	    } else if ("3".equals(UseType)) {
	    	// The answer is HTML-encoded and the text URI-encoded so that both fit inside
	    	// single-quoted attributes.
	    	String answer = TextUtils.htmlEncode(q.getAnswer());
	    	
			if ("1".equals(NumType)) {
				sb.append("<img style='position:absolute; " + ViewerHelper.getNumPos(NumPos, 54, 54) + "' src='file:///android_asset/img/no_" + SelNum + ".png' /> ");
			} else if ("2".equals(NumType)) {
				String strLeft = ViewerHelper.getNumPos(NumPos, 54, 54);
				
				// For example, qCode "123", GroupID "2" and ObjSeq "5" give "draw-line-123-2-5".
				String dotID = String.format("%s-%s-%s-%s", "draw-line", qCode, GroupID, ObjSeq);
				sb.append("<span id='" + dotID + "' style='position:absolute; " + strLeft + "' class='selection-dot' selNum='" + SelNum + "' selText='" + Uri.encode(Text) + "' groupCnt='" + groupCnt + "' answer='" + answer + "' onclick='Line.endTouch(this)' qType='" + qType + "' qCode='" + qCode + "' groupId='" + GroupID + "' >");
				
				sb.append("<img src='file:///android_asset/img/dot.png' id='imgDot-" + dotID + "'/>");
				
				sb.append("</span>");
			} else if ("3".equals(NumType )) {
				
			}
			
			if (!this.SndSrc.trim().equals("")) {
				String strSrc = "<audio class='" + soundId + "'>";
				String[] arr = getSoundSrc(this.SndSrc);
				sb.append(strSrc);
				
				for(String str : arr) {
					sb.append("<embed src='" + str.replace(";", "") +"' type='audio/mpeg'>");
					
				}
				sb.append("</audio>");
			} else if (!this.Src.trim().equals("")) {
				sb.append("<audio class='" + soundId + "'>");
				sb.append("<embed src='" + this.Src.replace(";", "") + "' type='audio/mpeg'>");
				sb.append("</audio>");
			}
		}
		
		sb.append("</p>\r\n");
		// The marker id carries only qCode, so every sound in the same question shares one id.
		sb.append("<div id='soundComChk" + qCode + "' isCommon='" + this.IsCommon + "' groupId='" +  this.GroupID + "' groupCnt='" + groupCnt + "'></div>\r\n");
		sb.append("<script type='text/javascript'>");
		sb.append("soundStorage('" + qCode + "','" + this.GroupID + "','" + this.ObjSeq + "');");
		sb.append("</script>");

		/////////////////
		// 문항 헤더 텍스트. 
		/////////////////
		// 문항 번호 
		if ("1".equals(IsQOrderDisplay) && (complex || (Integer.parseInt(q.getGroupCount()) > 1)) ) {
			String qOrderText = ViewerHelper.getQOrderText(this, q, complex, items);
			// X and Y are parsed as doubles and truncated, so X "100.7" puts the number at left
			// 64px (100 - 36), and Y "20" puts it at top 35px.
			sb.append("<span style='position:absolute; font-family:ymmB; font-size:21px; left:" + ((int)Double.parseDouble(X) - 36) + "px; top:" + ((int)Double.parseDouble(Y) + 15) + "px;'>"
					+ qOrderText );
			
			sb.append(Utility.checkAnswer(qCode, GroupID));
			
			sb.append("</span>");
		}
		return sb.toString();
	}
	
	// toString
	public String toString() {
		  return "<Sound " +
				 "AnswerIndex=\""+AnswerIndex+"\" " +
				 "FontName=\""+FontName+"\" " +
				 "FontNumber=\""+FontNumber+"\" " +
				 "FontSize=\""+FontSize+"\" " +
				 "GroupID=\""+GroupID+"\" " +
				 "IsCommon=\""+IsCommon+"\" " +
				 "IsQOrderDisplay=\""+IsQOrderDisplay+"\" " +
				 "LinkObjSeq=\""+LinkObjSeq+"\" " +
				 "NumPos=\""+NumPos+"\" " +
				 "NumType=\""+NumType+"\" " +
				 "ObjSeq=\""+ObjSeq+"\" " +
				 "PlayTime=\""+PlayTime+"\" " +
				 "SelNum=\""+SelNum+"\" " +
				 "SndSrc=\""+SndSrc+"\" " +
				 "Src=\""+Src+"\" " +
				 "Text=\""+Text+"\" " +
				 "UseType=\""+UseType+"\" " +
				 "Visible=\""+Visible+"\" " +
				 "X=\""+X+"\" " +
				 "Y=\""+Y+"\" " +
				 "W=\""+W+"\" " +
				 "H=\""+H+"\" " +
				 "ZOrder=\""+ZOrder+"\"/>";
	}
}
