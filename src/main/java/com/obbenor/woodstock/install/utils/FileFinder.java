/*
 * Searches a directory tree for files or directories by name, using one of five match rules. Each
 * static find call makes a fresh FileFinder, and searchDir fills that instance's searchResults
 * list with absolute paths while walking the tree depth first, so results never carry over between
 * calls. A main method offers the same search from the command line.
 */
package com.obbenor.woodstock.install.utils;

import java.io.File;
import java.util.Vector;

public class FileFinder {
	
	/**
	 * Filled by searchDir across the recursive calls on one instance; getResults returns this list
	 * itself.
	 */
	private Vector searchResults = new Vector();
	/**
	 * Match rules; isValidMethod accepts only the range EXACTMATCH to ANY, 1 to 5.
	 */
	public static final int EXACTMATCH = 1;
	public static final int CONTAINSPATTERN = 2;
	public static final int STARTSWITH = 3;
	public static final int ENDSWITH = 4;
	public static final int ANY = 5;
	/**
	 * Filters on entry kind, checked in searchDir; BOTH shares the value 1 with EXACTMATCH but
	 * goes in a separate parameter.
	 */
	public static final int BOTH = 1;
	public static final int FILES_ONLY = 2;
	public static final int DIRS_ONLY = 3;
	
	private static boolean isValidMethod(int searchMethod) {
		if (searchMethod >= EXACTMATCH && searchMethod <= ANY) {
			return true;
		}
		
		return false;
	}
	
	public Vector getResults() {
		return searchResults;
	}
	
	/**
	 * Shortcut for a recursive, files-only search; an invalid searchMethod returns null rather
	 * than an empty list.
	 */
	public static Vector find(String dirToSearch, String searchPattern, int searchMethod) {
		Vector results = null;
		FileFinder finder = null;
		
		if (isValidMethod(searchMethod)) {
			finder = new FileFinder();
			finder.searchDir(dirToSearch, searchPattern, searchMethod, FILES_ONLY, true);
			results = finder.getResults();
		}
		
		return results;
	}
	
	/**
	 * A valid method always returns a Vector, which is empty when dirToSearch can't be listed.
	 */
	public static Vector find(String dirToSearch, String searchPattern, int searchMethod, int filesOrDirs, boolean recurse) {
		Vector results = null;
		FileFinder finder = null;
		
		if (isValidMethod(searchMethod)) {
			finder = new FileFinder();
			finder.searchDir(dirToSearch, searchPattern, searchMethod, filesOrDirs, recurse);
			results = finder.getResults();
		}
		
		return results;
	}
	
	private void searchDir(String dir, String searchPattern, int searchMethod, int filesOrDirs, boolean recurse) {
		boolean isMatch = false;
		File currentFile = null;
		
		String [] dirList = new File(dir).list();
		// list() returns null when dir is not a directory or can't be read, which ends this branch
		// with no results.
		if(dirList==null)	return;
		for (int i = 0; i < dirList.length; i++) {
			currentFile = new File(dir, dirList[i]);
			if (currentFile.isDirectory()) {
				// With FILES_ONLY a directory is never matched, but it is still descended into
				// when recurse is set.
				if (filesOrDirs != FILES_ONLY) {
					isMatch = matchesPattern(currentFile.getName(), searchPattern, searchMethod);
				}
				
				// Recursion runs before the directory itself is added, so a matching directory
				// follows its own matches: ENDSWITH preinstallfiles on
				// a/preinstallfiles/preinstallfiles lists the inner directory first.
				if (recurse) {
					searchDir(currentFile.getAbsolutePath(), searchPattern, searchMethod, filesOrDirs, recurse);
				}
			} else {
				if (filesOrDirs != DIRS_ONLY) {
					isMatch = matchesPattern(currentFile.getName(), searchPattern, searchMethod);
				}
			}
			
			if (isMatch) {
				searchResults.add(currentFile.getAbsolutePath());
			}
			
			// Reset so that an entry skipped by the filesOrDirs filter doesn't reuse the previous
			// entry's match.
			isMatch = false;
		}
	}
	
	/**
	 * An empty pattern matches every name under CONTAINSPATTERN, STARTSWITH and ENDSWITH as well,
	 * not just ANY.
	 */
	private boolean matchesPattern(String name, String pattern, int searchMethod) {
		boolean isMatch = false;
		
		switch (searchMethod) {
			case EXACTMATCH:
				isMatch = name.equals(pattern);
				break;
			case CONTAINSPATTERN:
				isMatch = (name.indexOf(pattern) >= 0);
				break;
			case STARTSWITH:
				isMatch = name.startsWith(pattern);
				break;
			case ENDSWITH:
				isMatch = name.endsWith(pattern);
				break;
			case ANY:
				isMatch = true;
				break;
			default:
				break;
		}
		
		return isMatch;
	}
	
	public static void main(String args[]) {
		int searchMethod = 0;
		String searchType  = null;
		
		// Exactly three arguments run a recursive files-only search; any other count prints the
		// help text.
		if (args.length == 3) {
			searchType = args[2].toUpperCase();
			if (searchType.equals("CONTAINS")) {
				searchMethod = CONTAINSPATTERN;
			} else if (searchType.equals("ENDSWITH")) {
				searchMethod = ENDSWITH;
			} else if (searchType.equals("EXACT")) {
				searchMethod = EXACTMATCH;
			} else if (searchType.equals("STARTSWITH")) {
				searchMethod = STARTSWITH;
			} else if (searchType.equals("ANY")) {
				searchMethod = ANY;
			} else {
				System.err.println("Invalid search method specified.  Must be CONTAINS, ENDSWITH or EXACT");
				System.exit(1);
			}
			
			Vector searchResults = find(args[0], args[1], searchMethod);
			System.out.println("Found the following in " + args[0] + " using pattern " + args[1]);
			for (int i = 0; i < searchResults.size(); i++) {
				System.out.println(searchResults.elementAt(i));
			}
		} else {
			System.out.println("FileFinder arguments:  directory to search, search pattern, search type\n"
					+ "Example #1:  FileFinder c:\\windows odbc contains\n"
					+ "This example recursively searches the c:\\windows directory for all\n"
					+ "files with odbc in their filename\n"
					+ "Example #2:  FileFinder c:\\windows .dll endswith\n"
					+ "This example recursively searches the c:\\windows directory for all\n"
					+ "files whose filename ends with .dll\n"
					+ "Example #3:  FileFinder c:\\windows shell32.dll exact\n"
					+ "This example recursively searches the c:\\windows directory for all\n"
					+ "files whose filename is shell32.dll");
		}
		
		System.exit(0); 
	}
}
