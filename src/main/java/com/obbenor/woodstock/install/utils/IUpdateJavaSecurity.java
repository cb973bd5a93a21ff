/*
 * Declares operations on a Java home: writing security data, with or without an OSObject, looking
 * up its endorsed and security directories, and reading and writing files line by line. ReadLine
 * and WriteLine take no file argument, so they act on the file last opened through OpenInputFile
 * or OpenOutputFile on the same object.
 */
package com.obbenor.woodstock.install.utils;

import com.obbenor.woodstock.install.antinstaller.validate.utils.OSObject;

public interface IUpdateJavaSecurity 
{
	public void setUpdateJdk( boolean b );
	
	boolean updateJavaSecurity(  String new_java_security_data, String current_java_home );

	boolean updateJavaSecurityWithGAProviders( String new_java_security_data, 
												String current_java_home,
												OSObject osObj) throws Exception;
	
	String getEndorsedDir( String current_java_home );
	
	String getSecurityDir( String current_java_home );
	
	boolean needsJREInPathName( String current_java_home );

	String getJdkLibExtName( );
	
	boolean OpenInputFile( String path, String fileName );
	
	String ReadLine();
	
	void CloseInputFile();
	
	boolean OpenOutputFile( String fileName );
	
	boolean OpenOutputFile( String path, String fileName );
	
	boolean WriteLine( String line );
	
	void CloseOutputFile( );
	
	boolean deleteFile( String new_context_filename );
}
