/*
 * Implements the installer's ICallable interface by passing most calls straight to static methods
 * of the database-checksum, password, passphrase and template-deployment classes and returning
 * their results unchanged. The class keeps no fields. The one call that builds an object is
 * deployCertificates, which makes a new CertificateUtil each time and lets any
 * ServiceInstallException from it reach the caller.
 */
package com.obbenor.woodstock.install.utils;

import com.obbenor.refactor.db.TemplateDeploymentTool;
import com.obbenor.security.kcapi.ValidateSystemPassphrase;
import com.obbenor.security.opsutilities.DBPasswords;
import com.obbenor.security.opsutilities.WPasswords;
import com.obbenor.security.util.SecurityUtil;
import com.obbenor.woodstock.install.interfaces.ICallable;
import com.obbenor.woodstock.install.module_loader.InitDBChecksum;
import com.obbenor.woodstock.install.module_loader.ServiceInstallException;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * BaseCallableImpl delegates installer calls to the database, checksum,
 * password and certificate utilities.
 */
public class BaseCallableImpl implements ICallable
{
     public void addWorkflow( String[] args )
    {
    } 
    
    public int TemplateDeploymentTool( String[] args ) {
        // Inside this method the name TemplateDeploymentTool followed by a dot resolves to the
        // imported class, not to this method, so the call goes to that class's static work method
        // and its int result is returned as is.
        return TemplateDeploymentTool.work( args );
    }
    
    public int TemplateDeployer( String[] args ) {
      return -1;
    }

    public int ServiceDefinition( String[] args ) {
      return -1;
    }
    
    public int SIIXMLTool( String[] args ) {
      return -1;
    }

    /**
     * Calls com.obbenor.woodstock.install.module_loader.InitDBChecksum
     */
    public int InitDBChecksum(String sicfgFile, boolean refreshService) 
    {
        return InitDBChecksum.createDBChecksum(sicfgFile,refreshService);
    }
    
    /**
     * Calls com.obbenor.woodstock.install.module_loader.InitDBChecksum with a re-initialization flag.
     */
    public int InitDBChecksum(String sicfgFile, boolean refreshService, 
            boolean noDB, boolean reinitDB, boolean noChecksumVersion) 
    {
        // The five arguments are handed on in the same order, and the exit value from
        // createDBChecksum is the method's result.
        int exitValue = InitDBChecksum.createDBChecksum(sicfgFile,refreshService, 
                noDB, reinitDB, noChecksumVersion);                
        return exitValue;      
    }
    
    public int FixDBChecksum(boolean checkCSVersion) {
    	return InitDBChecksum.fixDBChecksum(checkCSVersion);
    }
    
    public int FixMissingDBChecksum(boolean checkExists, boolean noCSVersionColumn) {
        return InitDBChecksum.fixMissingDBChecksum(checkExists, noCSVersionColumn);
    }
    
    public void setIgnoreChecksum(boolean _ignoreChecksum) {
    	// The flag is set through a static call, so this instance does not hold it and it applies
    	// to InitDBChecksum as a whole.
    	InitDBChecksum.setIgnoreChecksum(_ignoreChecksum);
    }
    
    public int MakeDb( String[] args ) {
      return -1;
    }

    //* DBPasswords
    public String encrypt( String pass ) {
      // encrypt and decrypt go through DBPasswords, while obscure and unobscure below go through
      // WPasswords, so a value has to be reversed by the same pair that produced it.
      return DBPasswords.encrypt( pass );
    }


    //* DBPasswords
    public String decrypt( String pass ) {
      return DBPasswords.decrypt( pass );
    }
    
    /**
	 * Decrypts the password using the default handler.
	 */
    public String defaultHandlerDecrypt( String pass ) {
      return DBPasswords.defaultHandlerDecrypt( pass );
    }
    
    //* WPasswords
    public String obscure( String pass ) {
      return WPasswords.encrypt( pass );
    }

    //* WPasswords
    public String unobscure( String pass )
                             throws UnsupportedEncodingException {
      return WPasswords.decrypt( pass );
    }
    
    //* SecurityUtil
    public void setPassphrase( byte[] b ) {
      // The passphrase bytes go to SecurityUtil through a static call, and this object keeps
      // nothing of them.
      SecurityUtil.setPassphrase( b );
    }
    
    //* ValidateSystemPassphrase
    public boolean validateSystemPassphrase(String ssVersion) {
    	return ValidateSystemPassphrase.validateSystemPassphrase(ssVersion);
    }
    
     /**
     * Deploy all certificates that are missing
     *
     */
    public void deployCertificates(Properties sandboxCfgProps) throws ServiceInstallException 
    {
        // A new CertificateUtil per call means its host lists and flag start unset each time
        // rather than carrying over from an earlier deployment.
        CertificateUtil ssi = new CertificateUtil();
        ssi.processCertificates(sandboxCfgProps);
    }
    
    
}
