package com.obbenor.woodstock.ui.jspbean;

/**
 * A list bean of resources (certificates ...) that links each to its editor.
 */
public interface IResourceMgmtBean {

	/** What a link of the list does to its resource. */
	enum ChangeResourceAction {
		EDIT_RESOURCE, DELETE_RESOURCE
	}

	/**
	 * The link (image and text) that starts the action on the resource: href, the resource's
	 * name, its type and the language key of the type's label.
	 */
	String getChangeResourceLinkHtml(ChangeResourceAction action, String href, String resourceName,
			String resourceType, String typeLabelKey);

	/** The resource's name as a page shows it. */
	String getHTMLDisplayNameForResource(String resourceName, String resourceType);
}
