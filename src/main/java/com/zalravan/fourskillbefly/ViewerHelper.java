package com.zalravan.fourskillbefly;

import android.text.TextUtils;

import com.zalravan.fourskillbefly.model.ArrowShape;
import com.zalravan.fourskillbefly.model.Paper;
import com.zalravan.fourskillbefly.model.QGroup;
import com.zalravan.fourskillbefly.model.QObject;
import com.zalravan.fourskillbefly.model.Question;
import com.zalravan.fourskillbefly.model.WhiteSpaceType;
import com.zalravan.fourskillbefly.utils.DebugSet;

/**
 * 문항 화면(HTML) 생성 도우미.
 * Builds the page of one question group: an 800-px-wide canvas holding one relatively positioned
 * block per question, each object drawn by its own getHtmlText at the paper's positions. The page
 * is loaded with base URL "", so the viewer script and style come from absolute asset URLs; the
 * script (assets/js/viewer.js) answers through JSInterface.
 */
public class ViewerHelper {
	/** 마지막으로 그린 지시문 번호. PlainText/HtmlText draw an instruction only when its label differs. */
	public static String previousJisiNum = "";

	/** 마지막 getNumPos 호출이 쓴 left/top (px) */
	public static int numPos_left = 0;
	public static int numPos_top = 0;

	private static final String ASSET_URL = "file:///android_asset/";

	/** 번호 이미지(no_N.png)의 기본 크기 */
	private static final int NUM_IMG_SIZE = 36;

	/** 지금 그리는 페이지의 첫 문항 번호: a shared instruction is labelled with the page's range. */
	private static int pageFirstOrder = -1;

	/**
	 * 현재 그룹을 그린다. The cursor is not moved: TestActivity sets it first.
	 */
	public static String makeHtml(Paper paper) {
		return makePage(paper.getCurrentQGroup());
	}

	/**
	 * 다음 그룹으로 옮기고 그린다. On a fresh paper (index -1) this draws group 0.
	 */
	public static String makeQGroupHtml(Paper paper) {
		return makePage(paper.getNextQGroup());
	}

	/**
	 * 복습 이동: next moves to the following group, otherwise to the previous one; null when there is none.
	 */
	public static String makeQGroupHtml(Paper paper, boolean next) {
		return makePage(next ? paper.getNextQGroup() : paper.getPrevQGroup());
	}

	private static String makePage(QGroup qGroup) {
		if (qGroup == null) {
			return null;
		}

		// 페이지마다 지시문 중복 처리를 새로 시작한다 (복습에서 뒤로 가도 지시문이 보이도록)
		previousJisiNum = "";

		// boolean: 한 페이지에 문항이 여럿인가, int: 페이지의 문항 수 (묶음 문항은 GroupCount 개)
		boolean complex = qGroup.isComplex();
		int items = 0;
		for (Question q : qGroup._questions) {
			// A GroupCount of zero or less still counts as one item, e.g. GroupCounts 1 and 3 give
			// 4 items. A non-numeric GroupCount throws here.
			items += Math.max(1, Integer.parseInt(q.getGroupCount()));
		}
		// An empty group leaves -1, and getQOrderText then labels with each question's own order.
		pageFirstOrder = qGroup.getQuestionCount() > 0 ? Integer.parseInt(qGroup.getQuestion(0).getQOrder()) : -1;

		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html>\r\n<html><head><meta charset='utf-8'/>\r\n");
		sb.append("<link rel='stylesheet' type='text/css' href='" + ASSET_URL + "css/viewer.css'/>\r\n");
		sb.append("<script type='text/javascript' src='" + ASSET_URL + "js/viewer.js'></script>\r\n");
		sb.append("</head>\r\n<body>\r\n<div id='viewer'>\r\n");

		for (Question q : qGroup._questions) {
			String qCode = q.getQCode();
			sb.append("<div class='question' id='question-" + qCode + "' qType='" + q.getQType() + "' qCode='" + qCode
					+ "' groupCount='" + q.getGroupCount() + "' style='position:relative; width:800px; height:" + q.getMaxHeight() + "px;'>\r\n");

			// 화살표는 <path>만 내므로 marker 를 정의한 <svg> 안에 모은다
			StringBuilder arrows = new StringBuilder();
			String arrowColor = null;
			for (int i = 0; i < q.getQObjectCount(); i++) {
				QObject obj = q.getQObject(i);
				String html = obj.getHtmlText(q, complex, items);
				if (obj instanceof ArrowShape) {
					arrows.append(html);
					// The single markerArrow fill uses the first arrow's colour for every arrow in
					// the question.
					if (arrowColor == null) {
						arrowColor = ((ArrowShape) obj).getArrowColor();
					}
				} else {
					sb.append(html);
				}
			}
			if (q.getArrowShapeCount() > 0) {
				// Positioned over the question block with pointer-events off, so taps reach the
				// objects beneath.
				sb.append("<svg class='arrows' width='800' height='" + q.getMaxHeight() + "' style='position:absolute; left:0px; top:0px; overflow:visible; pointer-events:none;'>");
				sb.append("<defs><marker id='markerArrow' markerWidth='6' markerHeight='6' refX='5' refY='3' orient='auto'>");
				sb.append("<path d='M0,0 L6,3 L0,6 z' style='fill:rgb(" + arrowColor + ");'/></marker></defs>\r\n");
				sb.append(arrows);
				sb.append("</svg>\r\n");
			}
			sb.append("</div>\r\n");
		}

		sb.append("</div>\r\n</body></html>");
		DebugSet.d("ViewerHelper", "page: " + qGroup.getQuestionCount() + " questions, " + items + " items");
		return sb.toString();
	}

	/**
	 * 문항 글꼴 이름을 CSS font-family 로 바꾼다 (viewer.css 의 @font-face 이름).
	 * 바탕 → batangChe, a name starting with "ybu" → ybuM, a bold (…B) face → ymmB, anything else → ymmM.
	 */
	public static String getFontName(String fontName) {
		if (fontName == null) {
			return "ymmM";
		}
		String name = fontName.replace(" ", "");
		String lower = name.toLowerCase();
		// The order of checks matters. Any batang name wins, and "ybu" wins over a trailing B, so
		// "ybuB" gives ybuM.
		if (name.contains("바탕") || lower.contains("batang")) {
			return "batangChe";
		}
		if (lower.startsWith("ybu")) {
			return "ybuM";
		}
		// The check is case-sensitive, after spaces are removed.
		if (name.endsWith("B")) {
			return "ymmB";
		}
		return "ymmM";
	}

	/**
	 * 문항 번호 글자 ("7. ").
	 * An instruction (PlainText/HtmlText UseType 1) always gets a label: a common one (IsCommon 1) on a page of
	 * several items the page's range "3~5. ", so the copies each question carries share it and show once; any
	 * other its own number, or its range "3~5. " for a bundled question. Other objects get "" unless
	 * IsQOrderDisplay is "1", then the number of their item in a bundled question (QOrder + GroupID - 1).
	 */
	public static String getQOrderText(QObject obj, Question q, boolean complex, int items) {
		int order = Integer.parseInt(q.getQOrder());
		int groupCnt = Integer.parseInt(q.getGroupCount());

		boolean isText = "PlainText".equals(obj.getName()) || "HtmlText".equals(obj.getName());
		if (isText && "1".equals(obj.getUseType())) {
			// 공통 지시문은 페이지의 문항 범위, 아니면 자기 문항 번호 (묶음 문항은 범위)
			boolean common = "1".equals(obj.getIsCommon()) || "Y".equals(obj.getIsCommon());
			// Example: a common instruction on a complex page starting at 3 with 3 items gives
			// "3~5. ". A plain instruction with QOrder 7 and GroupCount 2 gives "7~8. ".
			int first = (common && complex && pageFirstOrder > 0) ? pageFirstOrder : order;
			int count = (common && complex) ? items : groupCnt;
			if (count > 1) {
				return first + "~" + (first + count - 1) + ". ";
			}
			// With a count of 1 the question's own order is used, not first.
			return order + ". ";
		}

		if (!"1".equals(obj.getIsQOrderDisplay())) {
			return "";
		}
		int groupId = Integer.parseInt(obj.getGroupID());
		if (groupCnt > 1 && groupId >= 1) {
			// Example: QOrder 7, GroupID 2 gives "8. ". GroupID 0 or an unbundled question keeps
			// its own order.
			return (order + groupId - 1) + ". ";
		}
		return order + ". ";
	}

	/** 번호 이미지(no_N.png, 36x36) 위치. */
	public static String getNumPos(String numPos, int w, int h) {
		return getNumPos(numPos, w, h, NUM_IMG_SIZE, NUM_IMG_SIZE);
	}

	/**
	 * imgW x imgH 이미지를 w x h 상자 안에 놓는 위치: "left:Lpx; top:Tpx;".
	 * NumPos is a clock position (12 top centre, 3 right middle, 6 bottom centre, 9 left middle, the hours
	 * between them the corners); 0 or anything else is 12. Also leaves L and T in numPos_left / numPos_top.
	 */
	public static String getNumPos(String numPos, int w, int h, int imgW, int imgH) {
		int pos;
		try {
			// A null or non-numeric numPos is caught here and counts as 12.
			pos = Integer.parseInt(numPos.trim());
		} catch (Exception e) {
			pos = 12;
		}

		// Example: a 200x100 box with a 36x36 image gives centerX 82, middleY 32, right 164,
		// bottom 64. Position 4 gives "left:164px; top:64px;". A box smaller than the image gives
		// negative values.
		int centerX = (w - imgW) / 2;
		int middleY = (h - imgH) / 2;
		int right = w - imgW;
		int bottom = h - imgH;
		int left, top;
		switch (pos) {
			case 1: case 2:		left = right;	top = 0;		break;
			case 3:				left = right;	top = middleY;	break;
			case 4: case 5:		left = right;	top = bottom;	break;
			case 6:				left = centerX;	top = bottom;	break;
			case 7: case 8:		left = 0;		top = bottom;	break;
			case 9:				left = 0;		top = middleY;	break;
			case 10: case 11:	left = 0;		top = 0;		break;
			default:			left = centerX;	top = 0;		break;
		}

		// Any later call overwrites these fields, so callers must read them right after this call.
		numPos_left = left;
		numPos_top = top;
		return "left:" + left + "px; top:" + top + "px;";
	}

	/**
	 * text 에 open 이 있고 그 뒤에 close 가 있는가 (open "" means: text contains close).
	 */
	public static boolean isContainsTag(String text, String open, String close) {
		if (text == null) {
			return false;
		}
		int start = text.indexOf(open);
		// close is searched only after the end of open, so "</b><b>" with "<b>"/"</b>" is false.
		return start != -1 && text.indexOf(close, start + open.length()) != -1;
	}

	/** 공백 처리, 공백 하나에 5px */
	public static WhiteSpaceType addWhiteSpaceText(String text) {
		return addWhiteSpaceText(text, 5);
	}

	/**
	 * 공백 처리: a space the browser would collapse (at the start, or after another space) becomes &amp;nbsp;,
	 * spaces inside tags are left alone; added is the extra width, spaceWidth px per &amp;nbsp;.
	 */
	public static WhiteSpaceType addWhiteSpaceText(String text, int spaceWidth) {
		WhiteSpaceType result = new WhiteSpaceType();
		if (text == null) {
			return result;
		}

		StringBuilder sb = new StringBuilder();
		boolean inTag = false;
		// afterSpace starts true, so a leading space becomes &nbsp;. Example: "a  b" gives "a
		// &nbsp;b" and added 5.
		boolean afterSpace = true;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '<') {
				inTag = true;
			}
			if (!inTag && c == ' ' && afterSpace) {
				sb.append("&nbsp;");
				result.added += spaceWidth;
			} else {
				sb.append(c);
			}
			// Tag characters do not update afterSpace, so "a <i> b" gives "a <i>&nbsp;b".
			if (!inTag) {
				afterSpace = (c == ' ');
			}
			if (c == '>') {
				inTag = false;
			}
		}
		result.text = sb.toString();
		return result;
	}

	/** ymmM 글꼴 큰 글자(21px 이상)의 공백 처리, 공백 하나에 7px */
	public static WhiteSpaceType addWhiteSpace_ymmM(String text) {
		return addWhiteSpaceText(text, 7);
	}

	/** 끝의 줄바꿈(<br>, 줄바꿈 문자, 공백)을 지운다. */
	public static String removeLastBreak(String text) {
		if (text == null) {
			return null;
		}
		// Strips any trailing run of whitespace and <br>, <br/> or <BR /> in any mix; text before
		// the run is kept.
		return text.replaceAll("(?i)(\\s|<br\\s*/?>)+$", "");
	}

	/** A text as a single-quoted script argument in a double-quoted onclick: JS-escaped, then HTML-escaped. */
	public static String jsArgument(String text) {
		// JS escaping must come first, because the browser decodes the HTML entities before the
		// script sees the text. Example: it's gives it\&#39;s. A null text throws.
		return TextUtils.htmlEncode(text.replace("\\", "\\\\").replace("'", "\\'"));
	}
}
