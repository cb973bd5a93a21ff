package com.obbenor.woodstock.profile;

import java.io.Serializable;

/**
 * An item of a code list: a sender item and the receiver item it stands for, a description and
 * text fields.
 */
public class CodeListXRefObject implements Serializable {
	static final long serialVersionUID = 1L;

	private String senderItem;
	private String receiverItem;
	private String description;
	private String[] textFields;

	public CodeListXRefObject(String senderItem, String receiverItem, String description, String[] textFields) {
		this.senderItem = senderItem;
		this.receiverItem = receiverItem;
		this.description = description;
		this.textFields = textFields == null ? new String[0] : textFields;
	}

	public String getSenderItem() {
		return senderItem;
	}

	public void setSenderItem(String senderItem) {
		this.senderItem = senderItem;
	}

	public String getReceiverItem() {
		return receiverItem;
	}

	public void setReceiverItem(String receiverItem) {
		this.receiverItem = receiverItem;
	}

	public String getDescription() {
		return description;
	}

	public String[] getTextFields() {
		return textFields;
	}
}
