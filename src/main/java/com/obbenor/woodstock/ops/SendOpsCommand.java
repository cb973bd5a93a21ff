/*
 * Sends one command to the OPS server over HTTP from the command line. main parses the flags,
 * waits for opsserver.txt in the install directory and hands everything to the file-based
 * sendCommand. That method prepares the passphrase and the OpsDrv private key, reads the server
 * URL from the file's first line and calls the URL-based sendCommand. The URL-based method builds
 * the query from the environment name and properties, signs the command, a timestamp and the query
 * unless the command is sendrootpass, then fetches the URL and prints the response. exit_flag
 * chooses between calling CommonUtil.exitForJVMBug and throwing exceptions or returning the body
 * to an embedding caller.
 */
package com.obbenor.woodstock.ops;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.URL;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URLEncoder;
import java.security.UnrecoverableKeyException;
import java.util.Enumeration;
import java.util.Hashtable;

public class SendOpsCommand {

    public static void main(String[] args) throws Exception {

        if (args.length < 1) {
            System.out.println ("Usage:\n"
                                + "\tSendOpsCommand -cCOMMAND [ -nENV_NAME | -gui | -quiet | -doNotExit | { -pID=VALUE,-pID=VALUE,... } ]\n");
            CommonUtil.exitForJVMBug(1);
        }

        // good records whether any -c argument was seen; without one the usage text is shown
        // again.
        boolean        good    = false;
        boolean        exit_flag = true;
        Hashtable      props   = new Hashtable();
        String         command = null;
        String         env     = null;
        boolean        gui     = false;
        boolean        quiet   = false;

        // Flags are matched by prefix, so a later -c or -n overrides an earlier one and unknown
        // arguments are ignored.
        for (int i = 0 ; i < args.length ; i++) {

            if (args[i].startsWith("-c")) {
                good = true;
                command = args[i].substring( args[i].indexOf("-c") + 2 );
            }
            else if (args[i].startsWith("-n")) {
                env = args[i].substring( args[i].indexOf("-n") + 2 );
            }
            else if (args[i].startsWith("-gui")) {
                gui = true;
            }
            else if (args[i].startsWith("-quiet")) {
                quiet = true;
            }
            else if (args[i].startsWith("-doNotExit")) {
                exit_flag = false;
            }
            else if (args[i].startsWith("-p")) {
                // For example, "-ptimeout=30" stores key "timeout" with value "30". The value is
                // everything after the first '=', so "-pa=b=c" stores key "a" with value "b=c".
                String pr = args[i].substring( args[i].indexOf("-p") + 2 );
                String v  = pr.substring( pr.indexOf("=") + 1 );
                pr = pr.substring( 0, pr.indexOf("=") );
                props.put( pr, v );
            }
        }

        if (!good) {
            System.out.println ("Usage:\n"
                                + "\tSendOpsCommand -cCOMMAND [ -nENV_NAME | -gui | -quiet | -doNotExit | { -pID=VALUE,-pID=VALUE,... } ]\n");
            // With -doNotExit the usage problem is thrown as an Exception rather than passed to
            // exitForJVMBug, so a caller in the same JVM can handle it.
            if (!exit_flag) {
                throw new Exception( "Usage:\n"
                                + "\tSendOpsCommand -cCOMMAND [ -nENV_NAME | -gui | -quiet | -doNotExit | { -pID=VALUE,-pID=VALUE,... } ]\n");
            } else
                CommonUtil.exitForJVMBug(1);
        }

        // The ops file is looked for under the install_dir property of the "noapp" properties, not
        // in the current directory.
        String installDirectory = Manager.getProperties("noapp").getProperty("install_dir");
        String opsFileName = installDirectory + File.separator + "opsserver.txt";

        // wait up to 30 seconds for the ops server file to appear
        File f = new File (opsFileName);
        int ct = 0;
        while( !f.exists() && ct < 30) {
            ct++;
            try {
                Thread.sleep(1000);
            }catch(InterruptedException ie) {
                // An interrupt is only logged; the loop keeps counting toward its 30 tries.
                LogService.logException("OPS", "OPS", "ERR_NO_MSG_EXCEP", ie);
            }
        }

        if( !f.exists() ) {
            System.out.println("could not read opsserver.txt, please run utility from root of env.");
            if (!exit_flag) {
                throw new Exception( "could not read opsserver.txt, please run utility from root of env.");
            } else
            CommonUtil.exitForJVMBug(1);
        }
        sendCommand(command ,  env , gui, props, exit_flag, opsFileName, quiet);
    }

    /**
     * The passphrase and the OpsDrv key are prepared before the file is read. Only the file's
     * first line is used, and a line without a trailing slash gets one, so the command becomes the
     * last path segment.
     */
    public static String sendCommand(String command , String env , boolean gui, Hashtable props, boolean exit_flag, String opsfile, boolean quiet) throws Exception {

        CommonUtil.ensurePassphraseSet(gui);
        PrivateKeyInfo.getInstanceByName(null, "OpsDrv");

        BufferedReader in = new BufferedReader(new FileReader(opsfile));
        String opsurl = in.readLine();
        in.close();

        if (opsurl != null && !opsurl.endsWith("/"))
            opsurl += "/";

        return sendCommand(opsurl, command, env, gui, props, exit_flag, quiet);
    }

    public static String sendCommand(String opsurl, String command, String env, boolean gui, Hashtable props, boolean exit_flag, boolean quiet) throws Exception {

        StringBuffer opts = new StringBuffer();

        // opts becomes "?name=ENV" when env is given, "?" when only properties are given, and
        // stays empty otherwise.
        if( env != null ) {
            opts.append( "?name=" );
            opts.append( URLEncoder.encode(env) );
        } else if( props.size() > 0 )
            opts.append("?");

        Enumeration en = props.keys();
        String pr = null;
        String v  = null;

        // '&' is added only after "?name=...", whose length is above 1; after a bare '?' the first
        // property follows directly. For example, env "dev" with props {a=1} gives
        // "?name=dev&a=1", and no env gives "?a=1". Properties come out in Hashtable key order,
        // not insertion order.
        if( opts.length() > 1 && en.hasMoreElements() )
            opts.append("&");

        while( en.hasMoreElements() ) {
            pr = (String)en.nextElement();
            v  = (String)props.get( pr );

            opts.append( URLEncoder.encode(pr) );
            opts.append( "=" );
            opts.append( URLEncoder.encode(v) );

            if( en.hasMoreElements() )
                opts.append("&");
        }

        URL opscmd = null;
        String apsig;

        // if root password is being sent, do not append a signature
        if (command.equalsIgnoreCase("sendrootpass")) {
            apsig  = "";
        } else {
            // seckey is the command plus the current millis; the signed text is seckey followed
            // by the query (opts), so the parameters cannot be changed without the key.
            String secKey = command + ":" + String.valueOf(System.currentTimeMillis());
    
            byte[] sig = null;
            
            try {
                 sig  = CommonUtil.createSignature(secKey + opts.toString());
            } catch(UnrecoverableKeyException e) {
                // With exit_flag false the key error is rethrown with its message; otherwise it is
                // printed and exitForJVMBug(1) is called.
                if (!exit_flag) {
                    throw new Exception(e.getMessage());
                }
                System.out.println(e.getMessage());
                CommonUtil.exitForJVMBug(1);
            }
    
            // base64 output length, padded to a multiple of 4
            int lz = sig.length;
            // For example, a 128-byte signature gives 128 + 42 = 170, rounded up to 172, the
            // length of its padded base64 text.
            lz = lz + lz / 3;
            while (lz % 4 != 0) {
                lz++;
            }
            byte[] out = new byte[lz];
            CommonUtil.base64EncodeLine(sig, out, sig.length);
            String base64sig = new String(out);
    
            // The signature parameters join an existing query with '&', or open one with '?' when
            // opts is empty. A bare '?' never reaches here, because it is set only when properties
            // follow it.
            if( opts.length() > 1 )
                apsig  = "&sig=" + URLEncoder.encode(base64sig) + "&seckey=" + URLEncoder.encode(secKey);
            else
                apsig  = "?sig=" + URLEncoder.encode(base64sig) + "&seckey=" + URLEncoder.encode(secKey);
            
        }

        // The final URL is the base URL, the command, the query and then the signature parameters,
        // for example "status?name=dev&sig=...&seckey=status:<millis>" after the base.
        String ufetch = opsurl + command + opts.toString() + apsig;
        if( ufetch != null && LogService.out.debug )
            LogService.logDebug( "OPS", "OPS", "DEB_URL_fetch", new Object[] {""+ufetch} );

        opscmd = URL.fetch( ufetch , 0 );
        // The response is printed only when both the fetch result and its body exist and quiet is
        // off.
        if( opscmd != null && opscmd.resp_body != null ) {
            if( LogService.out.debug )
                LogService.logDebug( "OPS", "OPS", "DEB_SendOpsCommand", new Object[] {""+opscmd.resp_body} );
            if (!quiet) System.out.println("[SendOpsCommand], result of URL.fetch is " + opscmd.resp_body);
            if (!quiet) System.out.println("[SendOpsComand], all done exiting");
        }
        
        // When exit_flag is set, exitForJVMBug is called right after the fetch, so callers that
        // need the body pass exit_flag false.
        if (exit_flag){
        	CommonUtil.exitForJVMBug();
        }
        
        // Returns the response body, or null when the fetch gave no result.
        return opscmd != null ? opscmd.resp_body : null;
    }

}
