package com.obbenor.security.lc;

import com.obbenor.security.control.SCIMessageDigest;
import com.obbenor.security.nist.InvalidAlgorithmException;
import com.obbenor.security.util.SCGlobals;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A Feature has a name and a set of elements grouped by type, such as Business Process, Service or Component.
 */
public class Feature {

  public static final String BP_TYPE = "BusinessProcess";
  public static final String COMPONENT_TYPE = "Component";
  public static final String SERVICE_TYPE = "Service";

  public String m_ssName = null;

  /**
   * Maps each type name to a TreeMap whose keys are the elements and whose values are all null. It
   * is used as a sorted set, so duplicates collapse and iteration is always in sorted order.
   */
  TreeMap m_Elements = null;

  public Feature() {
    super();
  }

  public String getName() {
    return m_ssName;
  }

  public TreeMap getElements() {
    return m_Elements;
  }

  public TreeMap getServices() {
    return (TreeMap) m_Elements.get(SERVICE_TYPE);
  }

  public TreeMap getBPs() {
    return (TreeMap) m_Elements.get(BP_TYPE);
  }

  public TreeMap getComponents() {
    return (TreeMap) m_Elements.get(COMPONENT_TYPE);
  }

  /**
   * The map of types is created on first use. Until something is added, getServices, getBPs and
   * getComponents have no map to read from.
   */
  public void addElement(String ssType, String ssElement) {
    if (m_Elements == null) {
      m_Elements = new TreeMap();
    }

    TreeMap lTemp = (TreeMap) m_Elements.get(ssType);
    if (lTemp == null) {
      lTemp = new TreeMap();
      // Only the key matters. Adding the same element twice leaves one entry.
      lTemp.put(ssElement, null);
      m_Elements.put(ssType, lTemp);
    } else {
      lTemp.put(ssElement, null);
      m_Elements.put(ssType, lTemp);
    }
  }

  /**
   * From incoming XML (DOM) node, build this object.
   *
   * @param aChildNode XML (parsed) document fragment
   * @return boolean flag indicating success
   */
  public boolean fromNode(Node aChildNode) {
    // Nothing below sets this to false, so the method always returns true.
    boolean bReturn = true;
    int iLen = 0;
    int iCounter = 0;

    NamedNodeMap nm = aChildNode.getAttributes();
    Node theName = nm.getNamedItem("name");

    // With no "name" attribute the name keeps its earlier value, which is null on a new Feature.
    if (theName != null) {
      m_ssName = theName.getNodeValue();
      if (SCGlobals.out.debug) {
        SCGlobals.out.logDebug("" + theName.toString());
      }
    }

    NodeList nl = aChildNode.getChildNodes();
    iLen = nl.getLength();

    // Now process all the children
    for (iCounter = 0; iCounter < iLen; iCounter++) {
      Node aNode = nl.item(iCounter);

      // Only element children that have content count. Empty elements such as <Service/> are
      // ignored.
      if (aNode.getNodeType() == Node.ELEMENT_NODE && aNode.hasChildNodes()) {
        String ssName = aNode.getNodeName(); // Something like BP, Service, Component
        // The match ignores case, so <service> and <SERVICE> are both filed under "Service". Any
        // other name keeps its own spelling and is a separate type.
        if (ssName.compareToIgnoreCase(SERVICE_TYPE) == 0) {
          if (SCGlobals.out.debug) {
            SCGlobals.out.logDebug("  Adding service " + aNode.getFirstChild().getNodeValue());
          }
          // Only the first child's value is used. For a plain text element this is its text.
          this.addElement(SERVICE_TYPE, aNode.getFirstChild().getNodeValue());
        } else if (ssName.compareToIgnoreCase(BP_TYPE) == 0) {
          if (SCGlobals.out.debug) {
            SCGlobals.out.logDebug("  Adding BP " + aNode.getFirstChild().getNodeValue());
          }
          this.addElement(BP_TYPE, aNode.getFirstChild().getNodeValue());
        } else if (ssName.compareToIgnoreCase(COMPONENT_TYPE) == 0) {
          if (SCGlobals.out.debug) {
            SCGlobals.out.logDebug("  Adding Component " + aNode.getFirstChild().getNodeValue());
          }
          this.addElement(COMPONENT_TYPE, aNode.getFirstChild().getNodeValue());
        } else {
          // Any other element type is stored under its own node name
          this.addElement(ssName, aNode.getFirstChild().getNodeValue());
          if (SCGlobals.out.debug) {
            SCGlobals.out.logDebug("  Adding " + ssName + " " + aNode.getFirstChild().getNodeValue());
          }
        }
      }
    }

    return bReturn;
  } // End fromNode


  /**
   * Returns us a basic string representation of this object.
   *
   * @return the string representation of this feature
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Name: ");
    sb.append(this.m_ssName);

    if (m_Elements != null) {
      // Get a list of all the different element types
      Set theKeys = m_Elements.keySet();

      for (Iterator anIterator = theKeys.iterator(); anIterator.hasNext(); ) {
        String ssTemp = (String) anIterator.next(); // Like "Service", or "BusinessProcess"

        sb.append(ssTemp);
        sb.append(" :\n");

        // Now get the list of services/BPs/etc
        TreeMap lTemp = (TreeMap) m_Elements.get(ssTemp);
        Set theKeys2 = lTemp.keySet();

        for (Iterator anIterator2 = theKeys2.iterator(); anIterator2.hasNext(); ) {
          sb.append("  ");
          sb.append(((String) anIterator2.next()));
          sb.append("\n");
        } // End of list of BPs/Services/etc
      }
    }
    return sb.toString();
  }

  /**
   * Flattens the feature into an XML string.
   *
   * @return This feature as an XML string
   */
  public String toXML() {
    StringBuffer sb = new StringBuffer();

    // Names and element values are written exactly as stored.
    sb.append("<IntegratorFeature name=\"" + this.m_ssName + "\">\n");
    if (m_Elements != null) {
      // Get a list of all the different element types
      Set theKeys = m_Elements.keySet();

      for (Iterator anIterator = theKeys.iterator(); anIterator.hasNext(); ) {
        String ssTemp = (String) anIterator.next(); // Like "Service", or "BusinessProcess"

        // Now get the list of services/BPs/etc
        TreeMap lTemp = (TreeMap) m_Elements.get(ssTemp);
        Set theKeys2 = lTemp.keySet();

        for (Iterator anIterator2 = theKeys2.iterator(); anIterator2.hasNext(); ) {
          sb.append("<");
          sb.append(ssTemp);
          sb.append(">");
          sb.append(((String) anIterator2.next())); // Get the element data
          sb.append("</");
          sb.append(ssTemp);
          sb.append(">\n");
        } // End of list of BPs/Services/etc
      }
    }
    sb.append("</IntegratorFeature>\n");
    return sb.toString();
  }

  /**
   * Provides this feature as a sequence of bytes, for hashing purposes.  Types and elements are listed in sorted order.
   *
   * @return byte[] - array
   * @throws UnsupportedEncodingException the internal encoding is not supported
   */
  public final byte[] getBytes() throws UnsupportedEncodingException {
    StringBuffer sb = new StringBuffer();
    // The name, type names and elements are joined with no separators, in sorted key order. Two
    // Features with the same content therefore give the same bytes, whatever order they were built
    // in.
    sb.append(this.m_ssName);
    if (m_Elements != null) {
      // Get a list of all the different element types
      Set theKeys = m_Elements.keySet();

      for (Iterator anIterator = theKeys.iterator(); anIterator.hasNext(); ) {
        String ssTemp = (String) anIterator.next(); // Like "Service", or "BusinessProcess"
        sb.append(ssTemp);

        // Now get the list of services/BPs/etc
        TreeMap lTemp = (TreeMap) m_Elements.get(ssTemp);
        Set theKeys2 = lTemp.keySet();

        for (Iterator anIterator2 = theKeys2.iterator(); anIterator2.hasNext(); ) {
          sb.append(((String) anIterator2.next()));
        } // End of list of BPs/Services/etc
      }
    }
    // Characters outside US-ASCII are encoded as the charset's replacement byte. A null name adds
    // the text "null".
    return sb.toString().getBytes("US-ASCII");
  }

  /**
   * Hashes the bytes of this feature instance, using the SHA-1 algorithm to do it.
   *
   * @return byte[] - hash of the feature
   * @throws UnsupportedEncodingException problem obtaining bytes to hash
   * @throws NoSuchAlgorithmException     SHA-1 algorithm not found
   * @throws NoSuchProviderException      SCI provider not found
   * @throws InvalidAlgorithmException    Algorithm not recognized
   */
  public final byte[] hash() throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmException {
    byte[] bToHash = this.getBytes();

    // The digest is over getBytes(), so any change to that layout or to the encoding changes every
    // hash.
    SCIMessageDigest digest = SCIMessageDigest.getInstance("SHA1");
    return digest.digest(bToHash);
  }

  /**
   * Empty entry point.
   *
   * @param args command line arguments list
   */
  public static void main(String[] args) {

  }

}
