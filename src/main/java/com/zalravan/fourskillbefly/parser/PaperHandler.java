/*
 * Copies the attributes of any paper tag, matched case-insensitively by localName, onto the Paper
 * given to the constructor. Every other tag, end tag and text is ignored, and a null Paper makes
 * the handler do nothing.
 */
package com.zalravan.fourskillbefly.parser;

import com.zalravan.fourskillbefly.model.Paper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PaperHandler extends DefaultHandler {
	Paper _paper = null;
	public PaperHandler(Paper p){
		_paper = p;
	}
	public void startElement(String namespaceUri, String localName, String qName, Attributes attrs)
			throws SAXException {
		if(localName.equalsIgnoreCase("paper")){
			if(_paper != null){
				_paper.setAttr(attrs);
			}
		}	
	}

	public void endElement(String namespaceUri, String localName, String qName)
			throws SAXException {
		
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		
	}

}
