package com.obbenor.refactor.soa.db;

/**
 * The schemas of a business process: the schema its input and output documents follow, their
 * root elements and how each is validated.
 */
public interface IBPSchemaMapping {

	String getInputSchema();

	void setInputSchema(String schema);

	String getOutputSchema();

	void setOutputSchema(String schema);

	String getBPInputRoot();

	void setBPInputRoot(String root);

	String getBPOutputRoot();

	void setBPOutputRoot(String root);

	String getInputSchemaValidation();

	void setInputSchemaValidation(String validation);

	String getOutputSchemaValidation();

	void setOutputSchemaValidation(String validation);
}
