/*
 * Runs one SQL script as an Ant SQLExec task and adds several behaviours around it: it can skip
 * the script, check that statements are inserts into allowed tables, reorganise DB2 tables after
 * ALTER TABLE, decrypt connection settings, and ask the user what to do after an error. execute
 * sets iSeries system properties, decrypts credentials, opens saneConn and hands off to
 * SQLExec.execute, which calls the overridden execSQL for each statement. execSQL first validates
 * the statement, then runs it, then may issue a reorg on saneConn. Error handling loops inside
 * execute, so a Retry answer runs the whole script again from the start.
 */
package com.obbenor.woodstock.install;

import com.obbenor.security.opsutilities.EncryptionHandler;
import com.obbenor.woodstock.util.frame.Manager;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.SQLExec;

public class SaneSQLExec extends SQLExec
{
    /**
     * Set by setSrc from the script's file name and used only in log and prompt messages.
     */
    private String fileName;
    private boolean shouldExec = true;
    /**
     * Turns the post-ALTER TABLE reorg on or off and defaults to on, so the reorg runs unless
     * disabled.
     */
    private boolean db2reorg = true;
    /**
     * Table names separated by spaces or commas; null or blank turns insert validation off.
     */
    private String  validateInsertForTables;

    /**
     * Compared without case: "DB2ISERIES" enables the system-property setup in execute and
     * excludes the reorg and insert checks, while any other value starting with DB2 enables both.
     */
    private String _dbVendor = "";
    /**
     * These five values are written to system properties only when the vendor is DB2ISERIES.
     */
    private String _OS400SecurityProperties = "";
    private String _javaExtDirs = "";
    private String _javaEndorsedDirs = "";
    private String _OS400JitNoCompileClass = "";
    private String _javaVersion = "";

    /**
     * Static, so one value is shared by every instance in the JVM: answering 'A' once also
     * suppresses prompts for later scripts run in the same process.
     */
    private static boolean ignore = false;

    /**
     * Mirrors the last value passed to setOnerror; "abort" or "continue" make execute set ignore
     * before running.
     */
    private String _onError = "";



    /**
     * Local copies that checkForEncryption reads back; each setter also forwards the value to the
     * superclass.
     */
    private String userId = "";
    private String password = "";
    private String url = "";
    private String installDir = "";

    /**
     * A second connection used only for the reorg calls in execSQL; execute opens it before each
     * run and closes it in a finally block.
     */
    protected Connection saneConn = null;

    /**
     * Stays null when setSrc ignored the file, so the missing-file check in execute then depends
     * on the exception message alone.
     */
    private File srcFile = null;


    public SaneSQLExec()
    {
        super();
    }

    public void setSrc(File file)
    {
        // ignore the src SQL script is the sane SQL script did not specify a src file to execute.
        // in such cases, src is the current directory where the ant build script is running.
        if (getProject().getBaseDir().getAbsolutePath().equals(
                file.getAbsolutePath()))
        {
            return;
        }
        srcFile = file;
        super.setSrc(file);
        setFileName(file.getName());
    }

    private PrintStream preserveSystemOut()
    {
        // The original stream is returned so restoreSystemOut can put it back in execute's finally
        // block.
        PrintStream oldOut = System.out;
        // Wrapper whose close() only flushes, so System.out stays usable
        PrintStream ps = new PrintStream(System.out)
        {
            public void close()
            {
                super.flush();
            }
        };
        System.setOut(ps);
        return oldOut;
    }

    private void restoreSystemOut(PrintStream ps)
    {
        System.setOut(ps);
    }

    public void execute() throws BuildException {
    	
    	// These properties are set before the superclass opens any connection.
    	if("DB2ISERIES".equalsIgnoreCase(_dbVendor))
    	{
    		System.setProperty(initInstall.getJavaSecurityPropsPropName(), _OS400SecurityProperties);
    		System.setProperty("java.ext.dirs", _javaExtDirs);
    		System.setProperty("java.version", _javaVersion);
    		System.setProperty("java.endorsed.dirs", _javaEndorsedDirs);
    		System.setProperty("os400.jit.nocompile.class", _OS400JitNoCompileClass);
    	}

    	// The mere presence of the "silent" property turns on silent mode, whatever its value.
    	boolean silent = false;
    	if (System.getProperty("silent") != null)
    	    silent = true;

    	if (_onError != null && (_onError.equals("abort") || _onError.equals("continue")))
    	    ignore = true;

    	System.out.println("Should Execute: " + shouldExec);

        // Only the 'R' answer lets this loop go round again; every other path returns or throws.
        while (true)
        {
            try {
                if (getShouldExec()) {
                    checkForEncryption();
                    
                    PrintStream ps = preserveSystemOut();
                    try
                    {
                    	// Opened for each run and closed afterwards. execSQL uses it for the reorg
                    	// calls.
                    	if (saneConn == null)
                    		saneConn = getConnection();
                        super.execute();
                    }
                    finally
                    {
                        restoreSystemOut(ps);
                        if (saneConn != null)
                        {
                            try { saneConn.close(); } catch (SQLException ce) { }
                            saneConn = null;
                        }
                    }
                }
                else {
                    log("Skipping file " + getFileName() + ": shouldExec is false.");
                }
                return;
            }
            catch (BuildException e) {
                // If the src file is not found, then print a log
                // message and stop.  There is no reason to complain.
                if ("Source file does not exist!".equalsIgnoreCase(e.getMessage()) ||
                        ((srcFile != null) && (!srcFile.isFile())))
                {
                    log("Skipping file: " + getFileName());
                    return;
                }


                // If shouldExec is turned off, ask the user how to handle the error.
                if (false == shouldExec) {
                	// Without a user to answer, silent mode rethrows unless errors were already
                	// set to be ignored.
                	if (silent && !ignore)
                		throw e;

                    StringBuffer prompt = new StringBuffer();
                    prompt.append("An error was raised executing the following file: \n");
                    prompt.append("\n" + getFileName() + "\n\n");
                    prompt.append("The error is: \n");
                    prompt.append("\n" + e.toString() + "\n\n");
                    prompt.append("What would you like to do?\n");
                    prompt.append("\t[A]  Ignore ALL errors and continue.\n");
                    prompt.append("\t[I]  Ignore the error and continue.\n");
                    prompt.append("\t[R]  Retry the failed SQL.\n");
                    prompt.append("\t[F]  Fail and stop processing.\n");
                    prompt.append("\nAction (A,I,R,F)? ");

                    // Holds the same header as the prompt; the chosen action is appended before it
                    // is logged.
                    StringBuffer logData = new StringBuffer();
                    logData.append("An error was raised executing the following file: \n");
                    logData.append("\n" + getFileName() + "\n\n");
                    logData.append("The error is: \n");
                    logData.append("\n" + e.toString() + "\n\n");

                    // With ignore already set, the error is dropped and the task ends normally.
                    if (ignore)
                    	return;

                    boolean done = false;
                    while (!done) {
                        try {

                            // Both cases are accepted and then folded to upper case.
                            char action = getInput(prompt.toString(), "AIRFairf");
                            action = Character.toUpperCase(action);

                            if ('A' == action) {
                                logData.append("\nIgnoring ALL errors and contuing...\n");
                                log(logData.toString());
                                System.out.println("\nIgnoring ALL errors and contuing...\n");
                                ignore = true;
                                done = true;
                                return;
                            }
                            else if ('I' == action) {
                                logData.append("\nIgnoring the error and contuing...\n");
                                log(logData.toString());
                                System.out.println("\nIgnoring the error and contuing...\n");
                                // 'I' clears the shared flag, so the next error prompts again.
                                ignore = false;
                                done = true;
                                return;
                            }
                            else if ('R' == action) {
                                // Leaving the inner loop falls through to the outer while, which
                                // calls super.execute again and reruns every statement in the
                                // script, including those that already succeeded.
                                done = true;
                                logData.append("\nRetrying failed SQL...\n");
                                log(logData.toString());
                                System.out.println("\nRetrying failed SQL...\n");
                            }
                            else if ('F' == action) {
                                done = true;
                                logData.append("\nAborting...\n");
                                log(logData.toString());
                                System.out.println("\nAborting...\n");
                                ignore = false;
                                throw e;
                            }
                        }
                        catch (IOException ioe) {
                            System.out.println("\nCouldn't read action, aborting...\n");
                            // A failed read of standard input ends the task with the original
                            // error.
                            throw e;
                        }
                    }

                }
                else {
                    throw e;
                }
            }
        }
    }

    /**
     * SQLExec calls this once per statement. Validation comes first, so a rejected statement is
     * never sent to the database.
     */
    protected void execSQL(String sql, PrintStream out) throws SQLException {
    	validateInsertForTables(sql);

        super.execSQL(sql, out);

        // On DB2 (other than iSeries), reorg the table after an ALTER TABLE statement.
        if ((_dbVendor.toUpperCase().startsWith("DB2")) &&(!_dbVendor.equalsIgnoreCase("DB2ISERIES")) && (sql.toUpperCase().matches("(?s).*\\bALTER\\s+TABLE\\s.*")) && !sql.toUpperCase().contains("VOLATILE") &&
                (db2reorg))
        {
        	 CallableStatement cs = null;
        	try {
        		// Traced: "ALTER TABLE APP.T1 ADD C INT" becomes "APP.T1 ADD C INT" after the
        		// first "TABLE" plus five characters, and the text up to the next space gives
        		// "APP.T1".
        		String subSQL = sql.substring(sql.toUpperCase().indexOf("TABLE")+5).trim();
        		String tableName = subSQL.substring(0, subSQL.indexOf(" ")).trim();
        		System.out.println("Preparing Reorg statement for table: " + tableName);
        		cs = saneConn.prepareCall("CALL SYSPROC.ADMIN_CMD ('REORG TABLE " + tableName + "')");
        		cs.execute();
        		// A warning is only printed; it does not fail the statement or the script.
        		SQLWarning sqlWarn = cs.getWarnings();
        		if (sqlWarn != null)
        		{
        			System.out.println("Error on executing reorg statement for table : " + tableName);
        			sqlWarn.printStackTrace();
        		}
        		else
        			System.out.println("Reorg statement executed successfully for table : " + tableName);

        	}catch (BuildException e) {
        		e.printStackTrace();
        	}catch (SQLException e) {
        		e.printStackTrace();
        	}finally{
    	    	 try {
    				if(cs != null){cs.close();}
    			 } catch (Exception e) {
    			}
        	}

        }
    }
    
    /**
     * Forces onerror to "abort" while checking and then restores the previous setting, which
     * becomes "abort" if none was recorded. The checks run only for DB2 vendors other than
     * DB2ISERIES.
     */
    private void validateInsertForTables(String sql) throws BuildException {
    	if (validateInsertForTables!= null && !"".equals(validateInsertForTables.trim())){
    		
    		//Ensure that there is only one error
    		SQLExec.OnError old= new SQLExec.OnError();
        	old.setValue("".equals(_onError) ? "abort" : _onError);
        	SQLExec.OnError abort = new SQLExec.OnError();
    		abort.setValue("abort");
    		setOnerror(abort);
        	
    		// Example: "orders, items" becomes ORDERS, an empty entry and ITEMS. Names must match
    		// the statement's token exactly, so a schema-qualified table such as APP.ORDERS has to
    		// be listed that way.
    		List <String> validTables = Arrays.asList(validateInsertForTables.toUpperCase().split("[ ,]"));
    		if (_dbVendor.toUpperCase().startsWith("DB2") && !_dbVendor.equalsIgnoreCase("DB2ISERIES")) {
        		String sqlU = sql.toUpperCase().trim();
        		
        		//We don't want to do this for huge query (some part has been received as string parameter), so we limit the size to 200.
        		if (sqlU.length() > 200){
        			sqlU=sqlU.substring(0, 200);
        		}
        		
        		int counter =0;
        		// Splitting on spaces and "(" makes "INSERT INTO ORDERS(ID) VALUES (1)" yield
        		// INSERT, INTO and ORDERS as the first three non-empty tokens. Checking stops
        		// after the third token, and a leading COMMIT skips the check altogether.
        		for(String token : sqlU.split("[ (]")){
        			if (!token.trim().equals("")) {
	        			if (++counter == 1 && token.equals("COMMIT")) {
	        				//Will ignore the commit
	        				break;
	        			}
	        			
	        			if (counter == 1 && !token.equals("INSERT")){
	        				throw new BuildException("validateInsertForTables: Must be an INSERT statement. Found: "+token);
	        			}
	        			if (counter == 2 && !token.equals("INTO")){
	        				throw new BuildException("validateInsertForTables: Must be an INSERT INTO statement. Found: INSERT "+token);
	        			}
	        			if (counter == 3 && !validTables.contains(token)){
	        				throw new BuildException("validateInsertForTables: Invalid table ("+token+") for this insert. Valid tables: "+validTables);
	        			}
	        			if (counter > 3){
	        				break;
	        			}
	        		}
        		}
        	} else {
            	System.out.println("Skipping validation for dbVendor: " + _dbVendor);
            }
    		// Reached only when no BuildException was thrown above.
    		setOnerror(old);
    	}
    }

    /**
     * Reads one byte at a time and reprints the prompt after each byte not in validChars. Typing
     * "r" and Enter returns 'r' and leaves the line break in the stream, so the next call reads it
     * and shows the prompt once more.
     */
    private char getInput(String prompt, String validChars) throws  IOException
    {
        char action = 0;
        do
        {
            System.out.println("\n\n\n");
            System.out.print(prompt);
            action = (char)System.in.read();
        }
        while (validChars.indexOf(action) == -1);

        return action;
    }

    public void setFileName(String pValue)
    {
        fileName = pValue;
    }

    public String getFileName()
    {
        return fileName;
    }


    public void setShouldExec(String pValue)
    {
        // Boolean parsing gives true only for "true" in any case; any other text, or null, gives
        // false.
        shouldExec = new Boolean(pValue).booleanValue();
    }

    public boolean getShouldExec()
    {
        return shouldExec;
    }

    public void setDb2reorg(String pValue)
    {
        // Parsed the same way as shouldExec, so a value other than "true" turns the reorg off.
        db2reorg = new Boolean(pValue).booleanValue();
    }

    public boolean getDb2reorg()
    {
        return db2reorg;
    }
    
    public void setValidateinsertfortables(String pValue)
    {
        validateInsertForTables= pValue;
    }

    public String getValidateinsertfortables()
    {
        return validateInsertForTables;
    }
    
    public void setOS400SecurityProperties(String pValue){
    	_OS400SecurityProperties = pValue;
    }
    
    public void setJavaExtDirs(String pValue){
    	_javaExtDirs = pValue;
    }
    
    public void setJavaEndorsedDirs(String pValue){
    	_javaEndorsedDirs = pValue;
    }    
    
    public void setOS400JitNoCompileClass(String pValue){
    	_OS400JitNoCompileClass = pValue;
    }
    
    public void setJavaVersion(String pValue){
    	_javaVersion = pValue;
    }
    
    public void setDbVendor(String pValue)
    {
        _dbVendor = pValue;
    }

    
    /**
     * Ant calls this for the onerror attribute; the value is recorded so execute and
     * validateInsertForTables can read it.
     */
    public void setOnerror(SQLExec.OnError action) {
    	_onError = action.getValue();
        super.setOnerror(action);
    }
    
    /**
     * The user counts as encrypted only with the "encrypted:" prefix, the password with any prefix
     * of EncryptionHandler ("encrypted:", "ENCRYPTED:", "OBSCURED:"). The URL counts if the marker
     * appears anywhere in it.
     */
    private void checkForEncryption() {
		// check if the DB properties are encrypted, if yes then initialize
		// the Manager and decrypt the properties.
		String jdbcUrl = getUrl();
		String jdbcUser = getUserId();
		String jdbcPassword = getPassword();
		EncryptionHandler handler = new EncryptionHandler();
		// The password check uses the handler's own prefixes, while the user and URL checks look
		// for the literal "encrypted:".
		if (handler.shouldDecrypt(jdbcPassword)
				|| jdbcUser.startsWith("encrypted:")
				|| jdbcUrl.contains("encrypted:")) {
			// Defaults the vendor file to installDir/properties/servers.properties when the
			// property is unset or blank, so installDir should be set before execute runs.
			if (System.getProperty("vendorFile") == null
					|| System.getProperty("vendorFile", "").trim().isEmpty()) {
				System.setProperty("vendorFile", installDir
						+ "/properties/servers.properties");
			}

			// Called only for its side effect of setting up Manager before any of the decryption
			// lookups below.
			Manager.getInstance();

			if (handler.shouldDecrypt(jdbcPassword)) {
				jdbcPassword = handler.decrypt(jdbcPassword);
				// Going through the setters updates both the local copy and the superclass, so the
				// later getConnection uses the decrypted values.
				this.setPassword(jdbcPassword);
			}

			if (jdbcUser.startsWith("encrypted:")) {
				jdbcUser = decryptProperties("userid", jdbcUser);
				this.setUserid(jdbcUser);
			} 
			if (jdbcUrl.contains("encrypted:")) {
				jdbcUrl = decryptProperties("url", jdbcUrl);
				this.setUrl(jdbcUrl);
			}
		}
	}

	private String decryptProperties(String enProp, String enValue) {
		String decryptedString = "";
		// The pool name is fetched on every call but is used only in the URL branches.
		String poolName = Manager.getProperty("si_config", "DB_POOL");

		if ("userid".equalsIgnoreCase(enProp)
				|| "password".equalsIgnoreCase(enProp)) {
			decryptedString = Manager.getDecryptedProperty(enValue);
		} else if ("url".equalsIgnoreCase(enProp)) {
					// "encrypted:" is ten characters long, so substring(9) starts at its colon and
					// only finds a second occurrence of the marker. A URL of the form
					// "encrypted:<value>" is decrypted directly; a repeated marker, or a marker
					// that is not at the start, makes the URL come from the pool's ".url" database
					// property instead.
					if (enValue.startsWith("encrypted:")) {
						if (enValue.substring(9).contains("encrypted:")) {
							decryptedString = Manager.getDBProperties().getProperty(poolName + ".url");
							if (decryptedString.contains("encrypted:")) {
								System.out.println("Warning ...... DataBase URL encryption incorrect !!! In order to achieve url encryption, you need to override the 'url' value of jdbc properties with apropriate encrypted value in customer overrides");
							}
						} else {
							decryptedString = Manager.getDecryptedProperty(enValue);
						}
					} else {
						decryptedString = Manager.getDBProperties().getProperty(poolName + ".url");
						if (decryptedString.contains("encrypted:")) {
							System.out.println("Warning ...... DataBase URL encryption incorrect !!! In order to achieve url encryption, you need to override the 'url' value of jdbc properties with apropriate encrypted value in customer overrides");
						}
					}
		}
		// An enProp other than userid, password or url returns the empty string.
		return decryptedString;
	}
    
    public void setUserid(String pValue) {
    	userId = pValue;
        super.setUserid(userId);
    }

    public String getUserId() {
    	return userId;
    }

    public void setPassword(String pValue) {
    	password = pValue;
        super.setPassword(password);
    }

    public String getPassword() {
    	return password;
    }

    public void setUrl(String pValue) {
    	url = pValue;
        super.setUrl(url);
    }

    public String getUrl() {
    	return url;
    }
    
    public void setInstallDir(String pValue) {
    	// Used only to build the default vendorFile path in checkForEncryption.
    	installDir = pValue;
    }

    public String getInstallDir() {
    	return installDir;
    }
}
