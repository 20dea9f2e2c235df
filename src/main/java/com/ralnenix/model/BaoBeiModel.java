package com.ralnenix.model;

/**
 * A shop item's detail; busiUrl is its detail page.
 */
public class BaoBeiModel {
	private String busiUrl;

	public void setBusiUrl(String busiUrl) {
		this.busiUrl = busiUrl;
	}
}
