package com.obbenor.woodstock.util;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Asks for the system passphrase in a dialog (PassPhrase -gui).
 */
public class PassGUI {

	public PassGUI() {
	}

	/** The passphrase entered, or null when the dialog is cancelled. */
	public String getPass() {
		JPasswordField field = new JPasswordField(30);
		int rc = JOptionPane.showConfirmDialog(null, field, "Enter passphrase", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		return rc == JOptionPane.OK_OPTION ? new String(field.getPassword()) : null;
	}
}
