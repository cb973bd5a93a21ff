/*
 * Loads the service definitions through ServiceFactory and checks the services, operations,
 * message fields and service nodes they give. It also drives WsdlParser directly on small WSDL
 * texts. Operations are keyed by port type name plus operation name, and their type follows from
 * the order of input and output.
 */
package com.obbenor.woodstock.gbm.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.xml.sax.SAXParseException;

/**
 * The WSDL of the instance's service definitions becomes services with operations and fields.
 */
public class ServiceFactoryTest {

	@Test
	public void theServiceDefinitionsBecomeServicesAndOperations() {
		ServiceFactory.getInstance();
		Service ops = ServiceFactory.isService("OpsCommand");
		assertEquals("OpsCommandService", ops.getType());
		assertEquals(1, ops.getOperations().size());
		ServiceOperation op = (ServiceOperation) ops.getOperations().get(0);
		assertEquals("execute", op.getName());
		// The OpsCommand operation has type 2 and the BPMetaData one has type 1.
		assertEquals(2, op.getType());
		SchemaElement field = (SchemaElement) op.getInputMessage().getFields().get("opsCommand");
		assertEquals("ping", field.getValue());
		assertTrue(field.isRequired());
		ServiceOperation meta = (ServiceOperation) ServiceFactory.isService("BPMetaData").getOperations().get(0);
		assertEquals(1, meta.getType());
		assertEquals(2, meta.getInputMessage().getFields().size());
		// An unknown name gives null rather than throwing.
		assertNull(ServiceFactory.isService("NoSuchService"));
		// The loaded definitions give two service nodes.
		assertEquals(2, ServiceFactory.getServiceNodes().size());
	}

	@Test
	public void aMalformedWsdlIsReported() throws Exception {
		File f = File.createTempFile("bad", ".wsdl");
		f.deleteOnExit();
		Files.write(f.toPath(), "<definitions><message name=\"m\"></definitions>".getBytes(StandardCharsets.UTF_8));
		try {
			new WsdlParser().parseDefinition(WsdlParser.readXML(f.getPath()));
			fail("malformed WSDL parsed");
		} catch (SAXParseException e) {
			assertEquals(1, e.getLineNumber());
		}
	}

	@Test
	public void anOperationTypeFollowsTheOrderOfItsMessages() throws Exception {
		WsdlParser parser = new WsdlParser();
		parser.parseDefinition("<definitions><portType name=\"PT\"><operation name=\"op\"><output message=\"o\"/>"
			+ "<input message=\"i\"/></operation></portType></definitions>");
		// "PT" + "op" gives the key "PTop". An output that comes before the input makes the
		// operation type 3.
		WSDLOperation op = (WSDLOperation) parser.getOperationList().get("PTop");
		assertNotNull(op);
		assertEquals(3, op.getOperationType());
	}

	@Test
	public void aBindingKeepsTheMessagesOfItsPortTypeOperation() throws Exception {
		WsdlParser parser = new WsdlParser();
		parser.parseDefinition("<definitions><portType name=\"PT\"><operation name=\"op\"><input message=\"i\"/>"
			+ "</operation></portType><binding name=\"B\" type=\"PT\"><operation name=\"op\"><input/></operation>"
			+ "</binding></definitions>");
		// The binding's input names no message, so the operation keeps message "i" from its port
		// type.
		WSDLOperation op = (WSDLOperation) parser.getOperationList().get("PTop");
		assertTrue(op.getInputMessages().containsKey("i"));
	}
}
