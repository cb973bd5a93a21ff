package com.obbenor.db;

import com.obbenor.woodstock.install.interfaces.ICallable;
import com.obbenor.woodstock.install.utils.CommonUtils;
import com.obbenor.woodstock.ldr.DynamicClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Class: DBUtil
 * Description: The class contains some database util. Read the database
 * configuration information from jdbc.properties file.
 */
public class DBUtil {
    /**
     * This variable specifies the name of the jdbc property file.
     */
    public static String JDBC_PROPS_NAME = "jdbc.properties";

    /**
     * This variable specifies Resource directory key in the common properties
     * file.
     */
    public static String PROP_DIR = "PROP_DIR";

    /**
     * This variable specifies the key of the DB pool name, used as prefix of
     * the keys in jdbc.properties.
     */
    public static String DB_POOL = "DB_POOL";

    /**
     * This variable, pointing to suffix string of jdbc.properties keys.
     */

    public static String DRIVER = "driver";

    /**
     * This variable, pointing to suffix string of jdbc.properties keys.
     */
    public static String URL = "url";

    /**
     * This variable, pointing to suffix string of jdbc.properties keys.
     */
    public static String USER = "user";

    /**
     * This variable, pointing to suffix string of jdbc.properties keys.
     */
    public static String PASSWORD = "password";

    /**
     * This string holds the path of the configuration properties file
     */
    public String cfgFilePath = null;

    /**
     * This object provide property of common system properties to connect with
     * DB .
     */
    public static Properties siProps = null;

    /**
     * SSL related parameters
     */
    public static String USESSL = "useSSL";
    
    public static boolean useSSL = false; 

    public static String TRUSTSTORE = "trustStore";

    public static String TRUSTSTORE_PASSWORD = "trustStorePassword";

    public static String KEYSTORE = "keyStore";

    public static String KEYSTORE_PASSWORD = "keyStorePassword";

    public static String TLS_VERSION = "tls_version";

    private static String tls_url;

    /**
     * Database Vendor type.
     */
    public static String DB_VENDOR = "DB_VENDOR";

    public static String dbVendor = new String();

    /* MSSQL related parameter */
    public static String ENCRYPT = "encrypt";

    public static String TRUST_SERVER_CERTIFICATE = "trustServerCertificate";

    public static boolean trustServerCertificate = true;

    public static String HOST_NAME_IN_CERTIFICATE = "hostNameInCertificate";

    /**
     * Constructor
     * 
     * @param cfgFile
     *            String, the path of the configuration properties file
     */
    public DBUtil(String cfgFile) {
        // Setting cfgFilePath has no effect on siProps when siProps is already loaded, because
        // siProps is static and kept from the first load.
        cfgFilePath = cfgFile;
        // siProps is shared by every instance and by the static getConnection. Only the first load
        // reads a file, so a later DBUtil built with a different cfgFile still uses the first
        // file's properties.
        if (siProps == null) {
            siProps = CommonUtils.LoadPropertiesFile(cfgFile);
        }
        // useSSL is static, so each constructor overwrites it for all instances. A missing key
        // resets it to false rather than keeping an earlier value. Boolean.parseBoolean gives true
        // only for "true", in any case.
        String usessl = siProps.getProperty(USESSL);
        if(usessl != null) {
        	useSSL = Boolean.parseBoolean(usessl);
        } else {
        	useSSL = false;
        }
        // A missing key resets trustServerCertificate to true. The value is read only on the MSSQL
        // path of getConnection.
        usessl = siProps.getProperty(TRUST_SERVER_CERTIFICATE);
        if(usessl != null) {
        	trustServerCertificate = Boolean.parseBoolean(usessl);
        } else {
        	trustServerCertificate = true;
        }

        // When useSSL is false, getConnection calls dbVendor.contains, so DB_VENDOR must be
        // present in the properties.
        dbVendor = siProps.getProperty(DB_VENDOR);
    }

    /**
     * Constructor
     * 
     * @param siProps
     *            Properties, the si properties
     */
    public DBUtil(Properties siProps) {
    	// This replaces the shared static properties for every instance. cfgFilePath stays null,
    	// which is harmless only while siProps is non-null.
    	DBUtil.siProps = siProps;
        String usessl = siProps.getProperty(USESSL);
        if(usessl != null) {
        	useSSL = Boolean.parseBoolean(usessl);
        } else {
        	useSSL = false;
        }
        
        usessl = siProps.getProperty(TRUST_SERVER_CERTIFICATE);
        if(usessl != null) {
        	trustServerCertificate = Boolean.parseBoolean(usessl);
        } else {
        	trustServerCertificate = true;
        }

        dbVendor = siProps.getProperty(DB_VENDOR);
    }

    /**
     * Decrypt the password.
     * 
     * @param password
     *            String, the encrypted password
     * @return the decrypted string
     */
    private String decryptPassword(String password) {
        // A value starting with "ENCRYPTED:" or "OBSCURED:" goes to decrypt with its prefix,
        // which tells how it is decoded. Other values are returned unchanged. Any failure,
        // including a null password throwing on startsWith, is printed and the input is returned
        // as it was.
        try {
            if (password.startsWith("ENCRYPTED:")
                    || password.startsWith("OBSCURED:")) {
                Class encryptionHandlerClass = null;
                // The handler is loaded through the context loader only when that loader is
                // DynamicClassLoader.getPCL(). Otherwise it is loaded through
                // DynamicClassLoader.getLoader().
                if (DynamicClassLoader.getPCL() == Thread.currentThread()
                        .getContextClassLoader()) {
                    encryptionHandlerClass = Class
                            .forName(
                                    "com.obbenor.security.opsutilities.EncryptionHandler",
                                    true, Thread.currentThread()
                                            .getContextClassLoader());
                } else {
                    encryptionHandlerClass = Class
                            .forName(
                                    "com.obbenor.security.opsutilities.EncryptionHandler",
                                    true, DynamicClassLoader.getLoader());
                }
                Object encryptionHandler = encryptionHandlerClass.newInstance();
                Method decryptMethod = encryptionHandlerClass.getMethod(
                        "decrypt", String.class);
                password = (String) decryptMethod.invoke(
                        encryptionHandler, password);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }

        return password;
    }

    /**
     * Test the database connection.
     * 
     * @throws SQLException
     *             SQLException, the exception for database
     * @throws IOException
     *             IOException, access the resource configuration file
     * @throws ClassNotFoundException
     *             ClassNotFoundException
     * @throws InstantiationException
     *             InstantiationException
     * @throws IllegalAccessException
     *             IllegalAccessException
     */
    public void checkConnection() throws SQLException, IOException,
            ClassNotFoundException, InstantiationException,
            IllegalAccessException {
        // Keys in jdbc.properties are prefixed with the DB_POOL value. For example, DB_POOL=pool1
        // gives "pool1.driver", "pool1.url", "pool1.user" and "pool1.password". A missing DB_POOL
        // makes the prefix "null.".
        Connection conn = null;
        String DBPool = null;
        String Driver = null;
        String url = null;
        String User = null;
        String Password = null;
        String propDirPath = null;
        Properties jdbcProps = null;

        if (siProps == null) {
            siProps = CommonUtils.LoadPropertiesFile(cfgFilePath);
        }
        if (siProps != null) {
            propDirPath = siProps.getProperty(PROP_DIR);

            // A missing PROP_DIR makes the path start with "null" plus the separator.
            jdbcProps = CommonUtils.LoadPropertiesFile(propDirPath
                    + File.separator + JDBC_PROPS_NAME);
            // A null result surfaces as IOException, which testConnection reports as 1.
            if (jdbcProps == null) {
                throw new IOException(
                        "DBUtil: Unable to locate logon information!");
            }
            DBPool = siProps.getProperty(DB_POOL);
            Driver = jdbcProps.getProperty(DBPool + "." + DRIVER);
            url = jdbcProps.getProperty(DBPool + "." + URL);
            User = jdbcProps.getProperty(DBPool + "." + USER);
            Password = decryptPassword(jdbcProps.getProperty(DBPool + "."
                    + PASSWORD));
            // This second pass runs only when the value still carries a prefix after
            // decryptPassword. Any failure to create BaseCallableImpl is swallowed, leaving iCmd
            // null.
            if (Password != null
                    && (Password.startsWith("ENCRYPTED:") || Password
                            .startsWith("OBSCURED:"))) {
                ICallable iCmd = null;
                try {
                    iCmd = (ICallable) Class.forName(
                            "com.obbenor.woodstock.install.utils.BaseCallableImpl")
                            .newInstance();
                } catch (Exception e) {
                }

                // An ENCRYPTED value is decrypted without its prefix. An OBSCURED value is handed
                // over whole to defaultHandlerDecrypt.
                if (iCmd != null) {
                    if (Password.startsWith("ENCRYPTED:")) {
                        Password = iCmd.decrypt(Password
                                .substring("ENCRYPTED:".length()));
                    } else {
                        Password = iCmd.defaultHandlerDecrypt(Password);
                    }
                } else {
                    Password = Password.substring("ENCRYPTED:".length());
                }
            }

            conn = getConnection(Driver, url, User, Password);
        }
        // conn stays null only when siProps could not be loaded. That case is reported as
        // SQLException, which testConnection maps to 3, not as IOException.
        if (conn == null) {
            throw new SQLException("DBUtil: Connection is null");
        }
        // The connection is opened only to prove it works. A failure in close also propagates as
        // SQLException.
        conn.close();
    }

    /**
     * Test the database connection
     * 
     * @return the value of test. 0 is success, 1 is IOException, 3 is
     *         SQLException, 4 is ClassNotFoundException, 5 is
     *         InstantiationException,6 is IllegalAccessException
     */
    public int testConnection() {
        // Code 2 is never returned. Unchecked exceptions are not caught and propagate to the
        // caller.
        int ret = 0;

        try {
            checkConnection();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            ret = 1;
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            ret = 3;
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
            ret = 4;
        } catch (InstantiationException ie) {
            ie.printStackTrace();
            ret = 5;
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
            ret = 6;
        }

        return ret;
    }

    /**
     * Return the connection to a database.
     * 
     * @param Driver
     *            String, the database driver name
     * @param URL
     *            String, the database URL
     * @param User
     *            String, the username
     * @param Password
     *            String, the password
     * @return the connection object
     * @throws ClassNotFoundException
     *             ClassNotFoundException
     * @throws InstantiationException
     *             InstantiationException
     * @throws IllegalAccessException
     *             IllegalAccessException
     * @throws SQLException
     *             SQLException, the exception for database
     */
    public Connection returnConnection(String Driver, String URL, String User,
            String Password) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException, SQLException {
        // Besides the arguments, the connection uses the shared static settings useSSL, dbVendor
        // and siProps.
        return getConnection(Driver, URL, User, Password);
    }

    /**
     * Get connection from properties file.
     * 
     * @return the database connection
     * @throws SQLException
     *             SQLException, the exception for database
     * @throws IOException
     *             IOException, access the resource configuration file
     * @throws ClassNotFoundException
     *             ClassNotFoundException
     * @throws InstantiationException
     *             InstantiationException
     * @throws IllegalAccessException
     *             IllegalAccessException
     */
    public Connection returnConnection() throws SQLException, IOException,
            ClassNotFoundException, InstantiationException,
            IllegalAccessException {
        // This reads settings the same way as checkConnection, but the open connection goes back
        // to the caller, who must close it.
        Connection conn = null;
        String DBPool = null;
        String Driver = null;
        String url = null;
        String User = null;
        String Password = null;
        String propDirPath = null;
        Properties jdbcProps = null;

        if (siProps == null) {
            siProps = CommonUtils.LoadPropertiesFile(cfgFilePath);
        }
        if (siProps != null) {
            propDirPath = siProps.getProperty(PROP_DIR);

            jdbcProps = CommonUtils.LoadPropertiesFile(propDirPath
                    + File.separator + JDBC_PROPS_NAME);
            if (jdbcProps == null) {
                throw new IOException(
                        "DBUtil: Unable to locate logon information!");
            }
            DBPool = siProps.getProperty(DB_POOL);
            Driver = jdbcProps.getProperty(DBPool + "." + DRIVER);
            url = jdbcProps.getProperty(DBPool + "." + URL);
            User = jdbcProps.getProperty(DBPool + "." + USER);
            Password = decryptPassword(jdbcProps.getProperty(DBPool + "."
                    + PASSWORD));
            // Unlike checkConnection, only the ENCRYPTED: prefix gets this second pass.
            if (Password != null
                    && Password.startsWith("ENCRYPTED:")) {
                ICallable iCmd = null;
                try {
                    iCmd = (ICallable) Class.forName(
                            "com.obbenor.woodstock.install.utils.BaseCallableImpl")
                            .newInstance();
                } catch (Exception e) {
                }

                if (iCmd != null) {
                    Password = iCmd.decrypt(Password
                            .substring("ENCRYPTED:".length()));
                } else {
                    Password = Password.substring("ENCRYPTED:".length());
                }
            }

            conn = getConnection(Driver, url, User, Password);
        }
        if (conn == null) {
            throw new SQLException("DBUtil: Connection is null");
        }
        return conn;
    }

    /**
     * Get database Schema owner name for this database
     * 
     * @return database Schema owner name for this database
     */
    public String getDBSchemaOwner() {
        return getDBSchemaOwner(true);
    }

    /**
     * Get database Schema owner name for this database
     * 
     * @param printErrors
     *            boolean
     * @return database Schema owner name for this database
     */
    public String getDBSchemaOwner(boolean printErrors) {
        // Returns null on any failure. The connection is closed in finally whether discovery
        // succeeds or not.
        String schemaOwner = null;
        Connection conn = null;

        try {
            conn = returnConnection();
            // A missing UPGRADE key yields false.
            boolean isUpgrade = Boolean.valueOf(siProps.getProperty("UPGRADE")).booleanValue();
            System.out.println("getDBSchemaOwner:isUpgrade: " + isUpgrade);
            // Discovery creates and drops a table in the connected database.
            schemaOwner = DiscoverSchema.discoverSchema(
                    conn,
                    siProps.getProperty("DB_VENDOR"),
                    isUpgrade
            );
        } catch (Exception e) {
            if (printErrors) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                    conn = null;
                }
            } catch (Exception ex) {
                if (printErrors) {
                    ex.printStackTrace();
                }
            }
        }

        return schemaOwner;
    }

    /**
     * Create a connection handle
     * 
     * @param Driver
     *            String, the database driver name
     * @param URL
     *            String, the database URL
     * @param User
     *            String, the username
     * @param Password
     *            String, the password
     * @return the connection object
     * @throws ClassNotFoundException
     *             ClassNotFoundException
     * @throws InstantiationException
     *             InstantiationException
     * @throws IllegalAccessException
     *             IllegalAccessException
     * @throws SQLException
     *             SQLException, the exception for database
     */
    public static Connection getConnection(String Driver, String URL,
            String User, String Password) throws SQLException,
            ClassNotFoundException, InstantiationException,
            IllegalAccessException {
        Connection conn = null;
        Driver driver;

        // Every call instantiates and registers another driver instance with DriverManager.
        driver = (Driver) Class.forName(Driver).newInstance();
        DriverManager.registerDriver(driver);

        // useSSL is checked first, so with it on even an MSSQL vendor takes this branch.
        if (useSSL) {
            String trustStore = null;
            String trustStorePassword = null;
            String keyStore = null;
            String keyStorePassword = null;
            String tlsVersion = null;
            Properties dbpropsForSSL = new Properties();

            trustStore = siProps.getProperty(TRUSTSTORE);
            trustStorePassword = siProps.getProperty(TRUSTSTORE_PASSWORD);

            keyStore = siProps.getProperty(KEYSTORE);
            keyStorePassword = siProps.getProperty(KEYSTORE_PASSWORD);
            tlsVersion = siProps.getProperty(TLS_VERSION);
            // Properties rejects null values, so User, Password, trustStore, trustStorePassword
            // and tls_version must all be set when useSSL is true.
            dbpropsForSSL.put("user", User);
            dbpropsForSSL.put("password", Password);
            dbpropsForSSL.setProperty("javax.net.ssl.trustStore", trustStore);
            dbpropsForSSL.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
            // The key store and its password are optional and are passed only when non-empty.
            if(keyStore != null && !keyStore.isEmpty()) {
            	dbpropsForSSL.setProperty("javax.net.ssl.keyStore", keyStore);
            }
            if(keyStorePassword != null && !keyStorePassword.isEmpty()) {
            	dbpropsForSSL.setProperty("javax.net.ssl.keyStorePassword", keyStorePassword);
            }
            // This key is sent on the SSL path whatever the vendor is.
            dbpropsForSSL.setProperty("oracle.net.ssl_version", tlsVersion);
            conn = DriverManager.getConnection(URL, dbpropsForSSL);
            
            //To make sure the connection works, issue a get MetaData call
            verifyConnection(conn);
            
            // The getMetaData call above forces a round trip, so a bad connection fails here
            // rather than in the caller.
            return conn;
            
        } else if (dbVendor.contains("MSSQL")) {

            String trustStore = null;
            String trustStorePassword = null;
            String tlsVersion = null;
            String hostNameInCertificate = null;
            Properties dbpropsForSSL = new Properties();
            dbpropsForSSL.put("user", User);
            dbpropsForSSL.put("password", Password);
            tlsVersion = siProps.getProperty(TLS_VERSION);
            // An absent or empty tls_version falls back to "TLSv1".
            if (tlsVersion == null || tlsVersion.isEmpty()) {
                tlsVersion = "TLSv1";
            }
            dbpropsForSSL.setProperty("sslProtocol", tlsVersion);
            // trustServerCertificate is always sent, as "true" or "false".
            dbpropsForSSL.setProperty(TRUST_SERVER_CERTIFICATE,
                    Boolean.toString(trustServerCertificate));
            // When the certificate is not trusted outright, encryption is forced, and the trust
            // store, its password and hostNameInCertificate must all be configured, since null
            // values are rejected.
            if (!trustServerCertificate) {
                dbpropsForSSL.setProperty("encrypt", "true");
                trustStore = siProps.getProperty(TRUSTSTORE);
                dbpropsForSSL.setProperty(TRUSTSTORE, trustStore);
                trustStorePassword = siProps
                        .getProperty(TRUSTSTORE_PASSWORD);
                dbpropsForSSL.setProperty(TRUSTSTORE_PASSWORD,
                        trustStorePassword);
                hostNameInCertificate = siProps
                        .getProperty(HOST_NAME_IN_CERTIFICATE);
                dbpropsForSSL.setProperty(HOST_NAME_IN_CERTIFICATE,
                        hostNameInCertificate);
            }
            conn = DriverManager.getConnection(URL, dbpropsForSSL);

            // This is the same round-trip check as the SSL path; the result is discarded.
            verifyConnection(conn);
            return conn;            
        } else {
            // This path does no metadata check, so the connection is returned as the driver gives
            // it.
            conn = DriverManager.getConnection(URL, User, Password);
            return conn;
        }
    }

    /**
     * Issues a getMetaData call to make sure the connection works; a connection that fails it is
     * closed before the error is thrown.
     */
    private static void verifyConnection(Connection conn) throws SQLException {
        try {
            conn.getMetaData();
        } catch (SQLException e) {
            try {
                conn.close();
            } catch (SQLException ce) {
            }
            throw e;
        }
    }

    /**
     * Return the rows with the ArrayList object according the given filename
     * 
     * @param filename
     *            String, the given filename
     * @return ArrayList, include all rows data
     * @throws IOException
     *             IOException, access the resource configuration file
     * @throws FileNotFoundException
     *             FileNotFoundException
     * @throws Exception
     *             Exception
     */
    public static ArrayList readFile(String filename) throws IOException,
            FileNotFoundException, Exception {
        // Blank and comment lines are skipped by default.
        return readFile(filename, true);
    }

    /**
     * Return the rows with the ArrayList object according the given filename
     * 
     * @param filename
     *            String, the given filename
     * @param ignore
     *            boolean, ignore empty and comment lines if true
     * @return ArrayList, include all rows data
     * @throws IOException
     *             IOException, access the resource configuration file
     * @throws FileNotFoundException
     *             FileNotFoundException
     * @throws Exception
     *             Exception
     */
    public static ArrayList readFile(String filename, boolean ignore)
            throws IOException, FileNotFoundException, Exception {
        File f = null;
        BufferedReader reader = null;
        String tmpLine = null;
        ArrayList list = null;

        try {
            f = new File(filename);
            // The explicit check makes the exception message name the file. A directory passes
            // exists() and fails when opened.
            if (!f.exists()) {
                throw new FileNotFoundException("Cannot find the file: "
                        + filename);
            }
            // Reads with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(filename)));
            list = new ArrayList();

            tmpLine = reader.readLine();
            while (tmpLine != null) {
                if (!ignore) {
                    list.add(tmpLine);
                } else {
                    // Drops lines that are empty or all whitespace, and those whose trimmed text
                    // starts with '#' or "--". Kept lines are stored untrimmed, so "  a=1 " stays
                    // as it is.
                    if (tmpLine.length() > 0 && tmpLine.trim().length() > 0
                            && tmpLine.trim().charAt(0) != '#'
                            && !tmpLine.trim().startsWith("--")) {
                        list.add(tmpLine);
                    }
                }
                tmpLine = reader.readLine();
            }
        } catch (FileNotFoundException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ex;
        } finally {
            try {
                if (reader != null) {
                    reader.close();

                    reader = null;
                }
            } catch (IOException ioe) {
                // An exception from close replaces any exception already thrown in the try block.
                throw (ioe);
            }
        }
        // An empty file gives an empty list, never null.
        return list;
    }

    /**
     * Read the file content to a string.
     * 
     * @param filename
     *            String, the given filename
     * @return String, the file content
     * @throws IOException
     *             IOException, access the resource configuration file
     * @throws FileNotFoundException
     *             FileNotFoundException
     * @throws Exception
     *             Exception
     */
    public static String readFileToString(String filename) throws IOException,
            FileNotFoundException, Exception {
        String retStr = null;
        String tmpLine = null;
        File f = null;
        BufferedReader reader = null;

        try {
            f = new File(filename);
            if (!f.exists()) {
                throw new FileNotFoundException("Cannot find the file: "
                        + filename);
            }
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(filename)));
            // A file with no kept lines returns "", not null.
            retStr = "";

            tmpLine = reader.readLine();
            while (tmpLine != null) {
                if (tmpLine.length() > 0 && tmpLine.trim().length() > 0
                        && tmpLine.trim().charAt(0) != '#'
                        && !tmpLine.trim().startsWith("--")) {
                    // Each kept line is followed by one space, so lines "a" and "b" give "a b ".
                    retStr = (new StringBuffer(retStr)).append(tmpLine)
                            .append(" ").toString();
                }
                tmpLine = reader.readLine();
            }
        } catch (FileNotFoundException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ex;
        } finally {
            tmpLine = null;
            try {
                if (reader != null) {
                    reader.close();

                    reader = null;
                }
            } catch (IOException ioe) {
                throw (ioe);
            }
        }
        return retStr;
    }

    /**
     * Get a row record from a table; always returns null.
     * 
     * @param object
     *            Object, unused
     * @param tableName
     *            String, the name of the table
     * @return ResultSet, always null
     */

    public ResultSet getRowData(Object object, String tableName) {
        return null;
    }

}
