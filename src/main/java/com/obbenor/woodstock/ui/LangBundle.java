/*
 * Keeps one shared static registry of language bundles, keyed by language code, plus "Login_" plus
 * code for login bundles. addBundle builds each entry from Global.properties followed by the
 * sorted .properties files of the language directory, layering each later file onto the first
 * bundle through add. refreshBundles re-reads those same files and adds them onto each registered
 * bundle. A bundle can also be read from XML in a Language/ELE/NAME/VALUE layout, and toXMLString
 * writes that same layout back. Lookups by code are direct, while lookups by long name scan every
 * entry.
 */
package com.obbenor.woodstock.ui;

import com.obbenor.refactor.ui.FileFilter;
import com.obbenor.woodstock.util.Util;
import com.obbenor.woodstock.util.xml.XMLFeature;
import com.obbenor.woodstock.util.xml.XMLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * LangBundle class keeps a table of bundles, one for each language code.
 * Each bundle stored in this class object references a Global.properties and/or
 * the properties files of the language directory.
 */
public class LangBundle extends Bundle {
  /**
   * Maps a key (a language code, or "Login_" plus code) to its bundle; adding under an existing
   * key replaces the earlier bundle.
   */
  private static Hashtable allBundles = null;
  private String longname = "";
  private String code = "";
  /**
   * File paths are built from this prefix by plain concatenation, so it must end in a separator.
   */
  public String baseDirectory = "";
  
  static {
    allBundles = new Hashtable();
  }

  /**
   * Returns null rather than an empty array when nothing is registered. Login bundles are included
   * under their "Login_" long names.
   */
  public static String[] getLongnames() {
    int size = allBundles.size();
    if (size == 0)
      return null;
    String[] n = new String[size];
    int i = 0;
    for (java.util.Enumeration e = allBundles.elements(); e.hasMoreElements();) {
      LangBundle b = (LangBundle) e.nextElement();
      n[i++] = b.longname;
    }
    Util.bubblesort(n, false);
    return n;
  }

  public static Enumeration getKeys() {
    return allBundles.keys();
  }

  public static Enumeration allBundles() {
    return allBundles.elements();
  }
  
  public static void refreshBundles() {
	  for(Enumeration e = allBundles.elements();e.hasMoreElements();) {
		  LangBundle b = (LangBundle) e.nextElement();
		  b.refresh();
	  }
  }

  public static LangBundle getBundle(String lang) {
    return (LangBundle) allBundles.get(lang);
  }

  public static LangBundle getBundleByLongname(String longname) {
    if (longname == null)
      return null;
    // This is a linear scan; if two bundles share a long name, the one the Hashtable enumerates
    // first wins.
    for (java.util.Enumeration e = allBundles.elements(); e.hasMoreElements();) {
      LangBundle b = (LangBundle) e.nextElement();
      if (b.longname.equals(longname))
        return b;
    }
    return null;
  }

  public static String getCodeForName(String longname) {
    if (longname == null)
      return null;
    LangBundle b = LangBundle.getBundleByLongname(longname);
    if (b == null)
      return null;
    return b.code;
  }

  public static String getNameForCode(String code) {
    if (code == null)
      return null;
    // Code lookup is direct; a "Login_" key returns the login bundle's prefixed long name.
    LangBundle b = (LangBundle) allBundles.get(code);
    if (b == null)
      return null;
    return b.longname;
  }

  public static void addBundle(String longname, String code, String baseDir) {
    // get the language files from the given directory... filter by "properties"
	Vector v = new Vector();
    // Global.properties comes first, so its bundle is the base and the directory files are added
    // onto it. For example, baseDir "/lang/" and code "en" give "/lang/Global.properties" and then
    // files under "/lang/en/".
    if(baseDir != null) {
    	v.addElement(baseDir + "Global.properties");
    }
    String langList[] = null;
    String dirExists = null;
    try {
    	if(baseDir != null) {
	      File f = new File(baseDir + code);
	      dirExists = Util.ensureCorrectDirectoryPath(baseDir + code);
	      // When the language directory is missing, an empty bundle is registered under the code
	      // so lookups by code still succeed. The null Node makes the constructor skip parsing,
	      // and Global.properties is not loaded in that case.
	      if(dirExists == null) {
	    	// no directory found! just exit with an empty LangBundle definition
	      	LangBundle empty = new LangBundle((Node) null);
	      	empty.longname = longname;
	      	empty.code = code;
	      	empty.baseDirectory = baseDir;
	      	LangBundle.allBundles.put(code, empty);
	      	return;
	      }	      
	      // Only names matching the "properties" filter are listed, and they are sorted so the add
	      // order is the same on every run.
	      langList = f.list(new FileFilter("properties"));
	      Util.bubblesort(langList, false);
    	}
    }
    catch (Exception e) {
    	// A listing failure is logged unless the code is the client application language; either
    	// way the method continues with the paths already gathered.
    	if(code.equalsIgnoreCase(LangUtils.CLIENT_APPLICATION_LANGUAGE) == false) {
    	  BaseUIGlobals.out.log("Can't FIND Files for language: " + code);
    	}
    }

  try {
      for (int i=0; langList != null && i < langList.length; i++) {
        v.addElement(Util.ensureDirectoryPath(baseDir + code) + langList[i]);
      }
    }
    catch (IOException ex) {
      BaseUIGlobals.out.logException("[LangBundle]",ex);
    }
    // The first usable path creates the bundle, and each later one is added onto it; null or empty
    // paths are skipped. A null baseDir leaves no paths, so nothing is registered.
    int cnt = v.size();
    LangBundle bundle = null;
    for (int i = 0; i < cnt; i++) {
      String fn = (String) v.elementAt(i);
      if (fn != null && fn.length() > 0) {
        if (bundle == null)
          bundle = new LangBundle(fn);
        else
          bundle.add(new LangBundle(fn));
      }
    }
    if (bundle != null) {
      LangBundle.allBundles.put(code, bundle);
      bundle.longname = longname;
      bundle.code = code;
      bundle.baseDirectory = baseDir;
    }
  }

  /**
   * Builds a bundle from the given list of file names.
   */
  public static void addBundle(String longname, String code, String baseDir,
    Vector v) {
    // This builds the same way as above but from paths the caller supplies. Null entries are
    // skipped but empty strings are not, and no directory is checked.
    int cnt = v.size();
    LangBundle bundle = null;
    for (int i = 0; i < cnt; i++) {
      String fn = (String) v.elementAt(i);
      if (fn != null) {
        if (bundle == null)
          bundle = new LangBundle(fn);
        else
          bundle.add(new LangBundle(fn));
      }
    }
    if (bundle != null) {
      LangBundle.allBundles.put(code, bundle);
      bundle.longname = longname;
      bundle.code = code;
      bundle.baseDirectory = baseDir;
    }
  }

  public static void addLoginBundle(String longname, String code, String baseDir) {
    // get the Login file from the given directory
    String fn = null;
    String bPath = null;
    try {
        // The path is built before the directory check. If the directory is missing, the method
        // returns without registering or logging anything.
        fn = Util.ensureDirectoryPath(baseDir + code) + "Login_" + 
        code + ".properties";
        bPath = Util.ensureCorrectDirectoryPath(baseDir + code);
        if(bPath == null) {
        	return;
        }
      LangBundle bundle = new LangBundle(fn);
      if (bundle != null) {
        // Login bundles sit in the same table under "Login_" plus code, and their long name gets
        // the same prefix, which refresh uses to tell them apart.
        LangBundle.allBundles.put("Login_" + code, bundle);
        bundle.longname = "Login_" + longname;
        bundle.code = code;
        bundle.baseDirectory = baseDir;
      }
    }
    catch (IOException ex) {
      BaseUIGlobals.out.logException("[LangBundle]",ex);
    }
  }

  /**
   * Returns a printable dump of all language bundles.
   */
  public static String dump() {
    Enumeration e = allBundles.elements();
    StringBuffer s = new StringBuffer();
    // Only an ASI node gets the per-bundle listing; any other node gets a one-line notice.
    if (ASIUIGlobals.isASINode()) {
      while (e.hasMoreElements()) {
        LangBundle lb = (LangBundle) e.nextElement();
        s.append("-----------------------------\n");
        s.append("Language: ");
        s.append(lb.longname);
        s.append(" Code: ");
        s.append(lb.code);
        s.append("\n");
        s.append(lb);
        s.append("-----------------------------\n");
      }
    }
    else
      s.append("none asi node, no ui display for langbundle\n");
    return s.toString();

  }

  public LangBundle(String filename) {
    super(filename);
  }

  public LangBundle(InputStream xmlData, String parserName, Vector xmlFeatures) {
    Document d = XMLUtil.getDocument(xmlData, parserName, xmlFeatures);
    // A document that fails to parse or has no Language element leaves the bundle empty instead of
    // throwing.
    if (d == null)
      return;
    Node n = locateParent(d.getDocumentElement());
    if (n == null)
      return;
    parseXML(n);
  }

  public LangBundle(Node node) {
    Node n = locateParent(node);
    if (n == null)
      return;
    parseXML(n);
  }

  /**
   * Checks the given node and its following siblings first, then its children, so it finds
   * Language whether it is the element passed in or a child of it.
   */
  private Node locateParent(Node node) {
    if (node == null)
      return null;
    for (Node n = node; n != null; n = n.getNextSibling()) {
      if (n.getNodeName().equals("Language"))
        return n;
    }
    for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeName().equals("Language"))
        return n;
    }
    return null;
  }

  /**
   * Only direct ELE element children are read; text, comments and other tags are ignored.
   */
  private void parseXML(Node node) {
    if (node == null)
      return;
    int type = 0;
    String tag = "";
    NodeList children = node.getChildNodes();
    if (children != null) {
      int len = children.getLength();
      for (int i = 0; i < len; i++) {
        Node child = children.item(i);
        type = child.getNodeType();
        switch (type) {
          case Node.ELEMENT_NODE: {
            tag = child.getNodeName();
            if (tag.equalsIgnoreCase("ELE")) {
              parseElement(child);
            }
            break;
          }
        }
      }
    }
  }

  private void parseElement(Node node) {
    NodeList children = node.getChildNodes();
    String name = null;
    String value = null;
    if (children != null) {
      int len = children.getLength();
      int type = 0;
      String tag = "";
      for (int i = 0; i < len; i++) {
        Node child = children.item(i);
        type = child.getNodeType();
        switch (type) {
          case Node.ELEMENT_NODE:
            tag = child.getNodeName();
            if (tag != null && tag.equalsIgnoreCase("NAME")) {
              // get the text value...
              NodeList kids = child.getChildNodes();
              // NAME takes only its first text child. VALUE below also accepts CDATA, which
              // matches what toXMLString writes.
              for (int j = 0; kids != null && j < kids.getLength()
                  && name == null; j++) {
                Node kidnode = kids.item(j);
                if (kidnode != null && kidnode.getNodeType() == Node.TEXT_NODE) {
                  name = kidnode.getNodeValue();
                }
              }
            }
            else if (tag != null && tag.equalsIgnoreCase("VALUE")) {
              // get the text value...
              NodeList kids = child.getChildNodes();
              for (int j = 0; j < kids.getLength() && value == null; j++) {
                Node kidnode = kids.item(j);
                if (kidnode.getNodeType() == Node.TEXT_NODE || kidnode.getNodeType() ==  Node.CDATA_SECTION_NODE) {
                  value = kidnode.getNodeValue();
                }
              }
            }
        }
      }
    }
    // An ELE that lacks either a name or a value adds nothing.
    if (name != null && value != null) {
      put(name, value);
    }
  }

  public void refresh() {
	  // Login bundles are recognized by the long-name prefix set in addLoginBundle and re-read
	  // only their one file.
	  if (longname.startsWith("Login_")) {
		  try {
			  add(new LangBundle(Util.ensureDirectoryPath(baseDirectory + code) + "Login_" + code + ".properties"));
		  }
		  catch (IOException ex) {
			  BaseUIGlobals.out.logException("[LangBundle]",ex);
		  }
		  return;
	  }
	  // Files are read in the same order as addBundle uses, Global.properties first and then the
	  // sorted directory files, each added onto this bundle. Whether the directory exists is not
	  // checked here.
	  Vector v = new Vector();
	  v.addElement(baseDirectory + "Global.properties");
	  String langList[] = null;
	  try {
		  if (baseDirectory != null) {
			  File f = new File(baseDirectory + code);
			  langList = f.list(new FileFilter("properties"));
			  Util.bubblesort(langList, false);
		  }
	  }
	  catch (Exception e) {
		  if(code.equalsIgnoreCase(LangUtils.CLIENT_APPLICATION_LANGUAGE) == false) {
			  BaseUIGlobals.out.log("Can't FIND Files for language: " + code);
		  }
	  }

	  try {
		  for (int i=0; langList != null && i < langList.length; i++) {
			  v.addElement(Util.ensureDirectoryPath(baseDirectory
					  + code)
					  + langList[i]);
		  }
	  }
	  catch (IOException ex) {
		  BaseUIGlobals.out.logException("[LangBundle]",ex);
	  }
	  int cnt = v.size();
	  for (int i = 0; i < cnt; i++) {
		  String fn = (String) v.elementAt(i);
		  if (fn != null && fn.length() > 0) {
			  LangBundle newBundle = new LangBundle(fn);
			  add(newBundle);
		  }
	  }
  }
  
  /**
   * Returns the inherited list itself, so changes made by the caller reach this bundle.
   */
  public Vector getFilenames() {
    return filenames;
  }

  public String getLongname() {
    return longname;
  }

  public String getCode() {
    return code;
  }

  public static void main(String[] args) {
    try {
      /* test code */
      Vector features = new Vector();
      features.addElement(new XMLFeature(
        "http://apache.org/xml/features/dom/defer-node-expansion", true));
      features.addElement(new XMLFeature("http://xml.org/sax/features/validation",
        false));
      features.addElement(new XMLFeature("http://xml.org/sax/features/namespaces",
        true));
      features.addElement(new XMLFeature(
        "http://apache.org/xml/features/validation/schema", true));

      // In this test entry, "-x file" parses an XML bundle with the feature list above. "-d dir"
      // builds an English bundle from dir, which must end in a separator, and prints it as XML. A
      // missing argument throws and is reported by the outer catch.
      if (args[0].startsWith("-x")) {
        FileInputStream data = null;
        try {
          data = new FileInputStream(args[1]);
          LangBundle bundle = new LangBundle(data,
            "org.apache.xerces.parsers.DOMParser", features);
          System.out.println(bundle);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        finally {
          if (data != null) {
            data.close();
            data = null;
          }
        }

      }
      else if (args[0].startsWith("-d")) {
        addBundle("English", "en", args[1]);
        LangBundle bundle = getBundle("en");
        System.out.println(bundle.toXMLString(true));
      }
    }
    catch (Exception ex) {
      System.out.println("Exception thrown: ");
      ex.printStackTrace();
    }
    // Util.exitForJVMBug is called after either branch, including after errors.
    Util.exitForJVMBug();
  }

  /**
   * Writes every key in keys() order, each value inside CDATA, in the layout parseElement reads;
   * keys are written as they are.
   */
  public String toXMLString(boolean addXMLVersionHeader) {
    StringBuffer s = new StringBuffer();
    Enumeration keys = keys();
    if (addXMLVersionHeader)
      s.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    s.append("<Language>\n");
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      String value = (String) get(key);
      s.append("<ELE>\n<NAME>");
      s.append(key);
      s.append("</NAME>\n");
      s.append("<VALUE><![CDATA[");
      s.append(value);
      s.append("]]></VALUE>\n</ELE>\n");
    }
    s.append("</Language>\n");
    return s.toString();
  }
}
