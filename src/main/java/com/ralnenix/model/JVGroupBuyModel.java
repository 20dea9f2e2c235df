package com.ralnenix.model;

/**
 * The answer to a group-buy join: result code, message, and the url and key to go on with.
 */
public class JVGroupBuyModel {
	private String result_code;
	private String message;
	private String url;
	private String key;

	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
