/*
 * Reads expression-builder definitions from an XML classpath resource into two lists, one of
 * function type models and one of token type models, by acting as its own SAX handler. parse()
 * finds the default resource through the class loader and passes the opened stream to
 * parse(InputStream), which builds one XMLReader on first use and registers this object for
 * content and error callbacks. startElement creates a type model for each FunctionType or
 * TokenType element and an item for each Function or Token, filling them from attributes;
 * endElement adds items to the current type model and finished models to the lists. The lists are
 * never cleared, so each further parse appends to what earlier parses produced, and callers read
 * the results through the iterators.
 */
package com.obbenor.woodstock.gbm.editor.jgo.expressionbuilder;

import com.obbenor.woodstock.gbm.editor.jgo.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The building fields below carry state from one SAX callback to the next, so a parse must finish
 * before another starts on the same instance.
 */
public class ExpressionBuilderManager  implements ContentHandler, ErrorHandler {
	// Constant definitions
	private final static String PARSER_PATH = "org.apache.xerces.parsers.SAXParser";
	/**
	 * Classpath-relative name that is resolved through the class loader, not a file system path.
	 */
	private final static String DEFAULT_FILENAME="com/obbenor/woodstock/gbm/editor/jgo/expressionbuilder/expbuilder.xml";
	private final static  String FUNCTION_TYPE_ELEMENT = "FunctionType";	
	private final static  String FUNCTION_ELEMENT = "Function";	
	private final static  String TOKEN_TYPE_ELEMENT = "TokenType";	
	private final static  String TOKEN_ELEMENT = "Token";	

	private final static  String NAME_ATTRIBUTE = "name";
	private final static  String RETURNTYPE_ATTRIBUTE = "returntype";
	private final static  String ARGLIST_ATTRIBUTE = "arglist";
	private final static  String DESC_ATTRIBUTE = "desc";
	private final static  String DISP_ATTRIBUTE = "disp";

	private XMLReader mParser;
	/**
	 * Gets one FunctionListModel per closed FunctionType element, in document order.
	 */
	private ArrayList mFunctionListModelList;	
	private ArrayList mTokenListModelList;	

	/**
	 * Replaced at every start tag, so it only holds text read since the most recent element began.
	 */
	private StringBuffer  mCharacterBuffer;	
	/**
	 * Set while inside a FunctionType element and null between them; a Function end tag relies on
	 * it being non-null, so Function elements must sit inside a FunctionType.
	 */
	private FunctionListModel mFunctionListModel;
	private TokenListModel mTokenListModel;
	
	private FunctionDef mFunctionDef;
	private TokenDef mTokenDef;
			
	private boolean mDebug = false;
	private Locator mLocator;	
	
	/**
	 * Only the result lists are created here; the XML reader is created lazily by the first
	 * parse(InputStream) call.
	 */
	public ExpressionBuilderManager() {
		try {					
			mFunctionListModelList = new ArrayList();
			mTokenListModelList = new ArrayList();					
					
		} catch ( Exception e ) {
			Logger.getInstance().errorMessage( "ExpressionBuilderManager(): Cannot create parser " + PARSER_PATH , e );
		}
	}

	private void debug( String msg ) {
		if ( mDebug ) {
			System.out.println( "ExpressionBuilderManager: " + msg );
		}	
	}	
	
	public void parse() throws IOException, org.xml.sax.SAXException, ParserConfigurationException {
		 parse(DEFAULT_FILENAME);		 
	}
	
	/**
	 * Throws FileNotFoundException when the class loader cannot find the resource; the finally
	 * block closes the stream even if parsing throws.
	 */
	private void parse( String  filename) throws IOException, org.xml.sax.SAXException, ParserConfigurationException {
		debug( "parsing file " + filename );
		InputStream in = null;
		try {
			ClassLoader cl = this.getClass().getClassLoader();
			URL url = cl.getResource(filename);
			if (url != null) {
				in = url.openStream();
				parse(in);
			} else {
				debug("cannot find resource file.");
				throw new java.io.FileNotFoundException(filename);
			}
		} finally {
			if (in != null) 
				in.close();
		}
	}
	
	/**
	 * parse the input stream.
	 */
	public boolean parse( InputStream inputStream) throws IOException, org.xml.sax.SAXException, ParserConfigurationException {
		
		// A null stream returns false without creating the reader; true is returned only after a
		// parse that did not throw.
		if( inputStream == null ) { // Nothing to parse
			return( false );
		}
		
		String vm_vendor = System.getProperty("java.vm.vendor");

		// The reader is built and configured once, then reused by every later parse on this
		// instance.
		if( mParser == null ) {	
			
			// IBM VMs use the Xerces reader directly; others go through JAXP
			if (vm_vendor.contains("IBM") == false )
			{
				SAXParserFactory   factory   =   SAXParserFactory.newInstance(); 		
				SAXParser   saxParser   =  factory.newSAXParser();  		
				mParser =  saxParser.getXMLReader();	
				
			}
			else
			{
				mParser = XMLReaderFactory.createXMLReader( PARSER_PATH );	
				
			}
			
			// Stops the reader from fetching external general and parameter entities while it
			// parses.
			mParser.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			mParser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			// Registering this object routes every element, text and error event into the methods
			// below.
			mParser.setContentHandler( this );
			mParser.setErrorHandler( this );
		}
										
		mParser.parse( new InputSource(inputStream) );
		
		return( true );
	}	
		
	public String lookupDescription( String descKey ) {
		return( com.obbenor.woodstock.gbm.editor.jgo.FlowBuilderUtils.getRBString( descKey ) );
	}
	
	/**
	 * Both iterators run over the live lists, so they reflect every parse completed so far.
	 */
	public Iterator getFunctionListModelIterator() {
		return( mFunctionListModelList.iterator() );
	}
	
	public Iterator getTokenListModelIterator() {
		return( mTokenListModelList.iterator() );
	}
	
	
	public void setDocumentLocator( Locator locator ) {
		mLocator = locator;
	}

	public void startDocument() throws SAXException {
		debug( "start doc" );
	}

	public void endDocument() throws SAXException {
		debug( "end doc" );
	}

	public void processingInstruction( String target, String data ) throws SAXException {
		debug( "processing instructions = >" + target + "< >" + data + "<"); 
	}

	public void startPrefixMapping( String prefix, String uri ) {
		debug( "start prefix mapping, prefix = " + prefix + "uri = " + uri ); 
	}

	public void endPrefixMapping( String prefix ) {
		debug( "end prefix mapping, prefix = " + prefix ); 
	}

	/**
	 * Both the local and the raw name are compared, ignoring case, because a reader that is not
	 * namespace aware may report an empty local name; for example a tag written as function still
	 * matches Function.
	 */
	public void startElement( String namespaceURI, String localName, String rawName, Attributes atts) throws SAXException {
		debug( " start element: " + localName );
		
		mCharacterBuffer = new StringBuffer();

		if( localName.equalsIgnoreCase( FUNCTION_TYPE_ELEMENT ) || rawName.equalsIgnoreCase( FUNCTION_TYPE_ELEMENT ) ) {
			debug("  function type");		
			
			mFunctionListModel = new FunctionListModel();
			
			// A missing attribute makes getValue return null, and that null is passed straight to
			// the setter.
			mFunctionListModel.setName( atts.getValue( NAME_ATTRIBUTE ) );
			mFunctionListModel.setDispKey( atts.getValue( DISP_ATTRIBUTE ) );
			mFunctionListModel.setDescKey( atts.getValue( DESC_ATTRIBUTE ) );
		
		}
		
		if( localName.equalsIgnoreCase( FUNCTION_ELEMENT ) || rawName.equalsIgnoreCase( FUNCTION_ELEMENT ) ) {
			debug("  function ");
			
			
			mFunctionDef = new FunctionDef();
			
			mFunctionDef.setName( atts.getValue( NAME_ATTRIBUTE ) );
			mFunctionDef.setReturnType( atts.getValue( RETURNTYPE_ATTRIBUTE ) );
			mFunctionDef.setArgumentList( atts.getValue( ARGLIST_ATTRIBUTE ) );
			mFunctionDef.setDescKey( atts.getValue( DESC_ATTRIBUTE ) );						

		}
		// The four element names differ, so at most one of these independent checks matches a
		// given tag.
		if( localName.equalsIgnoreCase( TOKEN_TYPE_ELEMENT ) || rawName.equalsIgnoreCase( TOKEN_TYPE_ELEMENT ) ) {		
			debug("  token type");
		
			mTokenListModel = new TokenListModel();
		
			mTokenListModel.setName( atts.getValue( NAME_ATTRIBUTE ) );
			mTokenListModel.setDispKey( atts.getValue( DISP_ATTRIBUTE ) );
			mTokenListModel.setDescKey( atts.getValue( DESC_ATTRIBUTE ) );			
		
		}		
		if( localName.equalsIgnoreCase( TOKEN_ELEMENT ) || rawName.equalsIgnoreCase( TOKEN_ELEMENT ) ) {
			debug("  token ");
			
			mTokenDef = new TokenDef();
			
			mTokenDef.setName( atts.getValue( NAME_ATTRIBUTE ) );
			mTokenDef.setDescKey( atts.getValue( DESC_ATTRIBUTE ) );
			
		}

	}

	public void endElement(	String namespaceURI, String localName, String rawName) throws SAXException {
		debug( "end element: " + localName );
		
		// On a closing FunctionType the finished model is stored and the field cleared, so later
		// Function tags need a new FunctionType.
		if( localName.equalsIgnoreCase( FUNCTION_TYPE_ELEMENT ) || rawName.equalsIgnoreCase( FUNCTION_TYPE_ELEMENT ) ) {
			debug( " function type" );
			
			mFunctionListModelList.add( mFunctionListModel );
			mFunctionListModel = null;
		} else if( localName.equalsIgnoreCase( FUNCTION_ELEMENT ) || rawName.equalsIgnoreCase( FUNCTION_ELEMENT ) ) {
			debug("  function element");
			// A Function end tag outside any FunctionType would reach this with a null model.
			mFunctionListModel.addElement( mFunctionDef );
		
			mFunctionDef = null;
			
		}
		
		if( localName.equalsIgnoreCase( TOKEN_TYPE_ELEMENT ) || rawName.equalsIgnoreCase( TOKEN_TYPE_ELEMENT ) ) {
			debug("  token type");
			mTokenListModelList.add( mTokenListModel );
			mTokenListModel = null;
		} else if( localName.equalsIgnoreCase( TOKEN_ELEMENT ) || rawName.equalsIgnoreCase( TOKEN_ELEMENT ) ) {
			debug("  token element");
			// As with functions, a Token must be nested inside a TokenType for the current model
			// to be set.
			mTokenListModel.addElement( mTokenDef );
			
			mTokenDef = null;
		}
		
	}

	/**
	 * SAX may split one text run into several calls, so each chunk is appended rather than
	 * assigned.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {		
		mCharacterBuffer.append( new String( ch, start, length ) );
		
	}

	/**
	 * Ignorable whitespace is dropped without being added to the character buffer.
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

	public void skippedEntity( String name ) throws SAXException {
		debug( "skippedentity = " + name );
	}

	/**
	 * Warnings and recoverable errors are only logged with line and system id and never rethrown,
	 * so parsing goes on after them.
	 */
	public void warning( org.xml.sax.SAXParseException warning ) throws org.xml.sax.SAXException {
		Logger.getInstance().errorMessage( "Parse Warning: Line :" + warning.getLineNumber() + "\n" + "URI:" + warning.getSystemId() + "\n" , warning);
	}

	public void error( org.xml.sax.SAXParseException error ) throws org.xml.sax.SAXException {
		Logger.getInstance().errorMessage( "Parse Error: Line :" + error.getLineNumber() + "\n" + "URI:" + error.getSystemId() + "\n" , error);
	}

	/**
	 * Fatal errors are logged the same way; this handler does not rethrow them itself.
	 */
	public void fatalError( org.xml.sax.SAXParseException exception ) throws org.xml.sax.SAXException {
		Logger.getInstance().errorMessage( "Parse Exc: Line :" + exception.getLineNumber() + "\n" + "URI:" + exception.getSystemId() + "\n" , exception );
		
	}

}
