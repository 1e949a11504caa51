/*
 * Checks how ViewerHelper turns a parsed Paper into question-page HTML. The builders move the
 * paper's group cursor, a shared instruction appears once per page, and an answer containing an
 * apostrophe is escaped so it stays whole in the page. Each paper is built from a small XML string
 * through SAXHelper, and the parsed result is fetched afterwards with getPaper.
 */
package com.zalravan.fourskillbefly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalravan.fourskillbefly.model.Paper;
import com.zalravan.fourskillbefly.parser.SAXHelper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the question pages that the screens' paging and the instructions rest on. */
@RunWith(RobolectricTestRunner.class)
public class ViewerHelperTest {

	/**
	 * Every question built by question() repeats this instruction; the second test checks that a
	 * page of two such questions shows it only once.
	 */
	private static final String INSTRUCTION = "<PlainText UseType='1' IsCommon='1' FontName='a' FontSize='20' X='10' Y='0' W='600' H='30' Text='Listen and answer.'/>";

	private static String question(int code) {
		// Qorder is the code minus 10, so questions 11 and 12 get orders 1 and 2, which the page
		// prints as the range 1~2.
		return "<Question QType='1' Qcode='" + code + "' Qorder='" + (code - 10) + "' GroupCount='1' Height='100' IsBery='0' Answer='1'>" + INSTRUCTION + "</Question>";
	}

	private static Paper paper(String groups) {
		String xml = "<Paper FontName_Jimun='a' FontName_Jisi='a' FontName_Select='a'>" + groups + "</Paper>";
		// The parsed paper is not returned by parsePaper; it is read back with the static getPaper
		// right after each parse.
		SAXHelper.parsePaper(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		return SAXHelper.getPaper();
	}

	@Test
	public void eachBuilderDrawsTheGroupTheCursorIsLeftOn() {
		Paper p = paper("<QGroup>" + question(11) + "</QGroup><QGroup>" + question(12) + "</QGroup><QGroup>" + question(13) + "</QGroup>");

		// The first call draws group 0 and the second draws group 1, each leaving the cursor on
		// the group it drew.
		assertTrue(ViewerHelper.makeQGroupHtml(p).contains("qCode='11'"));
		assertEquals(0, p.getCurrentQGroupIndex());
		assertTrue(ViewerHelper.makeQGroupHtml(p).contains("qCode='12'"));
		assertEquals(1, p.getCurrentQGroupIndex());
		// Passing false steps back: from index 1 it draws group 0 (qCode 11). A further step back
		// from 0 gives null and leaves the cursor at 0.
		assertTrue(ViewerHelper.makeQGroupHtml(p, false).contains("qCode='11'"));
		assertNull(ViewerHelper.makeQGroupHtml(p, false));
		assertEquals(0, p.getCurrentQGroupIndex());

		p.setQGroupIndex(2);
		// After setQGroupIndex(2), makeHtml redraws the group at the cursor without moving it.
		// Stepping forward with true from the last group gives null and keeps the cursor at 2.
		assertTrue(ViewerHelper.makeHtml(p).contains("qCode='13'"));
		assertNull(ViewerHelper.makeQGroupHtml(p, true));
		assertEquals(2, p.getCurrentQGroupIndex());
	}

	@Test
	public void aCommonInstructionShowsOnceOnItsPageEachTimeThePageIsDrawn() {
		Paper p = paper("<QGroup>" + question(11) + question(12) + "</QGroup>");

		String page = ViewerHelper.makeQGroupHtml(p);
		// With limit -1, split keeps trailing empty pieces, so the piece count minus one is
		// exactly the number of occurrences, even when the text ends the page.
		assertEquals(1, page.split("Listen and answer.", -1).length - 1);
		assertTrue(page.contains("1~2. "));

		// drawn again (as review paging back does), not hidden as a repeat of the last page
		page = ViewerHelper.makeHtml(p);
		assertEquals(1, page.split("Listen and answer.", -1).length - 1);
	}

	@Test
	public void anAnswerWithAnApostropheStaysWholeInThePage() {
		// Text uses the XML entity &apos;, so the parsed answer reads don't.
		String object = "FontName='a' FontSize='20' X='10' Y='50' W='100' H='40' SelNum='1' NumType='1' GroupID='0' AnswerIndex='1' Src='' Text='don&apos;t'";
		Paper p = paper("<QGroup><Question QType='1' Qcode='11' Qorder='1' GroupCount='1' Height='200' IsBery='0' Answer=\"don't\">"
				+ "<Img UseType='3' " + object + "/><HtmlText UseType='3' " + object + "/><DropBox " + object + "/></Question></QGroup>");

		String page = ViewerHelper.makeQGroupHtml(p);
		// the choices' calls (image, text) and the drop box's attribute read the answer back whole
		assertEquals(3, page.split(Pattern.quote("Selection.selectExample(1,11,'don%27t',1,0,1,'don\\&#39;t')\""), -1).length);
		assertTrue(page.contains("answer='don&#39;t'"));
	}
}
