/*
 * Common contract for every request parameter object here: each turns its public fields into a
 * JSON object.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public interface IParam {

	public JSONObject  toJson();
	
}
