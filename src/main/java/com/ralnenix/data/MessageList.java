/*
 * Serializable holder for one message: sender ID, name, icon URL and text.
 */
package com.ralnenix.data;

import java.io.Serializable;

public class MessageList implements Serializable {
	private static final long serialVersionUID = -5638780095713016439L;
	
	public String UserID;
	public String UserName;
	public String userIconUrl;
	public String msg;
}
