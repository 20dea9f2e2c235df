/*
 * Does no parsing: the JSON is ignored and a new Object is returned.
 */
package com.ralnenix.engine.parser;

import org.json.JSONObject;

public class ParseReply extends IParser {

	@Override
	public Object parse(JSONObject json) {
		return new Object();
	}

}
