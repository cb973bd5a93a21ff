package driver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The installer's munger: writes a template (a ".in" file) out with every placeholder
 * <code>&amp;KEY;</code> replaced by the value of KEY in the configuration files (sandbox.cfg,
 * apservsetup, tuning.properties ...; a key of an earlier file wins, a missing file is skipped).
 * A placeholder whose key no file holds is left as it is.
 */
public class inpp
{
    private static final Pattern PLACEHOLDER = Pattern.compile("&([A-Za-z0-9_.]+);");

    private final Properties values = new Properties();

    /**
     * @param configFiles the configuration files (String paths), first one first
     */
    public inpp(Vector configFiles)
    {
        for (int i = configFiles.size() - 1; i >= 0; i--) {
            String name = (String) configFiles.elementAt(i);
            File f = new File(name);
            if (!f.isFile()) {
                continue;
            }
            Properties p = new Properties();
            InputStream in = null;
            try {
                in = new FileInputStream(f);
                p.load(in);
                values.putAll(p);
            } catch (IOException e) {
                System.out.println("inpp: cannot read " + name + ": " + e.getMessage());
            } finally {
                if (in != null) {
                    try { in.close(); } catch (IOException e) { }
                }
            }
        }
    }

    /**
     * Munges a template into the target, both in UTF-8.
     */
    public boolean mungeFile(String inFile, String outFile)
    {
        return mungeFile(inFile, outFile, "UTF-8", "UTF-8");
    }

    /**
     * Munges a template into the target, both in the given encoding.
     */
    public boolean mungeFile(String inFile, String outFile, String encoding)
    {
        return mungeFile(inFile, outFile, encoding, encoding);
    }

    /**
     * Munges a template read in one encoding into the target written in another.
     *
     * @return false when the template cannot be read or the target cannot be written
     */
    public boolean mungeFile(String inFile, String outFile, String inEncoding, String outEncoding)
    {
        BufferedReader in = null;
        Writer out = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(inFile), inEncoding));
            StringBuilder text = new StringBuilder();
            char[] buf = new char[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                text.append(buf, 0, n);
            }
            out = new OutputStreamWriter(new FileOutputStream(outFile), outEncoding);
            out.write(munge(text.toString()));
            out.close();
            return true;
        } catch (IOException e) {
            System.out.println("inpp: cannot munge " + inFile + " to " + outFile + ": " + e.getMessage());
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                System.out.println("inpp: cannot close " + outFile + ": " + e.getMessage());
            }
        }
    }

    private String munge(String text)
    {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = values.getProperty(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group(0)));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
