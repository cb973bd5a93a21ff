/*
 * Wraps a logout exit's vote and error message, formatting the message into one short line.
 */
package com.obbenor.woodstock.userexit.services.userlogout;

import com.obbenor.woodstock.userexit.UserExitReturnObject;

import java.util.Map;

public class UserLogoutUserExitReturnObject extends UserExitReturnObject{
    public UserLogoutUserExitReturnObject(boolean vote, StringBuffer message, Map<String, Object> outObjects){ 
		super(vote, message, outObjects);
	}

	/**
	 * For example, "a\r\nb" becomes "User Exit Error: a b". The 17-character prefix leaves at most
	 * 63 message characters under the 80 cap. A null message gives "".
	 */
	public String processMessage(StringBuffer message){
		//only take first 80 char and remove the carriage return

		String msg = "";

		if(message!=null){
			msg = "User Exit Error: "+message.toString();
			msg = msg.trim();
			msg = msg.replace("\r", "");
			msg = msg.replace('\n', ' ');
			if(msg.length()>80) msg=msg.substring(0,80);
		}
		return msg;
	}

	/**
	 * Passes the vote through unchanged.
	 */
	public boolean processVote(boolean vote){
		return vote;
	}

}
