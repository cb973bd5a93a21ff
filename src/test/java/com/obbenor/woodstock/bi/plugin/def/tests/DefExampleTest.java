/*
 * Exercises report definition files through DefResourceFactoryImpl and the EMF Diagnostician.
 * DefExample.main is run with its output captured for a valid sample, for a copy with a bad value,
 * and with no argument. The sample is also loaded, changed, saved to a temporary file and
 * reloaded, and it is validated with a required part removed. The last tests check the model's
 * default for align, and containment: setting a child on a second parent takes it from the first.
 */
package com.obbenor.woodstock.bi.plugin.def.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.bi.plugin.def.DefFactory;
import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.alignmentEnum;
import com.obbenor.woodstock.bi.plugin.def.label;
import com.obbenor.woodstock.bi.plugin.def.report;
import com.obbenor.woodstock.bi.plugin.def.textField;
import com.obbenor.woodstock.bi.plugin.def.variable;
import com.obbenor.woodstock.bi.plugin.def.util.DefResourceFactoryImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Test;

/**
 * Report definitions loaded, validated and saved through the model's resource factory, as
 * DefExample and the editor do (sample: runtime/samples/orders.def).
 */
public class DefExampleTest {

	private static final File SAMPLE = new File("runtime/samples/orders.def");

	/**
	 * Captures what DefExample.main prints by swapping System.out for a buffer. The original is
	 * restored in finally even if main throws.
	 */
	private static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			DefExample.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	/**
	 * The factory makes a resource for the absolute file URI, and load(null) reads it with default
	 * options. The first root object is cast to report, so a file whose root is anything else
	 * fails with ClassCastException.
	 */
	private static report load(File file) throws Exception {
		Resource resource = new DefResourceFactoryImpl().createResource(URI.createFileURI(file.getAbsolutePath()));
		resource.load(null);
		return (report) resource.getContents().get(0);
	}

	@Test
	public void defExampleLoadsAndValidatesADefinitionAndRefusesAWrongEnumValue() throws Exception {
		// a valid definition: loaded, and the validator has nothing to say
		assertEquals("Loaded " + URI.createFileURI(SAMPLE.getAbsolutePath()) + "\n", run(SAMPLE.getPath()).replace("\r", ""));

		File bad = File.createTempFile("bad", ".def");
		bad.deleteOnExit();
		String text = new String(Files.readAllBytes(SAMPLE.toPath()), StandardCharsets.US_ASCII);
		// Only the dataType value changes, from Double to Money, which is not one of the enum's
		// values. Loading the copy therefore fails, and main prints a problem line instead of
		// "Loaded".
		Files.write(bad.toPath(), text.replace("dataType=\"Double\"", "dataType=\"Money\"").getBytes(StandardCharsets.US_ASCII));
		assertTrue(run(bad.getPath()).startsWith("Problem loading "));

		// with no argument a new definition is printed
		assertTrue(run().contains("<report name=\"\"/>"));
	}

	@Test
	public void aChangedDefinitionSavesAndLoadsAgainUnchanged() throws Exception {
		report r = load(SAMPLE);
		variable v = (variable) r.getTemplate().getVariables().getVariable().get(0);
		v.setVariableExpression("AMOUNT * 2");
		// unsetValue clears the title's value together with its set flag. The reload below checks
		// that the flag is still unset after the round trip through the file.
		r.getTemplate().getTitle().unsetValue();
		File copy = File.createTempFile("copy", ".def");
		copy.deleteOnExit();
		// Pointing the resource at the temporary copy makes save write there and leaves the sample
		// file untouched.
		r.eResource().setURI(URI.createFileURI(copy.getAbsolutePath()));
		r.eResource().save(null);

		report again = load(copy);
		// EcoreUtil.equals compares both trees feature by feature, so a change lost on the way
		// through the file fails here.
		assertTrue(EcoreUtil.equals(r, again));
		assertFalse(again.getTemplate().getTitle().isSetValue());
		assertEquals(Diagnostic.OK, Diagnostician.INSTANCE.validate(again).getSeverity());
	}

	@Test
	public void theValidatorReportsARequiredPartThatIsMissing() throws Exception {
		report r = load(SAMPLE);
		// With its field list empty the template lacks a required part. The first child diagnostic
		// names the 'field' feature.
		r.getTemplate().getFields().getField().clear();
		Diagnostic d = Diagnostician.INSTANCE.validate(r);
		assertEquals(Diagnostic.ERROR, d.getSeverity());
		assertTrue(((Diagnostic) d.getChildren().get(0)).getMessage().contains("'field'"));
	}

	@Test
	public void alignDefaultsToTheLeftLiteral() {
		assertSame(alignmentEnum.LEFT_LITERAL, DefPackage.eINSTANCE.getlabel_Align().getDefaultValue());
		assertSame(alignmentEnum.LEFT_LITERAL, DefPackage.eINSTANCE.getvalue_Align().getDefaultValue());
		assertSame(alignmentEnum.LEFT_LITERAL, DefPackage.eINSTANCE.getdetailValue_Align().getDefaultValue());
		assertSame(alignmentEnum.LEFT_LITERAL, DefFactory.eINSTANCE.createlabel().getAlign());
	}

	@Test
	public void aChildMovedToAnotherParentLeavesTheFirst() {
		DefFactory f = DefFactory.eINSTANCE;
		textField first = f.createtextField();
		textField second = f.createtextField();
		label l = f.createlabel();
		first.setLabel(l);
		// label is a containment reference, and an EMF object has one container at a time. Setting
		// it on second therefore removes it from first, whose getLabel turns null.
		second.setLabel(l);
		assertEquals(null, first.getLabel());
		assertSame(second, l.eContainer());
		assertNotSame(first, l.eContainer());
	}
}
