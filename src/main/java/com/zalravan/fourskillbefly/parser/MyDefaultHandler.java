/*
 * Builds a Paper tree from SAX start-tag events alone. A paper tag creates the Paper, qgroup
 * appends a group to it, and question appends to the latest group. Each leaf tag (img, htmltext,
 * plaintext, ox, sound, dropbox, inputbox, unformedshape, arrowshape) becomes an object that takes
 * the tag's attributes and joins the latest question. Tags are matched case-insensitively by
 * localName. End tags and text do nothing, so attachment follows document order, not nesting.
 */
package com.zalravan.fourskillbefly.parser;

import com.zalravan.fourskillbefly.model.ArrowShape;
import com.zalravan.fourskillbefly.model.DropBox;
import com.zalravan.fourskillbefly.model.HtmlText;
import com.zalravan.fourskillbefly.model.Img;
import com.zalravan.fourskillbefly.model.InputBox;
import com.zalravan.fourskillbefly.model.OX;
import com.zalravan.fourskillbefly.model.Paper;
import com.zalravan.fourskillbefly.model.PlainText;
import com.zalravan.fourskillbefly.model.QGroup;
import com.zalravan.fourskillbefly.model.Question;
import com.zalravan.fourskillbefly.model.Sound;
import com.zalravan.fourskillbefly.model.UnformedShape;
import com.zalravan.fourskillbefly.utils.DebugSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyDefaultHandler extends DefaultHandler {
	String _tmpValue = "", _tmpKey = "";
	/**
	 * The tree under construction; SAXHelper.getPaper hands it out after parsing, and it survives
	 * across parses because the handler object is reused.
	 */
	Paper _paper = null;
	/**
	 * Latest group and question: the attach points for child tags. Neither is cleared when a new
	 * paper starts, so both keep pointing at the previous paper's objects until a new qgroup or
	 * question replaces them.
	 */
	QGroup _recentQGroup = null;
	Question _recentQuestion = null;

	public MyDefaultHandler() {
	}

	public void startElement(String namespaceUri, String localName,
			String qName, Attributes attrs) throws SAXException {

		DebugSet.d("TAG", "startElement:: " + localName);

		if (localName.equalsIgnoreCase("paper")) {
			// Both branches end with a fresh Paper, so a second paper tag drops the earlier tree
			// from this handler's view.
			if (_paper == null) {
				_paper = new Paper();
			} else {
				_paper = null;
				_paper = new Paper();
			}
			_paper.setAttr(attrs);
		}

		else if (localName.equalsIgnoreCase("qgroup")) {
			// A qgroup seen before any paper tag is skipped.
			if (_paper != null) {
				_recentQGroup = _paper.addQGroup(new QGroup());
				DebugSet.e("TAG",
						"[MyDefaultHandler::startElement] add QGroup : "
								+ _paper._qGroup.size());
			}
		}

		else if (localName.equalsIgnoreCase("question")) {
			// A question before any qgroup is skipped.
			if (_recentQGroup != null) {
				_recentQuestion = _recentQGroup
						.addQuestion(new Question());
				// The index lookup serves only the log line below.
				int index = _paper._qGroup.indexOf(_recentQGroup);
				DebugSet.e(
						"TAG",
						"[MyDefaultHandler::startElement] add Question : "
								+ _paper._qGroup.get(index)
										._questions.size());
				_recentQuestion.setAttr(attrs);
			}
		}

		else if (localName.equalsIgnoreCase("img")) {
			// Every leaf branch follows the same steps: build the object, copy the tag's
			// attributes with setAttr, then append it to the current question; if no question
			// exists yet, the tag is ignored.
			if (_recentQuestion != null) {
				
				Img _img = new Img();
				_img.setAttr(attrs);
				_recentQuestion.addQObject(_img);
			}
		}

		else if (localName.equalsIgnoreCase("htmltext")) {
			if (_recentQuestion != null) {
				HtmlText _htmltext = new HtmlText();
				_htmltext.setAttr(attrs);
				_recentQuestion.addQObject(_htmltext);
			}
		}

		else if (localName.equalsIgnoreCase("plaintext")) {
			if (_recentQuestion != null) {
				PlainText _plainText = new PlainText();
				_plainText.setAttr(attrs);
				_recentQuestion.addQObject(_plainText);
			}
		}

		else if (localName.equalsIgnoreCase("ox")) {
			if (_recentQuestion != null) {
				OX _ox = new OX();
				_ox.setAttr(attrs);
				_recentQuestion.addQObject(_ox);
			}
		}

		else if (localName.equalsIgnoreCase("sound")) {
			if (_recentQuestion != null) {
				Sound _sound = new Sound();
				_sound.setAttr(attrs);
				_recentQuestion.addQObject(_sound);
			}
		}

		else if (localName.equalsIgnoreCase("dropbox")) {
			if (_recentQuestion != null) {
				DropBox _dropBox = new DropBox();
				_dropBox.setAttr(attrs);
				_recentQuestion.addQObject(_dropBox);
			}
		}

		else if (localName.equalsIgnoreCase("inputbox")) {
			if (_recentQuestion != null) {
				InputBox _inputBox = new InputBox();
				_inputBox.setAttr(attrs);
				_recentQuestion.addQObject(_inputBox);
			}
		}

		else if (localName.equalsIgnoreCase("unformedshape")) {
			if (_recentQuestion != null) {
				UnformedShape _unformedShape = new UnformedShape();
				_unformedShape.setAttr(attrs);
				_recentQuestion.addQObject(_unformedShape);
			}
		}
		
		else if (localName.equalsIgnoreCase("arrowshape")) {
			if (_recentQuestion != null) {
				ArrowShape _arrowShape = new ArrowShape();
				_arrowShape.setAttr(attrs);
				_recentQuestion.addQObject(_arrowShape);
			}
		}
	}

	/**
	 * Closing tags change no state, so after a question ends, later leaf tags still attach to it.
	 */
	public void endElement(String namespaceUri, String localName, String qName)
			throws SAXException {

	}

	/**
	 * Text between tags is discarded; only attributes carry data into the model.
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {

	}

}
