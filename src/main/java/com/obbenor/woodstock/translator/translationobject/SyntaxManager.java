package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.engine.TranslationException;
import com.obbenor.woodstock.translator.util.LogService;

import java.util.HashMap;
import java.util.Map;

/**
 * The syntax factories of the translator by syntax id: EDI 0, positional 1, XML 8, SQL 9, SWIFT 12,
 * CHIPS 13, FEDWIRE 14. Each factory class is looked up by name; a syntax whose classes are not
 * present is not available (a map of it is refused as an unsupported file type).
 */
public class SyntaxManager {

	static final String[] FACTORY_CLASSES = {
		"com.obbenor.woodstock.translator.translationobject.EDISyntaxFactory",
		"com.obbenor.woodstock.translator.translationobject.PositionalSyntaxFactory",
		"com.obbenor.woodstock.translator.translationobject.XMLSyntaxFactory",
		"com.obbenor.woodstock.translator.translationobject.SQLSyntaxFactory",
		"com.obbenor.woodstock.translator.translationobject.SWIFTSyntaxFactory",
		"com.obbenor.woodstock.translator.translationobject.CHIPSSyntaxFactory",
		"com.obbenor.woodstock.translator.translationobject.FEDWIRESyntaxFactory",
	};

	private final Map<Byte, SyntaxFactory> factories = new HashMap<Byte, SyntaxFactory>();

	public SyntaxManager() {
		for (String name : FACTORY_CLASSES) {
			try {
				SyntaxFactory f = (SyntaxFactory) Class.forName(name).getDeclaredConstructor().newInstance();
				factories.put(f.syntaxType(), f);
			} catch (Exception e) {
				LogService.logException("[SyntaxManager] syntax not available: " + name, e);
			} catch (LinkageError e) {
				LogService.logWarn("[SyntaxManager] syntax not available: " + name + ": " + e);
			}
		}
	}

	public SyntaxFactory getSyntaxFactory(byte fileType) {
		SyntaxFactory f = factories.get(Byte.valueOf(fileType));
		if (f == null) {
			throw new TranslationException("unsupported file type " + fileType);
		}
		return f;
	}
}
