/*
 * Parses the feed text into a DOM tree and reads element text out of it by tag.
 */
package com.Elmelia.signals_strategies2018;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the signals feed into a DOM document and the text of its elements.
 */
public class XMLParser {

	public Document getDomElement(String xml) throws Exception {
		// Malformed XML throws, and callers must handle it.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	// text of the first element with this tag under e, "" when there is none
	public String getValue(Element e, String tag) {
		NodeList n = e.getElementsByTagName(tag);
		// The match may be at any depth, and getTextContent joins all the text beneath it.
		return n.getLength() > 0 ? n.item(0).getTextContent() : "";
	}
}
