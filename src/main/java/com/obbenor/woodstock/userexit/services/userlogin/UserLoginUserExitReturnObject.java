package com.obbenor.woodstock.userexit.services.userlogin;

import com.obbenor.woodstock.userexit.UserExitReturnObject;

import java.util.Map;

/**
 * User Login User exit Return Object
 *
 */
public class UserLoginUserExitReturnObject extends UserExitReturnObject {

	/**
	 * Ctor.
	 * 
	 * @param vote
	 *            (boolean), true represents success, false represents failure.
	 * @param message
	 *            (StringBuffer), the error encountered when running the user
	 *            exits.
	 * @param outObjects
	 *            the output arguments of the user exit.
	 */
	public UserLoginUserExitReturnObject(boolean vote, StringBuffer message, Map<String, Object> outObjects) {
		super(vote, message, outObjects);
	}

	/**
	 * This method is designed to process the output that results from calling
	 * the user exit. The message is prefixed, flattened to a single line and
	 * limited to 80 characters.
	 * 
	 * @param message
	 *            The outgoing message to process.
	 * @return The processed outgoing message.
	 */
	public String processMessage(StringBuffer message) {
		// A null message yields an empty string, never null.
		String msg = "";
		if (message != null) {
			
			msg = "User Exit Error: " + message.toString();
			//prepare msg for displaying to GUI
			msg = msg.trim();
			// CR is removed and LF becomes a space, so the text fits one line, and a CRLF pair
			// becomes a single space.
			msg = msg.replace("\r" , "");
			msg = msg.replace('\n' , ' ');
			if(msg.length() >80)
			{
				// The 80-character limit includes the 17-character prefix "User Exit Error: ", so
				// at most 63 characters of the exit's own message survive.
				msg=msg.substring(0, 80);
			}
		}
		
		
		return msg;
	}

	/**
	 * This method is designed to process the output that results from calling
	 * the user exit. The default behavior is to simply pass through any vote
	 * that is provided.
	 * 
	 * @param vote
	 *            The outgoing vote to process.
	 * @return The processed outgoing vote.
	 */
	public boolean processVote(boolean vote) {
		return vote;
	}
}
