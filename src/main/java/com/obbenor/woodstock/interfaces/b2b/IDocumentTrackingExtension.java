package com.obbenor.woodstock.interfaces.b2b;

import com.obbenor.woodstock.workflow.IDocExtension;

import com.obbenor.woodstock.workflow.CorrelationException;

/**
 * The document extension of the B2B document tracking package.
 */
public interface IDocumentTrackingExtension extends IDocExtension {

	/** Marks the record as changed, so that the next update writes it. */
	void forceChange();

	/** Writes the record for the document id (force: even when unchanged). */
	void update(String documentId, boolean force) throws CorrelationException;
}
