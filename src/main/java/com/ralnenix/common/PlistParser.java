package com.ralnenix.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a property list (as in the asset city.plist): &lt;dict&gt; becomes a HashMap keyed by its
 * &lt;key&gt;s, &lt;array&gt; an ArrayList, &lt;string&gt; a String.
 */
public class PlistParser extends DefaultHandler {
	private final Stack<Object> containers = new Stack<Object>();
	/** The key each open container is stored under in its parent dict. */
	private final Stack<String> keys = new Stack<String>();
	private final StringBuilder text = new StringBuilder();
	private String key;
	private List<Object> arrayResult;

	/** The top-level array, or null when the document has none. */
	public List<Object> getArrayResult() {
		return arrayResult;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = qName.length() > 0 ? qName : localName;
		if (name.equals("dict") || name.equals("array")) {
			containers.push(name.equals("dict") ? new HashMap<String, Object>() : new ArrayList<Object>());
			keys.push(key);
		}
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = qName.length() > 0 ? qName : localName;
		Object value;
		if (name.equals("key")) {
			key = text.toString();
			return;
		} else if (name.equals("string")) {
			value = text.toString();
		} else if (name.equals("dict") || name.equals("array")) {
			value = containers.pop();
			key = keys.pop();
			if (containers.isEmpty()) {
				if (value instanceof List && arrayResult == null) {
					arrayResult = (List<Object>) value;
				}
				return;
			}
		} else {
			return;
		}
		Object parent = containers.isEmpty() ? null : containers.peek();
		if (parent instanceof List) {
			((List<Object>) parent).add(value);
		} else if (parent instanceof HashMap) {
			((HashMap<String, Object>) parent).put(key, value);
		}
	}
}
