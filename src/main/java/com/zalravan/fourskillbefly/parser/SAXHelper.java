package com.zalravan.fourskillbefly.parser;

import com.zalravan.fourskillbefly.model.Paper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SAXHelper {
	/**
	 * One handler is shared by every call. getPaper returns the Paper from the last paper element
	 * parsed by any call.
	 */
	private static MyDefaultHandler _df = new MyDefaultHandler();
	
	public static Paper getPaper(){
		return _df._paper;
	}
	/**
	 * Returns false on any exception. Elements read before the failure may already have changed
	 * the shared handler's Paper.
	 */
	public static boolean parsePaper(InputStream in){
		try{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// MyDefaultHandler matches localName, which only a namespace-aware parser fills (Android's is by default, the JVM's is not)
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			disableExternalEntities(reader);
			reader.setContentHandler(_df);
			// The stream is decoded with the platform default charset.
			InputStreamReader is = new InputStreamReader(in);
			reader.parse(new InputSource(is));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	/**
	 * Parses XML held in a string, so no byte decoding happens.
	 */
	public static boolean parseContent(String contents){
		try{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true); // the handler matches localName, which only a namespace-aware reader fills
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			disableExternalEntities(reader);
			reader.setContentHandler(_df);
			InputSource is = new InputSource(); 
			is.setCharacterStream(new StringReader(contents)); 
			reader.parse(is);
		} catch (Exception e) {
			e.printStackTrace();
			
			return false;
		}
		return true;
	}

	// Keeps the parser from resolving external entities; readers that lack the features are left as they are.
	private static void disableExternalEntities(XMLReader reader) {
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (Exception ignored) {
		}
		try {
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ignored) {
		}
	}
}
