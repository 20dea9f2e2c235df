package com.ralnenix.Utils;

/** One file part of a multipart upload (HttpRequester.post). */
public class FormFile {
	public String formName;
	public String fileName;
	public String contentType = "application/octet-stream";
	public byte[] data;
}
