/*
 * Loads the sample skin file through ReportskinResourceFactoryImpl and validates it. The test then
 * changes one variable, adds another, saves to a temporary file and compares the reloaded model
 * with EcoreUtil.equals. A second test builds a skin in memory with a bare variable and checks
 * that the validator reports it.
 */
package com.obbenor.woodstock.bi.plugin.reportskin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.bi.plugin.reportskin.util.ReportskinResourceFactoryImpl;

import java.io.File;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Test;

/**
 * Skin files loaded and saved through the skin model's resource factory (sample:
 * runtime/samples/reports.reportskin).
 */
public class ReportSkinsTest {

	/**
	 * Takes the file's first root object as ReportSkins. load(null) reads with default options,
	 * and any other root type fails the cast.
	 */
	private static ReportSkins load(File file) throws Exception {
		Resource resource = new ReportskinResourceFactoryImpl().createResource(URI.createFileURI(file.getAbsolutePath()));
		resource.load(null);
		return (ReportSkins) resource.getContents().get(0);
	}

	@Test
	public void aChangedSkinFileSavesAndLoadsAgainUnchanged() throws Exception {
		ReportSkins skins = load(new File("runtime/samples/reports.reportskin"));
		assertEquals(Diagnostic.OK, Diagnostician.INSTANCE.validate(skins).getSeverity());
		Skin blue = (Skin) skins.getSkin().get(0);
		assertEquals("Blue", blue.getName());
		// The third variable of the first skin, Blue, is expected to hold the detail value font.
		Variable font = (Variable) blue.getVariable().get(2);
		assertSame(skinvars.DETAIL_VALUE_FONT_LITERAL, font.getName());
		font.setValue("Helvetica");
		Variable v = ReportskinFactory.eINSTANCE.createVariable();
		v.setName(skinvars.SUMMARY_VALUE_FONT_COLOR_LITERAL);
		v.setValue("#FF0000");
		blue.getVariable().add(v);

		File copy = File.createTempFile("skins", ".reportskin");
		copy.deleteOnExit();
		skins.eResource().setURI(URI.createFileURI(copy.getAbsolutePath()));
		skins.eResource().save(null);
		ReportSkins again = load(copy);
		assertTrue(EcoreUtil.equals(skins, again));
	}

	@Test
	public void aVariableWithoutNameOrValueFailsValidation() {
		Skin skin = ReportskinFactory.eINSTANCE.createSkin();
		skin.setName("Empty");
		Variable v = ReportskinFactory.eINSTANCE.createVariable();
		skin.getVariable().add(v);
		assertFalse(v.isSetName());
		// An unset name still reads as NONE_LITERAL, yet validation reports an error. The two
		// child diagnostics match the variable having neither a name nor a value.
		assertSame(skinvars.NONE_LITERAL, v.getName());
		Diagnostic d = Diagnostician.INSTANCE.validate(skin);
		assertEquals(Diagnostic.ERROR, d.getSeverity());
		assertEquals(2, d.getChildren().size());
	}
}
