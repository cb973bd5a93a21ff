package com.obbenor.woodstock.xml.schema;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.workflow.WorkFlowContext;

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
 * not installed is left to the parser. With a process context set, a name that is the id of a
 * document of the process is read from that document first.
 */
public class SchemaResolver implements EntityResolver {

	private WorkFlowContext wfc;

	/**
	 * The process whose documents may hold the schemas.
	 */
	public void setWorkFlowContext(WorkFlowContext wfc) {
		this.wfc = wfc;
	}

	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
		if (systemId == null) {
			return null;
		}
		String name = systemId.substring(Math.max(systemId.lastIndexOf('/'), systemId.lastIndexOf('\\')) + 1);
		if (wfc != null && name.length() > 0) {
			com.obbenor.woodstock.workflow.Document doc = wfc.getDocByRef(name);
			if (doc != null) {
				try {
					InputSource source = new InputSource(doc.getInputStream());
					source.setPublicId(publicId);
					source.setSystemId(systemId);
					return source;
				} catch (Exception e) {
					throw new IOException("Document " + name + " of process " + wfc.getWorkFlowId() + " cannot be read: " + e.getMessage(), e);
				}
			}
		}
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
