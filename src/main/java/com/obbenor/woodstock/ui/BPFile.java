/*
 * Packages two text entries, stercomm.gpl and stercomm.bpml, as a JAR archive. The archive is
 * either built in memory and optionally written to a named file, or read back from a file or a
 * byte array. The static factories pick the mode: newFile sets up a JarOutputStream over a byte
 * buffer, open(String, ...) opens a JarFile, and open(byte[], ...) keeps the bytes to scan on each
 * read. Writes go through writeToFile and getOutputStream, and reads through readFile and
 * getInputStream. After writing, close must run so the finished archive lands in buf and, when
 * named, on disk.
 */
package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.util.CommonUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.nio.charset.MalformedInputException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

public class BPFile implements Serializable
{
	/**
	 * Mode values held in mode; READ instances refuse writes, since writeToFile throws and
	 * getOutputStream returns null.
	 */
	public final static int READ = 0;
	public final static int NEW  = 1;
	/**
	 * Fixed entry names inside the archive; every public read and write method targets one of
	 * these two.
	 */
	public final static String ENTRY_NAME_GPL = "stercomm.gpl";
	public final static String ENTRY_NAME_LANG = "stercomm.bpml";
	/**
	 * Path of the archive on disk; null for in-memory archives, in which case close writes nothing
	 * to disk and getName derives a name from the first entry instead.
	 */
	private String name = null;
        
	private int mode = -1;
        /**
         * Whole archive bytes: the caller's own array from open(byte[]), or the result of close in
         * NEW mode; stays null for archives opened from a file.
         */
        private byte[] buf;
        /**
         * The stream fields are transient, so a deserialized instance keeps only name, mode, buf
         * and encoding, and reads go through buf.
         */
        private transient ByteArrayOutputStream bout = null;
	private transient JarOutputStream jout = null;
	private transient JarFile jf = null;

	/**
	 * Set true only by writeLangFile after the language entry is written; nothing in this class
	 * reads it.
	 */
	public boolean bLangFileWritten = false;
	
	private String encoding = null;
	
	private BPFile(String name, int mode, String enc) throws FileNotFoundException, IOException
	{
		this.name = name;
		this.mode = mode;
		
		if(enc != null) {
			encoding = enc;
		} else {
			encoding = "UTF8";
		}
		
		// NEW buffers the whole archive in memory and touches no file until close; READ opens the
		// JarFile at once, so a missing or unreadable file surfaces as an exception from open.
		if (mode == NEW)
		{
			bout = new ByteArrayOutputStream();  			
			jout = new JarOutputStream(bout);
		}
		else if (mode == READ)
		{
			jf = new JarFile(name);			
		}
	}	
	
	/**
	 * Wraps bytes already holding a JAR archive: always READ mode with no file, so every read
	 * scans buf again.
	 */
	private BPFile(byte[] data, String encoding) 
	{
		mode = BPFile.READ;
		buf = data;

		if(encoding != null) {
			this.encoding = encoding;
		} else {
			this.encoding = "UTF8";
		}
	}

	/**
	 * Returns a stream positioned on the named entry, or null when no such entry exists; the
	 * caller closes it.
	 */
	private InputStream getInputStream(String entryName)
	throws ZipException, IOException, SecurityException
	{
		// jf is the real file on disk. So just open it.
		if (jf != null) 
		{	     	
			JarEntry entry = jf.getJarEntry(entryName);

			if (entry == null)
			{
                                if (ASIUIGlobals.out!=null && ASIUIGlobals.out.debug) ASIUIGlobals.out.logDebug("[BPFile] getInputStream - no entry found for name : " + entryName);				
				return null;
			}

			return jf.getInputStream(entry);
		}		
		
		// if file only exists is in memory, then use ByteArrayInputStream for read
                if (ASIUIGlobals.out!=null && ASIUIGlobals.out.debug) ASIUIGlobals.out.logDebug("[BPFile] getting JarInputStream for buf");
		// Each call builds a fresh JarInputStream over buf and walks the entries in order until a
		// name matches, so entries can be read repeatedly and in any order; the returned stream
		// ends at the end of the matched entry.
		JarInputStream jin = new JarInputStream(new ByteArrayInputStream(buf));
		ZipEntry entry = null;

		while ((entry = jin.getNextEntry()) != null)
		{
                        if (ASIUIGlobals.out!=null && ASIUIGlobals.out.debug) ASIUIGlobals.out.logDebug("[BPFile] retrieved entry : " + entry);			
			
			if (entry.getName().equals(entryName))
			{
				return jin;
			}
		}

		return null;
	}

	private OutputStream getOutputStream(String entryName)
	throws ZipException, IOException
	{
		// READ instances hand back null rather than a stream.
		if (mode == READ) return null;
		
		// putNextEntry first ends any entry still open, so each write starts a separate entry;
		// writing the same name twice makes the JarOutputStream throw a ZipException.
		jout.putNextEntry(new ZipEntry(entryName));
		return jout;
	}

	private void writeToFile(String entryName, String text)
	throws ZipException, IOException
	{
		if (mode == NEW)
		{
			OutputStream out = getOutputStream(entryName);
			OutputStreamWriter writer = null;
			
			if (entryName.equals(ENTRY_NAME_GPL))
			{
				writer = new OutputStreamWriter(out, encoding);
			}
			else
			{
				writer = new OutputStreamWriter(out, encoding);
			}
			
			// The writer is flushed but not closed, because closing it would close jout and end
			// the archive before the other entry and close() run.
			writer.write(text, 0, text.length());
			writer.flush();
		}
		else
		{
			throw new IOException("File open in READ mode.");
		}
	}

	/**
	 * Reads the entry as text and ends every line with \n, so CRLF becomes LF and a last line
	 * without a terminator gains one. Returns null when the entry is absent.
	 */
	private String readFile(String entryName)
	throws ZipException, IOException, SecurityException
        {
	    String content = "";
	    InputStream in = null;
	    try
            {
		in = getInputStream(entryName);
		if(in == null)
	      	{
                    if (ASIUIGlobals.out!=null && ASIUIGlobals.out.debug) ASIUIGlobals.out.logDebug("[BPFile] No entry found. " + entryName);				
		    return null;
	      	}
		BufferedReader reader = null;
		
	      	if(!entryName.equals(ENTRY_NAME_GPL))
	      	{
                    if (ASIUIGlobals.out!=null && ASIUIGlobals.out.debug) ASIUIGlobals.out.logDebug("[BPFile] reading xml");
	            reader = new BufferedReader(new InputStreamReader(in, encoding));
	      	}
	      	else // gpl
	      	{
                    if (ASIUIGlobals.out!=null && ASIUIGlobals.out.debug) ASIUIGlobals.out.logDebug("[BPFile] reading gpl");
		    reader = new BufferedReader(new InputStreamReader(in, encoding));
	      	}
			
	        String line = null;
	      	int foundXMLHeader = -1;
      		int foundXMLHeader2 = -1;
      		String strXMLHeader = null;

                StringBuffer strBuffer = new StringBuffer(content);

	      	while ((line = reader.readLine()) != null)
	      	{
                    strBuffer.append(line).append("\n");

                    if (ASIUIGlobals.out!=null && ASIUIGlobals.out.debug) ASIUIGlobals.out.logDebug("[BPFile] read in line: " + strBuffer.toString());
                }

                content = strBuffer.toString();

                // rewrite the encoding named in the XML header to UTF-8
                foundXMLHeader = content.indexOf(" encoding=\"");
                if(foundXMLHeader!=-1)
                {
                    // Example: for <?xml version="1.0" encoding="ISO-8859-1"?>, foundXMLHeader is
                    // the space before encoding, +11 skips that space, encoding, = and the quote,
                    // the next quote ends the name, and ISO-8859-1 goes to
                    // CommonUtil.replaceString with UTF-8.
                    foundXMLHeader2 = content.indexOf("\"", foundXMLHeader+11);
                    strXMLHeader = content.substring(foundXMLHeader+11,foundXMLHeader2);
                    if(strXMLHeader != null)
                    {
                        content = CommonUtil.replaceString(content, strXMLHeader, "UTF-8");
                    }
                }
	    }
            catch (Exception ex)
            {
                // An exception thrown while lines are read leaves content as the empty string,
                // since content is assigned only after the loop.
                ASIUIGlobals.out.logException("[BPFile] readFile", ex);
                // Only a MalformedInputException returns the key "error.InvalidEncod" instead of
                // content; other exceptions are logged only.
                if (ex instanceof MalformedInputException)
                {
                    return "error.InvalidEncod";
                }
            }
	    finally
            {
		// Closes either the entry stream from the JarFile or the whole JarInputStream built over
		// buf.
		if (in != null) 
                {
                    in.close();
                }
	    }
	    
	    return content;
	}

        /**
         * Returns the stored path when there is one; otherwise the first entry name in buf minus
         * its last extension, e.g. stercomm.gpl gives stercomm. An entry name without a dot makes
         * substring throw, which is logged and yields null. Null also comes back when buf is null
         * or holds no entry.
         */
        public String getName() throws IOException
        {
            JarInputStream jin = null;

            try
            {
                if (name != null)
                {
                    return name;
                }

                if (buf == null)
                {
                    return null;
                }
                
                jin = new JarInputStream(new ByteArrayInputStream(buf));

                String s = null;
                ZipEntry entry = jin.getNextEntry();

                if (entry != null)
                {
                    String entryName = entry.getName();
                    
                    s = entryName.substring(0, entryName.lastIndexOf('.'));
                }

                return s;
            }
            catch (Exception ex)
            {
                ASIUIGlobals.out.logException("[BPFile] getName", ex);
            }
            finally
            {
                if (jin != null) jin.close();
            }

            return null;
        }
	
	public boolean isValid()
	{
		if (jf != null) return true;
		
		return true;
	}

	/**
	 * Null for NEW archives until close has run, and always null for archives opened from a file.
	 */
	public byte[] getContent()
	{
            return buf;
        }
	
	/**
	 * The stream getters return null when the entry is missing or, for output, when the instance
	 * is in READ mode.
	 */
	public InputStream getGPLFileInputStream() 
	throws ZipException, IOException, SecurityException
	{
		return getInputStream(ENTRY_NAME_GPL);
	}
	
	public InputStream getLangFileInputStream()
	throws ZipException, IOException, SecurityException
	{
		return getInputStream(ENTRY_NAME_LANG);
	}
	
	public OutputStream getGPLFileOutputStream()
	throws ZipException, IOException
	{
		return getOutputStream(ENTRY_NAME_GPL);
	}
	
	public OutputStream getLangFileOutputStream()
	throws ZipException, IOException
	{
		return getOutputStream(ENTRY_NAME_LANG);
	}
	
	public void writeGPLFile(String s)
	throws ZipException, IOException
	{
		writeToFile(ENTRY_NAME_GPL, s);
	}
	
	public void writeLangFile(String s)
	throws ZipException, IOException
	{
		writeToFile(ENTRY_NAME_LANG, s);
		bLangFileWritten = true;
	}

	public String readGPLFile()
	throws ZipException, IOException, SecurityException
	{
		return readFile(ENTRY_NAME_GPL);
	}

	public String readLangFile()
	throws ZipException, IOException, SecurityException
	{
		return readFile(ENTRY_NAME_LANG);
	}
	
	/**
	 * jout must be closed before toByteArray so the finished archive is captured. The bytes are
	 * also written to the file when a name was given. Write errors are logged, not thrown. Outside
	 * NEW mode it only closes the file opened for reading.
	 */
	public void close()
	throws IOException
	{
		FileOutputStream fout = null;
		if (jout != null)
		{
			jout.close();
			buf = bout.toByteArray();
			
			try
                        {
                            if (name != null)
                            {
                                fout = new FileOutputStream(name);
                                fout.write(buf);
                            }
			}
			catch (Exception ex)
			{
				ASIUIGlobals.out.logException("[BPFile] close ", ex);
			}
			finally
                        {
                            // fout is closed even when the write failed; a failure of that close
                            // propagates as IOException.
                            if (fout != null) fout.close();
			}
		}
		if (jf != null)
		{
			jf.close();
		}
	}
        	                                                                                                                       
	/**
	 * With a name, close writes the finished archive to that path; without one the archive stays
	 * only in buf, read through getContent.
	 */
	public static BPFile newFile(String name, String strEnc) 
	throws FileNotFoundException, IOException
	{
		return new BPFile(name, BPFile.NEW, strEnc);
	}
	
	public static BPFile newFile(String strEnc)
        throws FileNotFoundException, IOException
	{
		return new BPFile(null, BPFile.NEW, strEnc);
	}

	/**
	 * Opens an existing archive on disk; close releases the JarFile.
	 */
	public static BPFile open(String filename, String enc)
	throws FileNotFoundException, IOException 
	{
		return new BPFile(filename, READ, enc);
	}
	
	public static BPFile open(byte[] b, String encoding)
        {
            return new BPFile(b, encoding);
        }
	
	/**
	 * Demonstration run: writes test.bp and reads it back, builds an archive in memory and reopens
	 * its bytes, then loads Mytest.bp from the working directory into a byte array and prints its
	 * language entry. A failure in either of the first two stages prints the exception and ends
	 * main.
	 */
	public static void main(String[] args)
	{
		System.out.println("Creating bp file: test.bp");
		
		try
		{
			BPFile bpf = BPFile.newFile("test.bp", "UTF8");
			bpf.writeGPLFile("this is a test. End of GPL");
			
			bpf.writeLangFile("this is a test. End of BPML");
			bpf.close();
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
			return;
		}
		
		System.out.println("Reading bp file: test.bp");
		
		try
		{
			BPFile bpf = BPFile.open("test.bp", "UTF8");
			System.out.println(bpf.readGPLFile());
			System.out.println(bpf.readLangFile());
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
			return;
		}
		
		System.out.println("Creating in memory bp file and reading from it");
		
		try
		{
			BPFile bpf = BPFile.newFile("UTF8");
			bpf.writeGPLFile("this is a test. End of gpl");
			bpf.writeLangFile("this is a test. End of bpml");
			bpf.close();
			byte[] b = bpf.getContent();
			BPFile bpf1 = BPFile.open(b, "UTF8");
			System.out.println(bpf1.readLangFile());
			System.out.println(bpf1.readGPLFile());
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}
		
		try
		{
			FileInputStream fin = new FileInputStream("Mytest.bp");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int n;
			while ((n = fin.read(chunk)) != -1) bos.write(chunk, 0, n);
			fin.close();
			byte[] b = bos.toByteArray();
			BPFile bpf = BPFile.open(b, "UTF8");
			System.out.println(bpf.readLangFile());
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}

        CommonUtil.exitForJVMBug();

	}		
}
