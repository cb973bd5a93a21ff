/*
 * Constant pool for the installer: folder names under the install directory, file names, UI labels
 * and messages, and upper-case key names, gathered in one interface. Interface fields are
 * implicitly public static final, and every one built from literals alone is a compile-time
 * constant that javac copies into each class using it, so after a change those classes must be
 * recompiled too. The *_PATRN entries are the exception: they join File.separator during class
 * initialization, so they hold the running platform's separator and are read at run time.
 */
package com.obbenor.woodstock.install.utils;

import java.io.File;

/**
 * Implementing classes can use these names unqualified; other code refers to them as
 * IInstallC.NAME.
 */
public interface IInstallC
{

    // Dir Path names where a folder is under INSTALL_DIR
    final String EJB_DIR = "ejbs";
    final String SERVICE_DEFS_DIR = "servicedefs";
    final String BPML_DIR = "bpml";
    final String DB_DIR = "db";
    
    /**
     * A mixed group: FACTORY_SETUP_DIR and FACTORY_SETUP_INSTALLER name a folder and a file, while
     * FACTORY_SETUP_FLAG and DUMP_CHECKSUM_OBJ are key names whose values are not their constant
     * names in every case, e.g. LOAD_FACTORY_SETUP.
     */
    final String FACTORY_SETUP_FLAG = "LOAD_FACTORY_SETUP";
    final String FACTORY_SETUP_DIR = "factorysetup";
    final String FACTORY_SETUP_INSTALLER = "installer.xml";
    final String DUMP_CHECKSUM_OBJ = "DUMP_CHECKSUM_OBJ";
    final String ENTITY_DIR = "entity";
    final String ENTITYBUILD_DIR = "entitybuild";

    //Note: Making all the dir names a constant in one place makes it easier
    //      to find and change them if necessary
    final String ETC_DIR = "etc";
    
    final String REPOSITORY_DIR = "repository";
    final String XAPI_DIR = "xapi";
    final String GBM_DIR = "gbm";
    final String MAPS_DIR = "maps";
    final String RULES_DIR = "rules";
    final String REPORT_DIR = "report";
    
    final String SCRIPTS_DIR = "scripts";
    final String JARS_DIR = "jars";
    final String CONFIGS_DIR = "configs";
    final String LIB_DIR = "lib";
    final String PATCH_DIR = "patch";
    final String COMPONENTS_DIR = "components";
    final String INSTALL_EXTRAS_DIR = "install_extras";

    /**
     * Same value as THIRD_PARTY_PROPERTY_TYPE, but a separate constant, so changing one leaves the
     * other as it is.
     */
    final String SVC_PROP_DIR = "prop";
    
    final String IMPORT_DIR = "import";
    final String IMPORT_NO_UPDATE_DIR = "import_no_update";
    final String EXPORT_DIR = "export";
    final String LANG_DIR = "lang";
    /**
     * Unlike the other folder names this is a nested path written with forward slashes and never
     * converted, so UI_LANG_PROPS_DIR_PATRN mixes '/' inside with the platform separator at the
     * end, e.g. ui/properties/lang\ where File.separator is a backslash.
     */
    final String UI_LANG_PROPS_DIR = "ui/properties/lang";
    
    final String CONTAINER_DIR = "container";
    final String EXP_WAR_DIR = "exploded_wars";
    
    final String SCHEMA_DIR = "schema";
    
    final String FILES_DIR = "files";
    final String TEMPLATES_DIR = "templates";
    
    final String SI_DIR = "si";
    final String APPSERVER_DIR = "appserver";
    final String INTEGRATED_APPSERVER_DIR = "iappserver";
    final String WEBLOGIC_DIR = "weblogic";
    final String WEBSPHERE_DIR = "websphere";
    final String NOAPP_DIR = "noapp";
    final String JBOSS_DIR = "jboss";
    final String WL_CONFIG = "config";
    final String WL_APPS = "applications";
    final String JBOSS_CONF = "conf";

    // The following are to be used only when a platform independent Dir Path name is 
    // not possible .. like parsing a file path.    
    final String EJB_DIR_PATRN = EJB_DIR + File.separator;
    /**
     * Example: where File.separator is '/', EJB_DIR_PATRN is "ejbs/"; requiring the trailing
     * separator when matching a path keeps ejbs from also matching a longer segment such as
     * ejbsold.
     */
    final String SERVICE_DEFS_DIR_PATRN = SERVICE_DEFS_DIR + File.separator;
    final String BPML_DIR_PATRN = BPML_DIR + File.separator;
    final String DB_DIR_PATRN = DB_DIR + File.separator;
        
    final String GBM_DIR_PATRN = GBM_DIR + File.separator;
    final String MAPS_DIR_PATRN = MAPS_DIR + File.separator;    
    
    final String IMPORT_DIR_PATRN = IMPORT_DIR + File.separator;
    final String IMPORT_NO_UPDATE_DIR_PATRN = IMPORT_NO_UPDATE_DIR + File.separator;
    final String UI_LANG_PROPS_DIR_PATRN = UI_LANG_PROPS_DIR + File.separator;
    final String FACTORY_SETUP_DIR_PATRN = FACTORY_SETUP_DIR + File.separator;

    final String EXP_WAR_DIR_PATRN = EXP_WAR_DIR + File.separator;
    final String FILES_DIR_PATRN = FILES_DIR + File.separator;
    final String TEMPLATES_DIR_PATRN = TEMPLATES_DIR + File.separator;

    final String SI_DIR_PATRN = SI_DIR + File.separator;
    final String APPSERVER_DIR_PATRN = APPSERVER_DIR + File.separator;
    final String INTEGRATED_APPSERVER_DIR_PATRN = INTEGRATED_APPSERVER_DIR + File.separator;


    //use SI_DIR
    final String SVC_INSTANCES_FILE = "serviceinstances.xml";
    final String SVC_INSTANCES_DIR = "serviceinstances";
    final String PRE_SVC_INSTALL_CLASS = "PreServiceInstall";
    final String POST_SVC_INSTALL_CLASS = "PostServiceInstall";
    final String INSTALL_SEQUENCE_CLASS = "InstallSequence";
    final String POST_SVC_INSTALL_SCRIPT = "post.sh";
    /**
     * Each .in name differs from its plain name only by the .in suffix, the same pattern
     * DCL_ORDERING_FILE uses.
     */
    final String POST_SVC_INSTALL_SCRIPT_IN = "post.sh.in";
    final String PRE_SVC_INSTALL_SCRIPT = "pre.sh";
    final String PRE_SVC_INSTALL_SCRIPT_IN = "pre.sh.in";
    //use XAPI_DIR
    final String PREVIOUS_VERSION = "previous_version.properties";
    /**
     * Suffixes pair with translation kinds by prefix: HW_TRANS_SUFFIX goes with HW_TRANSLATION,
     * LW_TRANS_SUFFIX with LW_TRANSLATION.
     */
    final String HW_TRANS_SUFFIX = "txo";
    final String LW_TRANS_SUFFIX = "ltx";
    final String HW_TRANSLATION = "HEAVYWEIGHT";
    final String LW_TRANSLATION = "LIGHTWEIGHT";
    
    final String INSTALLED_DATA = "installed_data";
    final String INSTALLED_TESTS = "installed_tests";
    final String UNINSTALL = "uninstall";
    final String DISPLACED_FILES = "displaced_files";
    /**
     * Unlike the neighbouring names, ADDED_FILES and DBRESOURCE_FILE include their .txt extension.
     */
    final String ADDED_FILES = "added_files.txt";
    final String DBRESOURCE_FILE = "dbresources.txt";
    final String PACKAGE_DESCRIPTOR = "package.descriptor";
    
    final String BPML_TEST = "TEST";
    final String BPML_NONE = "NONE";

    final String CVS_DIR = "CVS";
    
    final String CUSTOM = "CUSTOM";
    final String DEFAULT = "DEFAULT";
    final String SERVICE_LABEL = "serviceLabel";
    final String SERVICE_NAME = "serviceName";
    final String SERVICE_TYPE = "serviceType";
    final String MAP_TRANSLATION_TYPE = "translationType";
    final String RULE_TYPE = "ruleType";
    /**
     * Extensions carry no leading dot, so a file name or filter built from them must add it, e.g.
     * "app." + EAR_EXT gives "app.ear".
     */
    final String EAR_EXT = "ear";
    final String JAR_EXT = "jar";
    final String WAR_EXT = "war";
    final String ZIP_EXT = "zip";
    final String JAR_DESC = "Jar Files";
    final String ZIP_DESC = "Zip Files";
    final String CONFIGS_EXT = "xml";
    
    final String WL_DOMAIN_NAME = "Weblogic Domain Name";
    final String WL_SERVER_NAME = "Weblogic Server Name";
    final String WL_SYSTEM_PASS = "Weblogic System Password";
    /**
     * Padded with trailing spaces to 24 characters, the length of WL_SSL_PORT, so the two labels
     * line up when printed one above the other.
     */
    final String WL_LISTEN_PORT = "Listen Port             ";
    final String WL_SSL_PORT = "Secure (SSL) Listen Port";

    final String DB_USER_NAME = "User Name";    
    final String DB_PASSWORD = "Password";
    final String DB_NAME = "DB Name";
    final String DB_HOST = "Host Name";
    final String DB_PORT = "DB Port";
    final String DB_SELECT_VENDOR = "Select Database Server";
    /**
     * Padded to 12 characters, the length of HOST_ADDR_LABEL, so both labels align.
     */
    final String HOST_NAME_LABEL = "Host Name   ";
    final String HOST_ADDR_LABEL = "Host Address";
    final String WL_DEFAULT_USERNAME = "System";
    final String DB_SELECT_JAR = "Select JDBC Driver File";
    final String DB_VER = "JDBC Driver Version";
   
    
    final String DEFAULT_LABEL = "Set Defaults";

    final String PRODUCT_LABEL = "Product";
    final String INSTALL_DIR_LABEL = "Install Directory";
    final String WL_CONF_LABEL = "Weblogic Configuration";

    /**
     * Every summary label here and in the database group below is 15 characters, with the colon at
     * the same column, so values printed after them start in one column.
     */
    final String WL_DOMAIN_LABEL = "Domain Name  : ";
    final String WL_SERVER_LABEL = "Server Name  : ";
    final String WL_LISTEN_LABEL = "Listen Port  : ";
    final String WL_SSL_LABEL    = "SSL Port     : ";

    final String DB_CONF_LABEL    = "Database Configuration";
    final String DB_SERVER_TYPE   = "Server Type  : ";
    final String DB_SERVER_NAME   = "Server Name  : ";
    final String DB_HOST_LABEL    = "Host Name    : ";
    final String DB_PORT_LABEL    = "Port         : ";

    final String HOST_CONF_LABEL  = "Host Configuration";
    final String CONT_INSTALL_LABEL  = "Click Install to continue the Installation";
    final String DB_SERVER_TYPE_TITLE  = "Select Database Server";
    final String WL_SERVER_CONF_TITLE = "Weblogic Server Configuration";
    final String HOST_CONF_TITLE = "Host Confirmation";
    final String INITIALIZE_DB = "Initialize Database ";
    final String HOST_NOT_FOUND_TITLE = "Unknown Host";
    
    final String DOMAIN_ERROR_MSG = "Domain Name can not be Empty";
    final String SERVER_ERROR_MSG = "Server Name can not be Empty";
    final String PASS_ERROR_MSG = "Password can not be Empty";
    final String PORT_ERROR_MSG = "Listen Port can not be Empty";
    final String SSL_ERROR_MSG = "SSL Listen Port can not be Empty";
    final String DB_USER_ERROR_MSG = "User Name can not be Empty";
    /**
     * Same text as PASS_ERROR_MSG; they are separate constants, so editing one does not change the
     * other.
     */
    final String DB_PASS_ERROR_MSG = "Password can not be Empty";
    final String PORT_NOT_NUM_ERROR_MSG = "Port has to be numeric";
    final String DB_NAME_ERROR_MSG = "Database Name can not be Empty";
    final String DB_HOST_ERROR_MSG = "Host Name can not be Empty";
    final String DB_PORT_ERROR_MSG = "Port can not be Empty";
    final String HOST_NAME_ERROR_MSG = "Host Name can not be Empty";
    final String HOST_ADDR_ERROR_MSG = "Host Address can not be Empty";
    final String HOST_NOT_FOUND_MSG = "Host not Found, Please enter a valid Host";
    final String DB_JAR_ERROR_MSG = "You must select a JAR file that contains your Database Driver";
    final String DB_VER_ERROR_MSG = "JDBC driver version can not be Empty";
    final String INVALID_JAR_FILE = "File doesn't exist";


    /**
     * Ends in a space, so any text appended to it is separated from the question; IP_ERROR_MSG
     * below ends the same way.
     */
    final String DB_INIT_WARNING_MSG = "By clicking on 'Initialize DB..', all records will be overwritten. Are you sure you want to initialize ";
    final String HOST_CONF_MSG1 = "This is the server name and IP address that will be used for";
    final String HOST_CONF_MSG2 = "Sterling Integrator client/server communication";
    final String ERROR = "Error";
    final String CONFIRM = "Confirm";

    final String CONFIRM_PASSWORD = "Confirm Password";
    final String CONFIRM_PASS_ERROR_MSG = "Password Mismatches, Retype password";
    final String IP_ERROR_MSG = "IP address couldn't be Obtained for Host ";
    
    final String SANDBOX_FILE_NAME = "sandbox.cfg";
    final String WEBLOGICSETUP_FILE_NAME = "weblogicsetup";
    
    final String RELEASE_TARFILE_NAME = "weblogic60_release.tar";
    final String LOG_FILE_NAME = "install.log";
    final String DBLOG_FILE_NAME = "dbinit.log";
    final String UPDATE_SECURITY_FILE_NAME = "updateSecurity.log";

    final String WL_CONF_PROGRESS = "Configuring Weblogic";
    final String WL_CONF_PROGRESS_REMOVE = "Removing WebLogic Configuration";
    final String UNTAR_PROGRESS = "Untaring weblogic release file";
    final String UNTAR_PROGRESS_REMOVE = "";
    final String INITIALIZE_DB_PROGRESS = "Initializing Database";
    final String INITIALIZE_DB_PROGRESS_REMOVE = "";
    final String UPDATE_SECURITY_FILES = "Updating Java Security Files";
    final String UPDATE_SECURITY_FILES_REMOVE = "Removing Java Security Files";
    final String CLEANUP_PROGRESS = "Removing Temporarily files";

    final String WRITE_PROPERTIES = "Writing Configuration Files";
    
    /**
     * From here to PRODUCT_LABEL_PROP each value spells its constant's name, e.g. INSTALL_DIR is
     * "INSTALL_DIR"; the exceptions are WL_PORT1 and WL_PORT2, whose values drop the WL_ prefix,
     * and PRODUCT_LABEL_PROP, whose value is "PRODUCT_LABEL".
     */
    final String INSTALL_DIR = "INSTALL_DIR";
    final String WL_DOMAIN = "WL_DOMAIN";
    final String WL_DOMAIN_DIR = "WL_DOMAIN_DIR";
    final String WL_PASSWORD = "WL_PASSWORD";
    final String WL_PORT1 = "PORT1";
    final String WL_PORT2 = "PORT2";
    final String WL_ROOT = "WL_ROOT";
    final String WL_PROJECTS = "WL_PROJECTS";
    final String WL_HOME = "WL_HOME";
    final String WL_NAME = "WL_NAME";
    final String WL_JAR = "WL_JAR";

    final String DB_VENDOR = "DB_VENDOR";    
    final String ORA_USER = "ORA_USER";
    final String ORA_PASS = "ORA_PASS";
    final String ORA_DATA = "ORA_DATA";
    final String ORA_HOST = "ORA_HOST";
    final String ORA_PORT = "ORA_PORT";
    final String SYB_USER = "SYB_USER";
    final String SYB_PASS = "SYB_PASS";
    final String SYB_HOST = "SYB_HOST";
    final String SYB_PORT = "SYB_PORT";
    final String SYB_DATA = "SYB_DATA";

    final String TMP_DIR = "TMP_DIR";
    final String CLASS_DIR = "CLASS_DIR";    
    final String LOG_DIR = "LOG_DIR";
    final String DIST_DIR = "DIST_DIR";
    final String UI_DIR = "UI_DIR";
    final String JAR_DIR = "JAR_DIR";
    final String APP_DIR = "APP_DIR";
    final String DBINIT_DIR = "DBINIT_DIR";
    final String HOME_DIR = "HOME_DIR";
    final String PROG_DIR = "PROG_DIR";
    final String DOC_DIR = "DOC_DIR";   
    final String PROP_DIR = "PROP_DIR";
    final String SVC_DIR = "SVC_DIR";
    final String DBDIST_DIR = "DBDIST_DIR";
    final String EDITEST_DIR = "EDITEST_DIR";
    final String BPDEFS_DIR = "BPDEFS_DIR";
    
    final String TAG = "TAG";
    
    final String NOMAKE = "NOMAKE";
    final String NOMERGE = "NOMERGE";
    final String DB_POOL = "DB_POOL";
    final String UI_DB_POOL = "UI_DB_POOL";
    
    final String JAVA_HOME = "JAVA_HOME";
    final String JAR_JAVA_HOME = "JAR_JAVA_HOME";
    final String AGENT_JAVA_HOME = "AGENT_JAVA_HOME";

    final String HOST_NAME	= "HOST_NAME";
    final String HOST_ADDR	= "HOST_ADDR";
    final String JDBC_DRIVER	= "JDBC_DRIVER";
    final String JDBC_VER	   = "JDBC_VER";
    final String DB_JAR	= "DB_JAR";

    final String VENDORS_DIR ="VENDORS_DIR";

    /**
     * A string key, unrelated to the boolean flag IInstallG.DEBUG.
     */
    final String DEBUG = "DEBUG";

    final String APSERVER = "APSERVER";
    
    final String APSERVER_DIR = "APSERVER_DIR";    
    final String DOMAIN_DIR = "DOMAIN_DIR";
    
    // Platform Business Roll Up Id Tag
    final String BR_ID = "BR_ID";
    
    final String VANTIVE = "VANTIVE";
        
    final String BUILD_NUMBER = "BUILD_NUMBER";
    
    final String LIC_PROD_VERSION = "LIC_PROD_VERSION";
    
     final String PRODUCT_LABEL_PROP = "PRODUCT_LABEL";
     
    // Used as default folder values in properties page
	final String PROG = "applications";
	/**
	 * Several defaults share a value: PROP and DOC are "properties", JAR, DIST and VENDORSDIR are
	 * "jar", DBDIST and EDITEST are "dist", DB and DBINIT are "dbinit"; each is its own constant,
	 * so changing one leaves the rest untouched.
	 */
	final String PROP = "properties";
	final String LOG = "logs";
	final String JAR = "jar";
	/**
	 * Nested under the PROP value with a forward slash, as BPDEFS is under DB; neither uses
	 * File.separator.
	 */
	final String SVC = "properties/services";
	final String DOC = "properties";
	final String DBDIST = "dist";
	final String EDITEST = "dist";
	
	final String DIST = "jar";
	final String BPDEFS = "dbinit/bpdefs";
	
	final String DB = "dbinit";
	final String DBINIT = "dbinit";
	
	final String VENDORSDIR = "jar";   
    final String DOMAIN = "woodstock";
   
    /**
     * Same values as NOAPP_DIR and JBOSS_DIR above, held in distinct constants.
     */
    final String NOAPP = "noapp";
    final String JBOSS = "jboss";


    final String DEPLOY = "deploy";

    final String ORA_JDBC_DEFAULT = "oracle.jdbc.OracleDriver";
    final String SYB_JDBC_DEFAULT = "com.sybase.jdbc2.jdbc.SybDriver";


    // Flags and types for third party libraries, jars, db jars, resources and properties
    final String THIRD_PARTY_LIB_FLAG = "-l";
    /**
     * Each flag pairs with the TYPE of the same name, e.g. THIRD_PARTY_DBJAR_FLAG "-d" with
     * THIRD_PARTY_DBJAR_TYPE "dbjar"; the jar type value is plural "jars", equal to JARS_DIR.
     */
    final String THIRD_PARTY_JAR_FLAG = "-j";
    final String THIRD_PARTY_DBJAR_FLAG = "-d";
    final String THIRD_PARTY_RESOURCE_FLAG = "-r";
    final String THIRD_PARTY_PROPERTY_FLAG = "-p";
    final String THIRD_PARTY_LIB_TYPE = "lib";
    final String THIRD_PARTY_JAR_TYPE = "jars";
    final String THIRD_PARTY_DBJAR_TYPE = "dbjar";
    final String THIRD_PARTY_RESOURCE_TYPE = "resource";
    final String THIRD_PARTY_PROPERTY_TYPE = "prop";

    // Vendor third party jar file ordering and deletion files
	final String THIRD_PARTY_JAR_ORDERING_FILE = "classpathorder";
	final String THIRD_PARTY_JAR_DELETE_FILE = "deletevendorjars";
	final String FILES_TO_REMOVE = "filesToRemove.txt";
	final String JARS_TO_DELETE = "jarstodelete.txt";
	
    //Name of the DCL file
    final String THIRD_PARTY_JVM_DCL_FILE = "DCL.xml";
    /**
     * "|" is a regular-expression metacharacter, so it must be quoted, e.g. with Pattern.quote,
     * before being passed to String.split.
     */
    final String THIRD_PARTY_JVM_DCL_TARGET_SEPARATOR="|";

	//Dynamic classpath ordering file names
    final String DCL_ORDERING_FILE_NOTIN = "dynamicclasspath.cfg";
    /**
     * Evaluates to "dynamicclasspath.cfg.in"; being built only from constants, it is itself a
     * compile-time constant.
     */
    final String DCL_ORDERING_FILE = DCL_ORDERING_FILE_NOTIN+".in";

    final String DCL_ORDERING_OPS_FILE =
        "OPSDynamicclasspath.cfg.in";
    final String DCL_ORDERING_APP_FILE =
        "APPDynamicclasspath.cfg.in";
    final String DCL_ORDERING_AGENT_FILE =
        "AGENTDynamicclasspath.cfg.in";
    final String DCL_ORDERING_ACTIVEMQ_FILE =
	        "ACTIVEMQDynamicclasspath.cfg.in";

    /**
     * Per-JVM file names are a JVM name plus this suffix: THIRD_PARTY_JVM_APP +
     * DCL_ORDERING_FILE_SUFFIX gives "APPDynamicclasspath.cfg.in", equal to DCL_ORDERING_APP_FILE,
     * and likewise for OPS, AGENT and ACTIVEMQ.
     */
    final String DCL_ORDERING_FILE_SUFFIX = "Dynamicclasspath.cfg.in";

    //JVM names
    final String THIRD_PARTY_JVM_ALL = "ALL";
    final String THIRD_PARTY_JVM_OPS = "OPS";
    final String THIRD_PARTY_JVM_APP = "APP";
    final String THIRD_PARTY_JVM_AGENT = "AGENT";
    final String THIRD_PARTY_JVM_ACTIVEMQ = "ACTIVEMQ";
    /**
     * ALL, DCL, EVERY and NOWHERE have no ordering file of their own among these constants.
     */
    final String THIRD_PARTY_JVM_DCL = "DCL";
    final String THIRD_PARTY_JVM_EVERY = "EVERY";
    final String THIRD_PARTY_JVM_NOWHERE = "NOWHERE";
    
    
    //User or Matrix Control
    //default platform core matrix file
    final String PLATFORM_CORE_MATRIX_FILE_DEFAULT = "/com/obbenor/woodstock/install/utils/matrix.properties";
    //platform core matrix file override
    final String PLATFORM_CORE_MATRIX_FILE_OVERRIDE = "com/obbenor/woodstock/install/utils/matrix.properties";
    //default service matrix file and override 
    final String MATRIX_FILE_DEFAULT = "/matrix.properties";
    /**
     * Service-level counterpart of the platform pair above: the default has a leading slash and
     * the override does not; with the slash, Class.getResource resolves a name from the classpath
     * root instead of relative to the class's package.
     */
    final String MATRIX_FILE_OVERRIDE = "matrix.properties";
    //property name must be defined in matrix file
    final String MATRIX_FILE_PROPERTY = "MATRIX_FILE";
    //property name may be defined in matrix file
    final String INSTALLATION_DEFAULT_PROPERTY = "INSTALLATION_DEFAULT";
    //property name may be defined in matrix file
    final String ASSET_PROTECTION_ITEM_PROPERTY = "ASSET_PROTECTION_ITEM";
    //property name may be defined in matrix file
    final String COMPONENT_INSTALLATION_ORDER_PROPERTY = "COMPONENT_INSTALLATION_ORDER";
    //property name may be defined in matrix file
    final String SANDBOX_DEPENDENCY_ITEM_PROPERTY = "SANDBOX_DEPENDENCY";
    //property name may be defined in matrix file
    final String ACCEPT_LICENSE_PROPERTY = "ACCEPT_LICENSE";
    
    final String OVERRIDE_JAR_NAME = "woodstock_override.jar";

}
