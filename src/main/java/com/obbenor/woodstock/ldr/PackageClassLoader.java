/*
 * Builds a URL class loader from a line-based config file and keeps the most recent one in a
 * static field. newInstance parses the file into file URLs grouped by key, builds the loader over
 * them and stores it. getLoader, both appendToClasspath overloads and dumpClasspath all act on
 * that stored loader, so newInstance has to run before them.
 */
package com.obbenor.woodstock.ldr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

public class PackageClassLoader extends URLClassLoader {

    /**
     * Set only by newInstance; the public constructor leaves it untouched.
     */
    private static PackageClassLoader pcl = null;
    
    /**
     * Starts with no URLs; the single-argument URLClassLoader constructor makes the system class
     * loader the parent, which is asked first.
     */
    public PackageClassLoader() {
        super(new URL[0]);
    }

    /**
     * The order of the parsed list becomes the search order, since URLClassLoader checks its URLs
     * in sequence.
     */
    private PackageClassLoader(Vector<URL> classList) {
        super(classList.toArray(new URL[0]));
    }

    public static PackageClassLoader getLoader(){
        return( pcl );
    }

    public static PackageClassLoader newInstance( String fileName) throws Exception {
        pcl = new PackageClassLoader( parseLoaderConfigFile( fileName ) );
        return getLoader();
    }
    
    
    /**
     * Reads KEY=path lines: for example, DB_JAR=/opt/db/driver.jar adds the file URL of
     * /opt/db/driver.jar to the DB group. Lines with any other prefix are ignored, a key repeated
     * on several lines adds each path, and a file that does not exist yields null.
     */
    private static Vector<URL> parseLoaderConfigFile( String fileName ) throws Exception {
    	
    	Vector<URL> resourceVector = null;
        Vector<URL>	dbjars		   = new Vector<URL>();
        Vector<URL>	propertiesjars = new Vector<URL>();
        Vector<URL>	vendorjars = new Vector<URL>();
        Vector<URL>	xercesjars = new Vector<URL>();

    	File cfgFile = new File( fileName );

    	if( ! cfgFile.exists() ){
            return( null );
    	}
        
    	try( BufferedReader br = new BufferedReader ( new FileReader( cfgFile ) ) ){
            
            String resourceLine = null;
            
            while((resourceLine = br.readLine()) != null ) {
            	// if line is empty or commented out then skip it
            	if (resourceLine.length() == 0 || resourceLine.charAt(0) == '#' ) {
					// Only a '#' in the first column marks a comment; an indented '#' line falls
					// through and, matching no prefix, is ignored anyway.
					continue;
				}

			if( resourceLine.startsWith("VENDOR_JAR=") ) {
				try {
                                            vendorjars.add( (new File( resourceLine.substring("VENDOR_JAR=".length(),resourceLine.length() ) )).toURL() );
                                        }
                                        catch( MalformedURLException e ) {
                                            System.err.println( "[PackageClassLoader] - MalformedURL: " + resourceLine.substring("VENDOR_JAR=".length(),resourceLine.length()) + " ... Skipping" );
                                        }			
			}
			else if( resourceLine.startsWith("PROPERTIES=") ) {
				try {
                                            propertiesjars.add( (new File( resourceLine.substring("PROPERTIES=".length(),resourceLine.length() ) )).toURL() );
                                        }
                                        catch( MalformedURLException e ) {
                                            System.err.println( "[PackageClassLoader] - MalformedURL: " + resourceLine.substring("VENDOR_JAR=".length(),resourceLine.length()) + " ... Skipping" );
                                        }			
			}
			else if( resourceLine.startsWith("XERCES_JAR=") ) {
				try {
                                            xercesjars.add( (new File( resourceLine.substring("XERCES_JAR=".length(),resourceLine.length() ) )).toURL() );
                                        }
                                        catch( MalformedURLException e ) {
                                            System.err.println( "[PackageClassLoader] - MalformedURL: " + resourceLine.substring("VENDOR_JAR=".length(),resourceLine.length()) + " ... Skipping" );
                                        }			
			}
			else if( resourceLine.startsWith("DB_JAR=") ) {
				try {
                                            dbjars.add( (new File( resourceLine.substring("DB_JAR=".length(),resourceLine.length() ) )).toURL() );
                                        }
                                        catch( MalformedURLException e ) {
                                            System.err.println( "[PackageClassLoader] - MalformedURL: " + resourceLine.substring("VENDOR_JAR=".length(),resourceLine.length()) + " ... Skipping" );
                                        }			
			}		
		}
			
			// Groups are joined as DB, Xerces, properties, vendor, whatever their order in the
			// file, so a class found in both a DB_JAR and a VENDOR_JAR loads from the DB_JAR
			// unless the parent has it.
			resourceVector = new Vector<URL>();
			resourceVector.addAll(dbjars);
			resourceVector.addAll(xercesjars);
			resourceVector.addAll(propertiesjars);
			resourceVector.addAll(vendorjars);
            
    	}
    	catch( Exception e ) { 
    		// A read failure is printed and rethrown wrapped, while a bad path on one line is only
    		// reported to stderr and that line skipped.
    		e.printStackTrace();
    		throw( new Exception(e) );
    	}

    	return( resourceVector );
    }
    
    /**
     * The string must be a full URL such as file:/opt/lib/x.jar; a bare path has no scheme, so it
     * fails as MalformedURLException and is rethrown as a plain Exception. addURL is protected in
     * URLClassLoader, and these static helpers expose it.
     */
    public static void appendToClasspath( String newEntry ) throws Exception {
        try {
            getLoader().addURL( new URL( newEntry ) );                  
        }
        catch( MalformedURLException e ) { 
            e.printStackTrace();
            throw( new Exception( e ) );
        }
    }
    
    public static void dumpClasspath(){
        
        // getURLs lists the initial URLs followed by the ones added later, in search order.
        URL[] tmp = getLoader().getURLs();
        
        System.out.println( "************  PackageClassLoader ResourceList: ************************" );
                    
        for( int i=0;
                 ((tmp!=null)&&(i<tmp.length));
                 i++ ){
            
            System.out.println( "\tResource: " + tmp[ i ].toString() );
                
        } // end for
        
        System.out.println( "***********************************************************************" );
            
     }
    
    /**
     * Takes a ready URL, so nothing is parsed and no checked exception can arise.
     */
    public static void appendToClasspath( URL newEntry ){
        getLoader().addURL( newEntry );
    }
    
} // end class 'PackageClassLoader'
