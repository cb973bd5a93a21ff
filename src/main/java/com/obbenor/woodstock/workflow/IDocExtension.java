package com.obbenor.woodstock.workflow;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Data a package attaches to a document under a name. The document stores each extension,
 * serialized, in DOCUMENT_EXTENSION under the id "<document id>:<name>", and lets it keep its
 * own tables in step.
 */
public interface IDocExtension extends Serializable, Cloneable {

	/** Called after the extension was read back for the document. */
	void load(Connection con, Document doc, String extID) throws SQLException;

	/** Saves the extension's own data when the document is saved with the context. */
	void save(Connection con, Document doc, String extID, WorkFlowContext wfc) throws SQLException;

	/** Saves the extension's own data when only the extensions are saved. */
	void ownSave(Connection con, Document doc, String extID, WorkFlowContext wfc) throws SQLException;

	/** Binds the extension's own data to the process of the context. */
	void ownBindExtWithWFC(Connection con, Document doc, String extID, WorkFlowContext wfc) throws SQLException;

	/** Whether the extension changed since it was loaded or saved. */
	boolean changed(Document doc);

	/** Whether a change of the extension makes the document a new version of its parent. */
	boolean invalidatesParent(Document doc);

	Object clone() throws CloneNotSupportedException;
}
