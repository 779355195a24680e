/*
 * Response bean extending ResponseBase that carries a list of MessageInfo objects.
 */
package com.nordetix.forsnapchat.bean.response;

import java.util.ArrayList;

public class NoticeBack extends ResponseBase{
	
	/**
	 * The field is named user_info, but its accessors are getMessage_info and setMessage_info, so
	 * the field name and the property name differ.
	 */
	private ArrayList<MessageInfo> user_info;

	public ArrayList<MessageInfo> getMessage_info() {
		return user_info;
	}

	public void setMessage_info(ArrayList<MessageInfo> message_info) {
		this.user_info = message_info;
	}


}
