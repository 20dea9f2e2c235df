package com.ralnenix.engine.parser;

import org.json.JSONObject;

/**
 * Base for all parsers. Subclasses narrow the return type of parse.
 */
public abstract class IParser 
{
	/**
	 * json 转换对象
	 * @param json 要转换的json
	 * @return 转换后的对象
	 * */
	public abstract Object parse(JSONObject json);
}
