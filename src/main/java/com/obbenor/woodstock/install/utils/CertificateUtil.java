/*
 * Adds the installer's set of seven RSA key certificates to the CERTS_AND_PRI_KEY table when they
 * are missing. processCertificates first resolves one host address and name. It then builds a map
 * of certificate descriptions keyed by name, renames certain older rows out of the way, reads the
 * names left in the table and drops those from the map. Each remaining entry goes to
 * createCertificate, which asks ExtractCertDer whether the key is present and calls CreateCert
 * only when it is not. The host arrays and the extractTrustedTxt flag are instance state shared
 * across these steps, so setHostInfo has to run before buildCertList.
 */
package com.obbenor.woodstock.install.utils;

import com.obbenor.db.CreateCert;
import com.obbenor.db.ExtractCertDer;
import com.obbenor.woodstock.install.module_loader.ServiceInstallException;
import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class CertificateUtil
{
    /**
     * Each array has exactly one element once setHostInfo runs and is null before that;
     * buildCertList copies whatever reference is here into the ASISslCert entry.
     */
    private String[] hostNameList = null;
    private InetAddress[] hostIPList = null;
    /**
     * Set false when no B2BHttp row is renamed, then set true if the table holds no names
     * afterwards, so an empty table overrides the rename result.
     */
    private boolean extractTrustedTxt;
    
    /**
     * Deploy all certificates that don't already exist
     *
     */
    public void processCertificates(Properties sandboxCfgProps) throws ServiceInstallException 
    {
        System.out.println("\n PostServiceInstall.verifyCerts starting");
                
        // Both values are passed as read, possibly null, into every CertObject, where they become
        // the root passphrase and the directory used for tmp.txt.
        String passPhrase = sandboxCfgProps.getProperty("APSERVER_PASS");
        String installDir = sandboxCfgProps.getProperty("INSTALL_DIR");
        Connection conn = null;
        try 
        {
            conn = getConnection();
            setHostInfo(sandboxCfgProps);
            
            //** Formulate the list of certificates to be installed             
            HashMap<String, CertObject> certs = buildCertList(passPhrase, installDir);
            
            //** Query for certs that already exist
            renameOldCerts(conn); 
            // Renaming runs before this query, so a matching old row such as OpsKey becomes
            // OpsKey_ plus a twelve-digit timestamp. It then no longer matches its map key, and
            // that certificate is created again below.
            List certsIndB = queryForCerts(conn);      
            System.out.println("certsIndB:"+certsIndB);
            // An empty list comes either from an empty table or from a failed query, because
            // queryForCerts logs SQL errors and returns what it read so far.
            if (certsIndB.size() == 0)
            {
                extractTrustedTxt = true;
            }
            
            //** Check if certificate already exist in repository
            Iterator i = certsIndB.iterator();
            while(i.hasNext()) 
            {
                // Table names that are not among the seven keys are ignored; only an exact,
                // case-sensitive match removes an entry.
                String currentCertInDb = (String)i.next();
                if (certs.containsKey(currentCertInDb))
                {
                    // Remove it from the list of certificates that need to be installed
                    certs.remove(currentCertInDb);
                }            
            }  
            
            //** Install certificates which are missing
            System.out.println("TTT verifyCerts. Adding certs " + certs.keySet());
            if(certs != null && certs.size() > 0)
            {
                Iterator i1 = certs.keySet().iterator();
                while(i1.hasNext()) 
                {
                    // HashMap iteration order is unspecified, so the missing certificates may be
                    // created in any order.
                    CertObject certObject = certs.get(i1.next());
                    System.out.println("PostServiceInstall.verifyCerts: Add cert for: " + certObject.getSsKeyName());
                    createCertificate( certObject.isBAddToTrustedCertTable(), certObject.getSsKeyType(), 
                            certObject.getIKeySize(), certObject.getSsKeyName(), 
                            certObject.getSsRDN(), certObject.getISerial(), certObject.getRootPassPhrase(), 
                            certObject.getInstallDir(), certObject.getHostIPs(), certObject.getHostNames() );
                    
                }
            }
        }
        catch (ServiceInstallException ue) 
        {
            // A ServiceInstallException, such as a failed certificate creation or a connection
            // failure, is logged and rethrown unchanged.
            LogService.logException("PostServiceInstall.verifyCerts: Caught UpgradeException.", ue);
            System.out.println("PostServiceInstall.verifyCerts: Caught UpgradeException.");
            ue.printStackTrace(System.out);
            throw(ue);
        }
        catch (Exception e) 
        {
            // Any other exception, including an SQLException from renameOldCerts or an
            // UnknownHostException from setHostInfo, is logged and wrapped in a new
            // ServiceInstallException.
            LogService.logException("PostServiceInstall.verifyCerts: Caught Unknown Exception.", e);
            System.out.println("PostServiceInstall.verifyCerts: Caught Unknown Exception.");
            e.printStackTrace(System.out);
            throw(new ServiceInstallException(e));
        }
        finally 
        {
            // Runs on every exit path, including a failure partway through the creation loop.
            Conn.freeConnection(conn);
        }
        System.out.println("\n PostServiceInstall.verifyCerts() finish");
    }

    private void setHostInfo(Properties sandboxCfgProps) throws UnknownHostException
    {
        InetAddress inetAddress=null;
        
        // When HOST_NAME is set it is resolved by name, which can throw UnknownHostException;
        // otherwise the local host is used.
        if (sandboxCfgProps.getProperty("HOST_NAME")!=null)
            inetAddress= InetAddress.getByName(sandboxCfgProps.getProperty("HOST_NAME"));
        else
            inetAddress=InetAddress.getLocalHost();
        
        hostIPList=new InetAddress[1];
        hostIPList[0]=inetAddress;
        
        // getCanonicalHostName does a reverse lookup and returns the textual IP address when no
        // fully qualified name can be found.
        String hostName=inetAddress.getCanonicalHostName();       
        hostNameList=new String[1];
        hostNameList[0]=hostName;        
    }
    
    private Connection getConnection() 
                        throws ServiceInstallException 
    {
        Connection conn = null;
        try 
        {
            // Any failure here becomes a ServiceInstallException, which processCertificates
            // rethrows without wrapping again.
            conn = Conn.getConnection();
        }
        catch ( Exception e )
        {
            LogService.logException("PostServiceInstall.getConnection(): Could not get a valid database connection.", e);
            throw new ServiceInstallException(e);
        }

        return conn;
    }

    /**
     * Reads every NAME in CERTS_AND_PRI_KEY, renamed rows included. An SQLException is logged
     * rather than thrown, so the caller gets the rows read before the error, or an empty list.
     */
    private static List queryForCerts(Connection conn) 
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<String> list = new ArrayList<String>();
                        
        String sqlstmt = "select NAME from CERTS_AND_PRI_KEY";            
        try 
        {
            stmt = conn.prepareStatement(sqlstmt);
            rs = stmt.executeQuery();
            while (rs.next()) 
            {
                list.add(rs.getString(1));
            }
        }
        catch (SQLException sqle) 
        {
            LogService.out.logException(sqle);
        }
        finally 
        {
            // A failure while closing is only logged, and the list is still returned.
            try 
            {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch (SQLException sqle)
            {
                LogService.out.logException(sqle);
            }
        }
        return list;
    } // end queryForCerts

    
    private void createCertificate( boolean bAddToTrustedCertTable, String ssKeyType, int iKeySize, 
            String ssKeyName, String ssRDN, int iSerial, String rootPassPhrase, String installDir, 
            InetAddress[] hostIPs, String[] hostNames ) 
            throws ServiceInstallException {
            
            // installDir is joined to tmp.txt with no separator added, so it has to end in one for
            // the file to sit inside that directory.
            String[] args = {"-keyName", ssKeyName, "-p", rootPassPhrase, "-f", installDir + "tmp.txt"};
            
            // A nonzero result from certPresent leads to creation; zero means the key is reported
            // present and nothing is done.
            if( ExtractCertDer.certPresent(args) != 0 ) {
                System.out.println( "Creating " +ssKeyName+" certificate");
                if (hostNames!=null) {
                    System.out.println("hostnames "+hostNames[0]);
                }                
                // Only the ASISslCert entry carries host addresses and names; every other entry
                // passes null for both.
                boolean certCreated = CreateCert.createCertificate( bAddToTrustedCertTable,
                        ssKeyType,
                        iKeySize,
                        ssKeyName,
                        ssRDN,
                        iSerial,
                        rootPassPhrase,
                        hostIPs,
                        hostNames);

                if (IInstallG.DEBUG)
                    System.out.println( "CreateCert.createCertificate(" +ssKeyName+") returned: " + certCreated );
                // A false result ends processCertificates at this certificate, so entries not yet
                // reached in the map are not attempted.
                if (!certCreated) {
                    throw new ServiceInstallException(
                            "InstallSI.createCertificate()->"
                                            + "Failed to create certificate for: " + ssKeyName
                                            );
                }

            } else
              System.out.println( ssKeyName+" certificate already present." );
            
    } // end of createCertificate

    /**
     * Only the B2BHttp row count is used; the other counts are printed by renameOldCert and
     * discarded.
     */
    private void renameOldCerts(Connection conn) 
        throws SQLException {
            renameOldCert( conn, "OpsKey" );
            renameOldCert( conn, "OpsDrv" );
            renameOldCert( conn, "UIKey" );
            int j = renameOldCert( conn, "B2BHttp" );
            if( j == 0 ) // no B2B cert was renamed, so the trusted text need not be extracted.
              extractTrustedTxt=false;
            renameOldCert( conn, "DefDBCrypt" );
            renameOldCert( conn, "ASISslCert" );
            renameOldCert( conn, "doccrypto2");

    }

    /**
     * Renames rows whose name equals certName and whose issuer serial is one of '1' to '9', or one
     * of '11' to '17' with both normalized RDN columns null. The new name appends an underscore
     * and the current time to the minute. The second range matches the serials buildCertList
     * assigns. It returns the executeUpdate row count, which is zero when nothing matches.
     */
    private int renameOldCert(Connection conn, String certName) 
            throws SQLException 
    {
            int ret = 0;
            Statement stmt = null;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
            String time = formatter.format(new java.util.Date());
            try 
            {
                stmt = conn.createStatement();
                ret = stmt.executeUpdate("UPDATE CERTS_AND_PRI_KEY SET NAME='" + certName + "_" + time + "' WHERE NAME='" + certName + "' and (CERT_ISSUER_SERIAL IN ('1', '2', '3', '4', '5', '6', '7', '8', '9') or (CERT_ISSUER_SERIAL IN ('11','12','13','14','15','16','17') and NORM_ISSUER_RDN is NULL and NORM_SUBJ_RDN is NULL))");
            }
            finally 
            {
                try 
                {
                    if (stmt != null)
                    {
                            stmt.close();
                    }
                }
                catch (SQLException sqle) 
                {
                        // A close failure is rethrown, so it reaches processCertificates and is
                        // wrapped there.
                        throw sqle;
                }
            }
            System.out.println( "Rename old cert:" +certName+" rows updated:"+ret);
            return ret;
    }
    
    /**
     * Each map key equals its entry's ssKeyName, so names read from the table match directly. All
     * seven entries use 2048-bit RSA keys, are not added to the trusted table, and take serials 11
     * through 17.
     */
    private HashMap<String, CertObject> buildCertList(String passPhrase, String installDir )  
    {
        HashMap<String, CertObject> map = new HashMap<String, CertObject>();
        
        // bAddToTrustedCertTable, ssKeyType, iKeySize, ssKeyName            ssRDN, iSerial
        // boolean,                String,    int,        String,               String, int,
        map.put("OpsKey",    new CertObject(false, "RSA", 2048, "OpsKey",    "Ops",      11, passPhrase, installDir));
        map.put("OpsDrv",    new CertObject(false, "RSA", 2048, "OpsDrv",    "OpsDrv",   12, passPhrase, installDir));
        map.put("UIKey",     new CertObject(false, "RSA", 2048, "UIKey",     "UI",       13, passPhrase, installDir));
        map.put("B2BHttp",   new CertObject(false, "RSA", 2048, "B2BHttp",   "B2B",      14, passPhrase, installDir));
        map.put("DefDBCrypt",new CertObject(false, "RSA", 2048, "DefDBCrypt","DefDBCrypt",15, passPhrase, installDir));
        map.put("ASISslCert",new CertObject(false, "RSA", 2048, "ASISslCert","ASI",        16, passPhrase, installDir, hostIPList, hostNameList));
        map.put("doccrypto2",new CertObject(false, "RSA", 2048, "doccrypto2","doccrypto2",   17,passPhrase,installDir));
        
        return map;
    }
    
    /**
     * Holds the arguments for one createCertificate call. As a non-static inner class, each
     * instance is tied to the CertificateUtil that built it.
     */
    protected class CertObject
    {
        public boolean bAddToTrustedCertTable;
        public String ssKeyType;
        public int iKeySize;
        public String ssKeyName;
        public String ssRDN;
        public int iSerial;
        public String rootPassPhrase;
        public String installDir;
        public InetAddress[] hostIPs= null;
        public String[] hostNames= null;
        
        public CertObject( boolean bAddToTrustedCertTable, String ssKeyType, int iKeySize, String ssKeyName,
            String ssRDN, int iSerial, String rootPassPhrase, String installDir )
        {
            this.bAddToTrustedCertTable = bAddToTrustedCertTable;
            this.ssKeyType = ssKeyType;
            this.iKeySize = iKeySize;
            this.ssKeyName = ssKeyName;
            this.ssRDN = ssRDN;
            this.iSerial = iSerial;
            this.rootPassPhrase = rootPassPhrase;
            this.installDir = installDir;
        }
        
        /**
         * Runs the eight-argument constructor first and then sets the host arrays, which otherwise
         * stay null.
         */
        public CertObject( boolean bAddToTrustedCertTable, String ssKeyType, int iKeySize, String ssKeyName,
                String ssRDN, int iSerial, String rootPassPhrase, String installDir, 
                InetAddress[] hostIPs, String[] hostNames)
        {
            this( bAddToTrustedCertTable,  ssKeyType, iKeySize, ssKeyName,
                 ssRDN,  iSerial, rootPassPhrase, installDir );
            this.hostIPs = hostIPs;
            this.hostNames = hostNames;
        }
    
        public boolean isBAddToTrustedCertTable()
        {
            return bAddToTrustedCertTable;
        }
    
        public void setBAddToTrustedCertTable(boolean addToTrustedCertTable)
        {
            bAddToTrustedCertTable = addToTrustedCertTable;
        }

        public String getSsKeyType()
        {
            return ssKeyType;
        }

        public void setSsKeyType(String ssKeyType)
        {
            this.ssKeyType = ssKeyType;
        }

        public int getIKeySize()
        {
            return iKeySize;
        }

        public void setIKeySize(int keySize)
        {
            iKeySize = keySize;
        }

        public String getSsKeyName()
        {
            return ssKeyName;
        }

        public void setSsKeyName(String ssKeyName)
        {
            this.ssKeyName = ssKeyName;
        }

        public String getSsRDN()
        {
            return ssRDN;
        }

        public void setSsRDN(String ssRDN)
        {
            this.ssRDN = ssRDN;
        }

        public int getISerial()
        {
            return iSerial;
        }

        public void setISerial(int serial)
        {
            iSerial = serial;
        }

        public String getRootPassPhrase()
        {
            return rootPassPhrase;
        }

        public void setRootPassPhrase(String rootPassPhrase)
        {
            this.rootPassPhrase = rootPassPhrase;
        }

        public String getInstallDir()
        {
            return installDir;
        }

        public void setInstallDir(String installDir)
        {
            this.installDir = installDir;
        }

        public InetAddress[] getHostIPs()
        {
            return hostIPs;
        }

        public void setHostIPs(InetAddress[] hostIPs)
        {
            this.hostIPs = hostIPs;
        }

        public String[] getHostNames()
        {
            return hostNames;
        }

        public void setHostNames(String[] hostNames)
        {
            this.hostNames = hostNames;
        }
    }
}
