package com.obbenor.woodstock.adminui;

import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.workflow.Document;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/**
 * Base string doc filter utility.
 * It works for searching string content based on patternStart and patternEnd,
 * which produces the matching part using it's substring to searching for
 * filtering.
 * The matching substrings with these reference patterns will be replaced by
 * the replacement string. 
 * It applies only to workflow.Document.
 */
public abstract class StringDocFilter implements DocumentFilter {
  private String patternStart;
  private String patternEnd;
  private String replacement;
  private String encoding;
  private boolean filterElemsSet = false;
  private static final long SIZE_LIMIT = 1024 * 10;

  /**
   * Create FilterInputStream of this filter.
   * setFilterElements() method needs to be called before this method.
   *
   * @return Filter input stream
   *
   * @throws IllegalStateException  If setFilterElements() has not been called
   */
  public FilterInputStream createFilterInputStream(InputStream in) {
    if(filterElemsSet) {
      class StringFilterInputStream extends FilterInputStream {
        private BufferedReader br;
        private byte[] leftover = new byte[0];  //previously processed clear

        public StringFilterInputStream(InputStream in) {
          super(in);
          br = new BufferedReader(new InputStreamReader(in));
        }


        /**
         * This method makes sure no content from patternStart to patternEnd
         * will be included in the bytes returned to caller.
         * The outcome of a streaming read of bytes will be replacement of
         * content from patternStart to patternEnd
         */
        public int read(byte[] b, int off, int len) throws IOException {
          int bytesCopied = 0;
          if (leftover.length > 0) {
            // We have some clear bytes from a previous invocation.
            // If len is large enough that we do not need more, deliver bytes to
            // b and return without reading anything from our underlying
            // stream.
            if (leftover.length >= len) {
              System.arraycopy(leftover, 0, b, off, len);
              byte[] temp = new byte[leftover.length - len];
              System.arraycopy(leftover, len, temp, 0, temp.length);
              leftover = temp;
              return len;
            } else {
              // len exceeds the number of clear bytes we have
              // (leftover.length) carried over from a previous invocation.
              // Copy leftover to b and empty it.
              System.arraycopy(leftover, 0, b, off, leftover.length);
              bytesCopied = leftover.length;
              off += bytesCopied;
              len -= bytesCopied;
              leftover = new byte[0];
              // bytesCopied is the number of leftover clear bytes copied to
              // b so far.
              // len is now how many more bytes the caller wants us to read.
              // off tells us where to start copying new bytes into b if we
              // have to read more from our underlying stream.
            }
          }

          // Read a buffer at a time and apply the filter.

          //effective length of char to read from buffer to handle clear
          int length = replacement.length() * 100 > len
                     ? replacement.length() * 100 : len;

          // Reserve room for replacement to make sure the last a few positions
          // of the clear buffer will always cover all possible partial start.
          char[] buf = new char[length + replacement.length()];

          int charRead = br.read(buf, 0, buf.length);
          if (charRead != -1) {
            StringBuffer content = new StringBuffer().append(buf, 0, charRead);
            boolean applied = applyFilter(content, true); 
            while (!applied) {  //filter not applied properly, read more
              buf = new char[replacement.length()];
              charRead = br.read(buf, 0, replacement.length());
              if(-1 == charRead) {
                throw new IOException("Filter not applied.");
              } else {
                content.append(buf, 0, charRead);
                applied = applyFilter(content, true);
              }
            }
            byte[] temp = (null == encoding)
              ? content.toString().getBytes()
              : content.toString().getBytes(encoding);

            if (temp.length > len) {  //more bytes than the limit
              System.arraycopy(temp, 0, b, off, len);
              bytesCopied += len;
              leftover = new byte[temp.length - len]; //keep the rest for the next read
              System.arraycopy(temp, len, leftover, 0, leftover.length);
            } else {
              System.arraycopy(temp, 0, b, off, temp.length);
              bytesCopied += temp.length;
            }
          }
          return bytesCopied > 0 ? bytesCopied : -1;
        }

        public int read(byte[] b) throws IOException {
          return this.read(b, 0, b.length);
        }

        public void close() throws IOException {
          br.close();
          super.close();
        }
      } //StringFilterInputStream class
      return new StringFilterInputStream(in);
    } else {
      throw new IllegalStateException(
        "Please call setFilterElements() first.");
    }
  }


  /**
   * Apply filter to StringBuffer sb
   * Replace content from patternStart to patternEnd with the replacement
   *
   * @param sb  Strring buffer to apply filter
   * @param doPartialMatch  true to check for a partial patternStart at the end of sb
   *
   * @return true when filter is done on buffer
   */
  private boolean applyFilter(StringBuffer sb, boolean doPartialMatch) {
    boolean properlyDone = true;
    //set initial offset, with last position of replacement so far
    int offset = sb.lastIndexOf(replacement);

    offset = (-1 == offset) 
           ? 0 : offset + replacement.length() + patternEnd.length();
    int sIdx = 0, eIdx = 0;

    while (offset < sb.length() 
           && -1 != (sIdx = sb.indexOf(patternStart, offset)) ) {
      eIdx = sb.indexOf(patternEnd, offset);
      if(-1 == eIdx || eIdx <= sIdx) {  //not proper pairs
        properlyDone = false;
        break;
      }
      sb.replace(sIdx, eIdx, replacement);
      offset = sIdx + replacement.length() + patternEnd.length();
    }

    //A buffer ending with the beginning of patternStart is not done yet.
    if (doPartialMatch && sb.length() > patternStart.length()) {
      String tail = sb.substring(sb.length()-patternStart.length(), sb.length());
      for (int i = 1; i <= patternStart.length(); i++) {
        String partial = patternStart.substring(0, i);
        if (tail.endsWith(partial)) {
          properlyDone = false;
          break;
        }
      }
    }

    return properlyDone;
  }


  /**
   * @param doc  Document to check
   *
   * @return true if this <code>document</code> should be filtered, and false
   *  if not.
   */
  public boolean applyTo(Document doc) {
    String docName = doc.getDocumentName();
    if(null == docName) {
      return false;
    } else if(docName.startsWith(getNamePattern())) {
      byte[] body = null;
      long size = doc.getSize();
      if(size < SIZE_LIMIT) {
        try {
          body = doc.getBody();
        } catch (SQLException sqle) {
          BaseUIGlobals.out.logException(
            "[StringDocFilter] exception loading document body", sqle);
        }
        if(null != body) {
          String enc = doc.getCharEncoding();

          String docBody = null;
          try {
            docBody =  ((null == enc)
              ? new String(body) : new String(body, enc));
          } catch (UnsupportedEncodingException uee) {
            docBody = new String(body);  //best effort with base encoding
          }
          //if it does not contain matching content pattern,
          //there is no need to filter it.
          return docBody.indexOf(getContentPattern()) != -1;
        } else {
          return false;
        }
      } else {
        return false;
      }
    } else {
      return false;
    }
  }


  /**
   * Abstract method to provide namePattern.
   * Only the document with certain pattern in name will
   * be considered for filtering.
   */
  public abstract String getNamePattern();


  /**
   * Abstract method to provide contentPattern.
   * It is intended to check for existence of a matching substring
   * of the document bytes.
   */
  public abstract String getContentPattern();


  /**
   * Filter process content.
   */
  public String filterContent(String content) throws IOException {
    if(filterElemsSet) {
      StringBuffer sb = new StringBuffer(content);
      boolean applied = applyFilter(sb, false);
      if(!applied) {
        throw new IOException("Filter not applied.");
      }
      return sb.toString();
    } else {
      throw new IllegalStateException(
        "Please call setFilterElements() first.");
    }
  }


  /**
   * Set the required filter elements
   *
   * @param patternStart  Pattern start
   * @param patternEnd  Pattern end
   * @param replacement  Replacement
   * @param encoding  Encoding
   */
  public void setFilterElements(String patternStart, String patternEnd,
      String replacement, String encoding) {
    if(null == patternStart || patternStart.isEmpty()
      || null == patternEnd || patternEnd.isEmpty()
      || null == replacement || replacement.isEmpty()
    ) {
      throw new IllegalArgumentException(
        "Filter elements patternStart, patternEnd and replcement not set.");
    }
    this.patternStart = patternStart;
    this.patternEnd = patternEnd;
    this.replacement = replacement;
    this.encoding = encoding;
    this.filterElemsSet = true;
  }
}
