package com.obbenor.woodstock.xml.schema;

import com.obbenor.woodstock.util.frame.Manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Resolves the schemas and DTDs that XML names to the copies installed in the schema folder of
 * the instance (&lt;INSTALL_DIR&gt;/schema), by file name: a system id of
 * "http://host/x/order.xsd" is read from &lt;INSTALL_DIR&gt;/schema/order.xsd. A name that is
 * not installed is left to the parser.
 */
public class SchemaResolver implements EntityResolver {

	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
		if (systemId == null) {
			return null;
		}
		String name = systemId.substring(Math.max(systemId.lastIndexOf('/'), systemId.lastIndexOf('\\')) + 1);
		String installDir = Manager.getProperty("si_config", "INSTALL_DIR", true);
		if (name.length() == 0 || installDir == null) {
			return null;
		}
		File schema = new File(new File(installDir, "schema"), name);
		if (!schema.isFile()) {
			return null;
		}
		InputSource source = new InputSource(new FileInputStream(schema));
		source.setPublicId(publicId);
		source.setSystemId(schema.toURI().toString());
		return source;
	}
}
