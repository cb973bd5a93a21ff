package com.obbenor.woodstock.translator.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Examines Woodstock and Sterling Commerce map files types and extracts
 * some interesting attributes (i.e., map function, version, description). This
 * utility is particularly useful if/when you need to know which type of map
 * you're dealing with and its basic attributes.
 */
public final class MapIdentifier
{
  // Encoding used for the identity strings and for old source maps
  private static final String INITIAL_ENCODING = "ISO8859-1";

  // Platform default encoding, used as a fallback
  private static final String SYS_DEF_ENCODING = new OutputStreamWriter(new ByteArrayOutputStream()).getEncoding(); 
  /**
   * Holds ISO8859-1 unless the static block fell back to the platform default. New instances take
   * it as their starting encoding.
   */
  private static String SYSTEM_ENCODING = INITIAL_ENCODING;

  /**
   * Pseudo constants for map types.
   */
  public static final int UNKNOWN = -1;
  public static final int SOURCE_MAP = 1;
  public static final int COMPILED_NON_JAVA_MAP = 2;
  public static final int COMPILED_JAVA_MAP = 3;
  public static final int COMPILED_LIGHTWEIGHT_JAVA_MAP = 4;
  public static final int SOURCE_MAP_XML = 5;
  public static final int COMPILED_WTX_MAP = 6;
  
  /**
   * Well known identification strings for the different map types as 
   * byte arrays.
   */
  private static byte[] SOURCE_IDENTITY = null;
  private static byte[] COMPILED_NON_JAVA_IDENTITY = null;
  private static byte[] COMPILED_JAVA_IDENTITY = null;
  private static byte[] COMPILED_LIGHTWEIGHT_JAVA_IDENTITY = null;
  
  // Initialise the identity byte arrays, falling back to the platform default
  // encoding if ISO8859-1 is not supported.
  static {
    try {
      SOURCE_IDENTITY = "GENTRAN TEMPLATE SOURCE".getBytes(INITIAL_ENCODING);
      COMPILED_NON_JAVA_IDENTITY = "GENTRAN TEMPLATE BINARY".getBytes(INITIAL_ENCODING);
      // The trailing spaces pad this to 23 bytes like the other identities. compareIdentity
      // rejects arrays of different length, so the padding is what separates it from the LITE
      // identity.
      COMPILED_JAVA_IDENTITY = "WOODSTOCK TEMPLATE     ".getBytes(INITIAL_ENCODING);
      COMPILED_LIGHTWEIGHT_JAVA_IDENTITY = "WOODSTOCK TEMPLATE LITE".getBytes(INITIAL_ENCODING);
    } catch (UnsupportedEncodingException ignored) {
      try {
        SOURCE_IDENTITY = "GENTRAN TEMPLATE SOURCE".getBytes(SYS_DEF_ENCODING);
        COMPILED_NON_JAVA_IDENTITY = "GENTRAN TEMPLATE BINARY".getBytes(SYS_DEF_ENCODING);
        COMPILED_JAVA_IDENTITY = "WOODSTOCK TEMPLATE     ".getBytes(SYS_DEF_ENCODING);
        COMPILED_LIGHTWEIGHT_JAVA_IDENTITY = "WOODSTOCK TEMPLATE LITE".getBytes(SYS_DEF_ENCODING);
        // Assigned only after all four identities encode, so new instances decode with the same
        // charset the identities were built in.
        SYSTEM_ENCODING = SYS_DEF_ENCODING;
      } catch (UnsupportedEncodingException ignored1) {
        // identities stay unset
      }
    }
  }

  /**
   * Examine a stream to determine if its content match one of the known
   * map formats.
   *
   * @param is java.io.InputStream
   * @exception IOException thrown if there is difficulty reading the stream.
   */
  public void examine(InputStream is) throws IOException
  {
    type = UNKNOWN;
    ruleLibrarySet.clear();
    // Reads the 23-byte identity header. Every identity string is 23 characters long to match this
    // buffer.
    is.read(identity); // no specific char encoding yet
    // Skips the 24th header byte so each format reader starts at the first field after the header.
    is.skip(1); // 24th character
    if(compareIdentity(identity, SOURCE_IDENTITY)) {
      type = SOURCE_MAP;
      examineSourceMap(is);
    } else if(compareIdentity(identity, COMPILED_LIGHTWEIGHT_JAVA_IDENTITY)) {
      type = COMPILED_LIGHTWEIGHT_JAVA_MAP;
      examineLightweightMap(is);
    } else if(compareIdentity(identity, COMPILED_JAVA_IDENTITY)) {
      type = COMPILED_JAVA_MAP;
      examineCompiledMap(is);
    } else if(compareIdentity(identity, COMPILED_NON_JAVA_IDENTITY)) {
      type = COMPILED_NON_JAVA_MAP;
      examineCompiledMap(is);
    } else if (isXml(identity)) {
      type = SOURCE_MAP_XML;
      examineXMLSourceMap(is);
    } else if (isWtx(identity)) {
      type = COMPILED_WTX_MAP;
      function = 0;
      version = 0;
      author = "";
      description = "";
      
      // The WTX file isn't examined to get the function, version, author,
      // and description.
    } else {
      type = UNKNOWN;
    }
  }
  
  /**
   * Test if this is Standard XML starting with an XML declaration.
   *
   * If the declaration isn't found in ASCII, it is also looked for in the
   * platform default encoding, which then becomes the encoding used for
   * reading the rest of the map.
   */
  private boolean isXml(byte[] bytes){
    boolean foundXml = false;
    if( bytes != null && bytes.length > 4 ){
      if ((bytes[0] == '<') && (bytes[1] == '?') && (bytes[2] == 'x') && (bytes[3] == 'm') && (bytes[4] == 'l')){
        foundXml = true;
        encoding = SYSTEM_ENCODING;
      } else {
        try{
          byte[] xml = "<?xml".getBytes( SYS_DEF_ENCODING );
          if ((bytes[0] == xml[0]) && (bytes[1] == xml[1]) && (bytes[2] == xml[2]) 
              && (bytes[3] == xml[3]) && (bytes[4] == xml[4])){
            foundXml =  true;
            // The rest of the XML is then decoded in the same charset whose "<?xml" bytes matched.
            encoding = SYS_DEF_ENCODING;
          }
        } catch(UnsupportedEncodingException e){
          // platform default encoding not supported; not treated as XML
        }
      }
    }
    return foundXml;
  }

  /**
   * Test if this is a WTX source or compiled map by checking the
   * signature at the start of the file.
   */
  private boolean isWtx(final byte[] b)
  {
    boolean foundWtx = false;
    if( b != null && b.length >= 11 )
    {
      // Variant signature with mixed byte values
      if( ((b[0] & 0xff) == 77) && ((b[1] & 0xff) == 133) && ((b[2] & 0xff) == 114) && ( (b[3] & 0xff) == 197) && 
          ((b[4] & 0xff) == 120) && ((b[5] & 0xff) == 133) && ((b[6] & 0xff) == 99) && ( (b[7] & 0xff) == 75) &&
          ((b[8] & 0xff) == 77 ) && ((b[9] & 0xff) == 129) && ((b[10] & 0xff) == 112) )
      {
        foundWtx = true;
      }
      // MEREXEC.MAP in ASCII
      else if( b[0] == 77 && b[1] == 69 && b[2] == 82 && b[3] == 69 && b[4] == 88 &&
               b[5] == 69 && b[6] == 67 && b[7] == 46 && b[8] == 77 && b[9] == 65 &&
               b[10] == 80 )
      {
        foundWtx = true;
      }
      // MEREXEC.MAP in EBCDIC
      else if( ((b[0] & 0xff) == 212) && ((b[1] & 0xff) == 197) && ((b[2] & 0xff) == 217) && ( (b[3] & 0xff) == 197) &&
               ((b[4] & 0xff) == 231) && ((b[5] & 0xff) == 197) && ((b[6] & 0xff) == 195) && ( (b[7] & 0xff) == 75) &&
               ((b[8] & 0xff) == 212) && ((b[9] & 0xff) == 193) && ((b[10] & 0xff) == 215) )
      {
        foundWtx = true;
      }
    }
    
    return( foundWtx );
  }
  

  /**
   * Returns the map type. Valid values are UNKNOWN, SOURCE_MAP,
   * COMPILED_NON_JAVA_MAP, COMPILED_JAVA_MAP,
   * COMPILED_LIGHTWEIGHT_JAVA_MAP, SOURCE_MAP_XML, COMPILED_WTX_MAP
   *
   * @return short
   */
  public short getType() {
      return type;
  }

  /**
   * Returns the map function as assigned by the template mapping software.
   *
   * @return short
   */
  public short getFunction() {
      return function;
  }

  /**
   * Returns the version as assigned during template mapping.
   *
   * @return short
   */
  public short getVersion() {
      return version;
  }

  /**
   * Returns the whole number template mapping system version number
   *
   * @return int the template version number
   */
  public int getSystemVersion() {
      return systemVersion;
  }

  /**
   * Returns the author as assigned during template mapping.
   *
   * @return String the map author as a String
   */
  public String getAuthor() {
      return author;
  }

  /**
   * Returns the description as assigned during template map definition.
   *
   * @return String the description
   */
  public String getDescription() {
      return description;
  }

  /**
   * Returns the rule library set (defaulted to an empty set)
   *
   * @return SortedSet of rule libraries
   */
  public SortedSet<String> getRuleLibrarySet() {
      return ruleLibrarySet;
  }

  /**
   * Determine if the two identities are the same, byte by byte.
   *
   * @param id1 the identifier to compare
   * @param id2 the identifier to compare
   *
   * @return boolean true if the two identities are equal
   */
  private boolean compareIdentity(byte[] id1, byte[] id2) {
    if(id1.length != id2.length) {
      return false;
    }
    for(int i = 0; i < id1.length;i++) {
      if(id1[i] != id2[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Main method for testing as a standalone command-line application
   *
   * @param args command line arguments
   */
  public static void main(String[] args) throws Exception
  {
    MapIdentifier identifier = new MapIdentifier();
    for (int i = 0; i < args.length; i++) {
      InputStream is = new FileInputStream(args[i]);
      try {
        identifier.examine(is);
      } finally {
        is.close();
      }

      LogService.log("Type: " + identifier.getType());
      LogService.log("Function: " + identifier.getFunction());
      LogService.log("Description: " + identifier.getDescription());
      LogService.log("Version: " + identifier.getVersion());
      LogService.log("Author: " + identifier.getAuthor());
      LogService.log("Rule Libraries: ");
      Iterator it = identifier.getRuleLibrarySet().iterator();
      while (it.hasNext()) {
        LogService.log("    " + it.next());
      }
    }
    Util.exitForJVMBug();
  }

  /**
   * Gets the XMLSource Map Information.
   *
   * @param is The InputStream
   * @exception IOException thrown if there is difficulty reading or parsing the stream
   */
  private void examineXMLSourceMap(InputStream is) throws IOException
  {
    LEDataInputStream les = new LEDataInputStream(is);
    les.setEncoding(encoding);
    String xmlSource = "";
    try {
      // Only the first 1000 bytes are read here. The version, author, description and function
      // elements must lie inside them.
      xmlSource = les.readCString( 1000 );

      // Pick out the system version
      int nStart = xmlSource.indexOf("<SerializationVersion>");
      int nEnd = xmlSource.indexOf("</SerializationVersion>");
      // 22 is the length of "<SerializationVersion>". A missing tag makes substring throw, which
      // the catch below turns into an IOException.
      systemVersion = Integer.parseInt(xmlSource.substring(nStart + 22, nEnd));

      // Pick out the version from its major and minor parts
      nStart = xmlSource.indexOf("<MajorVersion>");
      nEnd = xmlSource.indexOf("</MajorVersion>");
      // Each part is masked to a single byte, so negative values also fit
      short nMajorVersion = Short.parseShort(xmlSource.substring(nStart + 14, nEnd));

      nStart = xmlSource.indexOf("<MinorVersion>");
      nEnd = xmlSource.indexOf("</MinorVersion>");
      short nMinorVersion = Short.parseShort(xmlSource.substring(nStart + 14, nEnd));

      // Major and minor are each reduced to one byte and packed high/low, so major 3 and minor 2
      // give 0x0302 (770). A major of 128 or more makes the short negative.
      version = (short) ((((byte)nMajorVersion & 0xFF) << 8) | ((byte)nMinorVersion & 0xFF));
    } catch (NumberFormatException e) {
      throw new IOException("examineXMLSourceMap - Source file is missing "
          + "element <SerializationVersion> or the pcdata of this element is "
          + "invalid."+e.toString());
    } catch (Exception e) {
      throw new IOException("examineXMLSourceMap: "+e.toString());
    }

    int nStart = xmlSource.indexOf("<Author>");
    int nEnd = xmlSource.indexOf("</Author>");
    author = xmlSource.substring(nStart + 8, nEnd);

    nStart = xmlSource.indexOf("<Description>");
    nEnd = xmlSource.indexOf("</Description>");
    // 13 is the length of "<Description>". The text is capped at 255 characters, the same limit
    // used for binary source maps.
    if(nEnd - nStart - 13 > 255) {
      nEnd = nStart + 13 + 255;
    }
    description = xmlSource.substring(nStart + 13, nEnd);

    try {
      nStart = xmlSource.indexOf("<MapFunction>");
      nEnd = xmlSource.indexOf("</MapFunction>");
      function = Short.parseShort(xmlSource.substring(nStart + 13, nEnd));
    } catch (NumberFormatException e) {
      throw new IOException("examineXMLSourceMap - Source file is missing "
          + "element <MapFunction> or the pcdata of this element is invalid."+
          e.toString());
    }

    // Rule libraries exist only from system version 0x325, the same threshold as for binary source
    // maps.
    if (systemVersion >= 0x325) {
      // read on until the whole rule library section is available or
      // nothing more can be read
      while (!containsLibrarySection(xmlSource)) {
        String chunk = les.readCString( 1000 );
        if (chunk == null || chunk.length() == 0) {
          break;
        }
        xmlSource += chunk;
      }
      nStart = 0;
      do {
        // 25 and 26 are the lengths of the opening and closing tags. The loop ends when either tag
        // is not found after the current position.
        nStart = xmlSource.indexOf("<ExtendedRuleLibraryName>", nStart);
        if (nStart > -1) {
          nEnd = xmlSource.indexOf("</ExtendedRuleLibraryName>", nStart + 25);
          if (nEnd > -1) {
            ruleLibrarySet.add(xmlSource.substring(nStart + 25, nEnd));
            nStart = nEnd + 26;
          }
        }
      } while (nStart > -1 && nEnd > -1);
    }
  }

  /**
   * A library section counts as complete when it has its closing tag or is written as an empty
   * element.
   */
  private boolean containsLibrarySection(String s)
  {
    int index = s.indexOf("</ExtendedRuleLibraries>");
    if (index > -1) { return true; }
    index = s.indexOf("<ExtendedRuleLibraries/>");
    return (index > -1);
  }

  /**
   * Gets the Source Map Information. (CAREFUL: SYSTEM VERSION NUMBER IS NOT A DOUBLE)
   *
   * @param is The InputStream
   * @exception IOException thrown if there is difficulty reading the stream
   */
  private void examineSourceMap(InputStream is) throws IOException
  {
    LEDataInputStream les = new LEDataInputStream(is);

    systemVersion = les.readUnsignedShort();

    encoding = INITIAL_ENCODING;
    if (systemVersion >= 0x308) // encoding stored in the stream
    {
      // The encoding name is itself an MFC string of at most 30 bytes, decoded with the instance
      // encoding, so line 390 must set it to ISO8859-1 before this read.
      encoding = readMFCString(les, 30);
    }
    les.setEncoding(encoding);

    // Read Map Function
    function = les.readShort();

    // Read Map Version
    version = les.readShort();

    // These skip counts must match the stored header layout exactly. Each conditional byte below
    // exists only in the system version ranges tested.
    les.skipBytes(5);
    
    // Skip the single byte fields present depending on the system version
    if (systemVersion >= 0x336)
    {
        les.skipBytes(1);
    }
    
    if (systemVersion >= 0x7000)
    {
        les.skipBytes(1);
    }
    
    if (systemVersion >= 0x337)
    {
        les.skipBytes(1);
    }

    if ((systemVersion >= 0x5600 && systemVersion < 0x6000) || systemVersion >= 0x6100)
    {
        les.skipBytes(1);
    }

    if (systemVersion >= 0x8000 || (systemVersion >= 0x6201 && systemVersion < 0x7000)
        || (systemVersion >= 0x7001 && systemVersion <= 0x7100))
    {
        les.skipBytes(1);
    }

    // This holds for 0x5700 up to 0x6000, and for 0x6200 and above.
    if ((systemVersion >= 0x5700 && systemVersion < 0x6000) || (systemVersion >= 0x6200 && systemVersion < 0x7000)
        || systemVersion >= 0x7000) 
    {
      skipMFCString( les );
    }

    if (systemVersion >= 0x325) // rule library names stored in the stream
    {
      // A zero or negative count reads no library names.
      short libCount = les.readShort();
      for (int i = 0; i < libCount; i++) {
        ruleLibrarySet.add(readMFCString(les, 1000));
      }
    }

    // Skip the header strings that are not needed here
    skipMFCString( les );
    skipMFCString( les );
    skipMFCString( les );
    skipMFCString( les );
    skipMFCString( les );
    skipMFCString( les );
    skipMFCString( les );
    skipMFCString( les );

    // Two bytes separate the two groups of eight skipped strings.
    les.skipBytes( 2 );

    skipMFCString( les );
    skipMFCString( les );
    skipMFCString( les );
    skipMFCString( les );
    skipMFCString( les );
    skipMFCString( les );
    skipMFCString( les );
    skipMFCString( les );

    les.skipBytes( 2 );

    // The author is truncated to 20 bytes and the description to 255. Any excess is skipped.
    author = readMFCString(les, 20);
    
    description = readMFCString(les, 255);
  }

  /**
   * Gets the Light Java Compiled (Lightweight) Map Information.
   *
   * @param is The InputStream
   * @exception IOException thrown if there is difficulty reading the stream
   */
  private void examineLightweightMap(InputStream is) throws IOException
  {
      LEDataInputStream les = new LEDataInputStream(is);

      // The version is built from two bytes, high byte first, so bytes 0x03 and 0x36 give 0x336.
      // Source maps read it with readUnsignedShort instead.
      systemVersion = (les.readUnsignedByte() << 8) + les.readUnsignedByte();

      // The stored encoding name is always decoded as ISO8859-1, before the map's own encoding is
      // known.
      les.setEncoding(INITIAL_ENCODING);

      if (systemVersion >= 0x20B) {
          // Below 0x20B no encoding is stored, and the encoding this instance already holds stays
          // in use.
          encoding = les.readCString(30);
      }
      les.setEncoding(encoding);

      les.skipBytes(1);

      // Map Version - short
      version = les.readShort();

      les.skipBytes(5);

      // Author - null terminated string
      author = les.readCString(21);
      
      // Description - null terminated string
      description = les.readCString(255);
      
      // Lightweight maps store no function, so it is reported as UNKNOWN (-1).
      function = UNKNOWN;
  }


  /**
   * Gets the Heavyweight Java Compiled  Map Information.
   *
   * @param is The InputStream
   * @exception IOException thrown if there is difficulty reading the stream
   */
  private void examineCompiledMap(InputStream is) throws IOException
  {
      LEDataInputStream les = new LEDataInputStream(is);

    systemVersion = (les.readUnsignedByte() << 8) + les.readUnsignedByte();

    les.setEncoding(INITIAL_ENCODING);

    if (systemVersion >= 0x20B) {
      encoding = les.readCString(30);
    }
    les.setEncoding(encoding);

    // Read Map Function
    function = les.readShort();

    les.skipBytes(2);

    // Skip the fields present depending on the system version
    if (systemVersion >= 0x336)
    {
        les.skipBytes(1);
    }

    if (systemVersion >= 0x7000) {
      les.skipBytes(1);
    }
    
    if (systemVersion >= 0x337)
    {
      les.skipBytes(1);
    }
    
    if ((systemVersion >= 0x5600 && systemVersion < 0x6000) || systemVersion >= 0x6100) {
      les.skipBytes(1);
    }

    if (systemVersion >= 0x8000 || (systemVersion >= 0x6201 && systemVersion < 0x7000)
        || (systemVersion >= 0x7001 && systemVersion <= 0x7100)) {
      les.skipBytes(1);
    }

    if ((systemVersion >= 0x5700 && systemVersion < 0x6000) || (systemVersion >= 0x6200 && systemVersion < 0x7000)
        || systemVersion >= 0x7000) {
      // Where the source map skips an MFC string, the compiled layout skips a fixed 7 bytes.
      les.skipBytes(7);
    }

    // Extract Map Version - short
    version = les.readShort();

    // A fixed 456-byte block lies between the version and the author.
    les.skipBytes(456);

    // Read Map Author
    author = les.readCString(21);

    // Read Map Description
    String desc = les.readCString(41);
      description = desc;
  }

  /**
   * Skip over an MFC string in the stream.
   *
   * The length is stored as an unsigned byte; 255 means an unsigned short
   * follows, and 65535 in that short means an int follows.
   */
  private void skipMFCString( LEDataInputStream les ) throws IOException
  {
    int length = les.readUnsignedByte();
    // A prefix byte of 255 means an unsigned short length follows, so 0xFF then 256 skips 256
    // bytes; a short of 65535 means an int length follows.
    if (length == 255) {
       length = les.readUnsignedShort();
       if (length == 65535) {
         length = les.readInt();
       }
    }
    les.skipBytes(length);
  }

  /**
   * Read an MFC string from the stream, truncated to maxLength bytes.
   *
   * @param les - LEDataInputStream 
   * @param maxLength - maximum length of MFC string
   * @return MFC string from stream
   */
  private String readMFCString(LEDataInputStream les, final int maxLength) throws IOException
  {
    byte[] pArray = new byte[ maxLength ];

    int length = les.readUnsignedByte();
    if (length == 255) {
       length = les.readUnsignedShort();
       if (length == 65535) {
         length = les.readInt();
       }
    }

    // A shorter string gets a NUL after its data. A longer one keeps the first maxLength bytes and
    // skips the rest so the next field stays aligned: a stored length of 300 with maxLength 255
    // reads 255 bytes and skips 45. An exact fit fills the array with no terminator.
    if( length < pArray.length ) {
      les.read( pArray, 0, length );
      pArray[ length] = 0;  // add trailing null
    } else if( length > pArray.length ) {
      les.read( pArray );
      les.skipBytes( length - pArray.length );
      length = pArray.length;
    } else {
      les.read( pArray );
    }

    // A null or empty encoding, for example an empty stored encoding name, falls back to the
    // platform default.
    if( encoding == null || encoding.length() == 0 ) {
      return new String( pArray, 0, length, SYS_DEF_ENCODING );
    }
    return new String( pArray, 0, length, encoding );
  }

  /** Identity */
  private byte[] identity = new byte[23];

  /** Type */
  private short type = UNKNOWN;

  /** Author Name */
  private String author = null;

  /** Description. */
  private String description = null;
  
  /** Function */
  private short function = UNKNOWN;

  /** Version */
  private short version = UNKNOWN;

  /**
   * String encoding applied to user level strings (i.e., Author, Description,
   * etc.).
   */
  private String encoding = SYSTEM_ENCODING;

  /**
   * Whole number template mapping system version.
   */
  private int systemVersion = UNKNOWN;

  /**
   * Rule libraries read from SOURCE_MAP and SOURCE_MAP_XML maps. Defaulted
   * to an empty set.
   */
  private SortedSet<String> ruleLibrarySet = new TreeSet<String>(
  /**
   * Orders rule library names ignoring case
   */
      new Comparator<Object>() {
        // Names equal except for case count as one entry, and the first one added is kept.
        public int compare(Object o1, Object o2)
        {
          return o1.toString().compareToIgnoreCase(o2.toString());
        }
      });

}
