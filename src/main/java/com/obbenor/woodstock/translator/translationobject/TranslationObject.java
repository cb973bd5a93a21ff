package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.engine.TranslationException;
import com.obbenor.woodstock.translator.interfaces.IMap;
import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * A compiled map, as the loader reads it from a map file: the header (TemplateHeader), then the
 * input and the output file format (each a type code and the object that the syntax of the
 * header's file type makes), the storage groups, the encodings, the syntax tokens, the symbols,
 * the template data, the rules, and the largest number of fields of a block and the number of
 * blocks (int each). All numbers are little-endian.
 */
public class TranslationObject implements IMap {

	/** the first 23 bytes of a compiled map; the 24th is free */
	public static final String IDENTITY = "WOODSTOCK TEMPLATE     ";

	protected TemplateHeader templateHeader;
	protected DataFormatModel dataModel;
	protected StorageSystemInfo storageSystemInfo = new StorageSystemInfo();
	protected EncodingInfo encodingInfo = new EncodingInfo();
	protected SyntaxTokenTable syntaxTokens = new SyntaxTokenTable();
	protected MapSymbols symbols = new MapSymbols();
	protected TemplateData templateData = new TemplateData();
	protected MapRules rules = new MapRules();
	protected int maxFieldsInAnyBlock;
	protected int totalNumberOfBlocks;
	private final SyntaxManager syntaxManager = new SyntaxManager();

	/**
	 * Map file versions (major byte, minor byte) from 2.0 up to 0x80.ff.
	 */
	public static boolean isSupportedMapVersion(int version) {
		return version >= 0x0200 && version <= 0x80ff;
	}

	/**
	 * Reads a compiled map from the stream (not closed).
	 */
	public static TranslationObject load(InputStream is) throws IOException {
		TranslationObject tobj = new TranslationObject();
		tobj.loadFromStream(new LEDataInputStream(is));
		return tobj;
	}

	protected String identity() {
		return IDENTITY;
	}

	public void loadFromStream(LEDataInputStream in) throws IOException {
		TemplateHeader header = new TemplateHeader();
		header.loadFromStream(in);
		if (!hasIdentity(header.templateMarker, identity())) {
			throw new TranslationException("not a compiled map");
		}
		templateHeader = header;
		FileFormat input = readFileFormat(in, header.getInputFileType());
		FileFormat output = readFileFormat(in, header.getOutputFileType());
		dataModel = new DataFormatModel(input, output);
		storageSystemInfo.loadFromStream(in);
		encodingInfo.loadFromStream(in);
		syntaxTokens.loadFromStream(in);
		symbols.loadFromStream(in);
		templateData.loadFromStream(in);
		rules.loadFromStream(in, this);
		maxFieldsInAnyBlock = in.readInt();
		totalNumberOfBlocks = in.readInt();
	}

	private static boolean hasIdentity(byte[] marker, String identity) throws UnsupportedEncodingException {
		byte[] id = identity.getBytes("ISO-8859-1");
		if (marker.length < id.length) return false;
		for (int i = 0; i < id.length; i++) {
			if (marker[i] != id[i]) return false;
		}
		return true;
	}

	private FileFormat readFileFormat(LEDataInputStream in, byte fileType) throws IOException {
		DataObject obj = DataObject.readObject(in, syntaxManager.getSyntaxFactory(fileType), null);
		if (!(obj instanceof FileFormat)) {
			throw new IOException("a file format was expected, not " + obj);
		}
		return (FileFormat) obj;
	}

	public TemplateHeader getTemplateHeader() {
		return templateHeader;
	}

	public DataFormatModel getDataModel() {
		return dataModel;
	}

	public StorageSystemInfo getStorageSystemInfo() {
		return storageSystemInfo;
	}

	public EncodingInfo getEncodingInfo() {
		return encodingInfo;
	}

	public SyntaxTokenTable getSyntaxTokens() {
		return syntaxTokens;
	}

	public MapSymbols getSymbols() {
		return symbols;
	}

	public TemplateData getTemplateData() {
		return templateData;
	}

	public MapRules getRules() {
		return rules;
	}

	public SyntaxManager getSyntaxManager() {
		return syntaxManager;
	}

	public int getMaxFieldsInAnyBlock() {
		return maxFieldsInAnyBlock;
	}

	public int getTotalNumberOfBlocks() {
		return totalNumberOfBlocks;
	}
}
