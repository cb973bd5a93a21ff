package com.obbenor.woodstock.ui;

/**
 * A resource that the admin web app deletes: it loads the resource (and the versions) to
 * delete, locks it, deletes it and gives the lock back.
 */
public interface DeleteResourceIF {

	/** Loads the resource the request names; false when it cannot be loaded. */
	public boolean initForDeletion(ResDeleteInfo initInfo);

	/** Deletes it: 0 done, 1 failed, 2 refused because it is in use. */
	public int delete(String userName);

	/** Loads what depends on the resource; false when that fails. */
	public boolean loadDependants();

	/** Loads what depends on each resource of a list; false when nothing is loaded. */
	public boolean loadDependantsForList();

	/** Loads what depends on each version to delete; false when nothing is loaded. */
	public boolean loadDependantsForVersions();

	/** What depends on the resource, as loadDependants found it (null: nothing). */
	public Object getDependantObjList();

	/** Whether the resource has versions. */
	public boolean isVersioned();

	/** Locks the resource for the user on the node; false when another holds it. */
	public boolean lockForDelete(String envName, String userName);

	/** Where the delete was started from (the page kind, e.g. list). */
	public String getOrigLocation();

	/** The page to go to once the delete is done. */
	public String getReturnDelete();

	public void setReturnDelete(String retDelete);

	/** Gives the lock of the resource back. */
	public void restoreForDelete();
}
