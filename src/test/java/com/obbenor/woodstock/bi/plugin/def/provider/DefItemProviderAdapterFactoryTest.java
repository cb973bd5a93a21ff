/*
 * Asks the generated EMF item providers what an editor would. It creates one object of each EClass
 * in DefPackage, adapts it through a ComposedAdapterFactory wrapping
 * DefItemProviderAdapterFactory, and checks its label, icon and property descriptors. Further
 * tests cover the new-child descriptors of a template and the change notifications the composed
 * factory passes to its listeners. The last test covers Messages: formatting with arguments, a
 * replaced bundle, and its main entry point.
 */
package com.obbenor.woodstock.bi.plugin.def.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.bi.plugin.def.DefFactory;
import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.Messages;
import com.obbenor.woodstock.bi.plugin.def.label;
import com.obbenor.woodstock.bi.plugin.def.template;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.junit.Test;

/**
 * What an editor asks of the item providers: labels, icons, property descriptors and new children,
 * for every kind of object of the report definition model; and the strings behind them.
 */
public class DefItemProviderAdapterFactoryTest {

	/**
	 * The composed factory chooses a provider by the interface passed to adapt, and its listeners
	 * receive the notifications fired by every provider it hands out.
	 */
	private final ComposedAdapterFactory factory = new ComposedAdapterFactory(new AdapterFactory[] { new DefItemProviderAdapterFactory() });

	@Test
	public void everyKindOfObjectHasALabelAnIconAndNamedProperties() throws Exception {
		int kinds = 0;
		// getEClassifiers also returns data types and enums, which the factory cannot create, so
		// only EClass entries are tried and counted. The model is expected to have 34 of them.
		for (Object classifier : DefPackage.eINSTANCE.getEClassifiers()) {
			if (!(classifier instanceof EClass))
				continue;
			EObject o = DefFactory.eINSTANCE.create((EClass) classifier);
			IItemLabelProvider labels = (IItemLabelProvider) factory.adapt(o, IItemLabelProvider.class);
			assertNotNull(labels.getText(o));
			URL icon = (URL) labels.getImage(o);
			// Opening and closing the stream proves the icon URL points at a real resource. The
			// cast means a provider returning any other image type fails here.
			icon.openStream().close();
			IItemPropertySource properties = (IItemPropertySource) factory.adapt(o, IItemPropertySource.class);
			for (Object p : properties.getPropertyDescriptors(o)) {
				IItemPropertyDescriptor d = (IItemPropertyDescriptor) p;
				assertNotNull(d.getDisplayName(o));
				assertNotNull(d.getDescription(o));
			}
			kinds++;
		}
		assertEquals(34, kinds);

		label l = DefFactory.eINSTANCE.createlabel();
		IItemLabelProvider labels = (IItemLabelProvider) factory.adapt(l, IItemLabelProvider.class);
		// With no value the label is the type name alone. Once value is set it becomes type name,
		// colon, space and value.
		assertEquals("Label", labels.getText(l));
		l.setValue("Total");
		assertEquals("Label: Total", labels.getText(l));
		IItemPropertyDescriptor align = ((IItemPropertySource) factory.adapt(l, IItemPropertySource.class)).getPropertyDescriptor(l, "align");
		assertEquals("Align", align.getDisplayName(l));
		// The align descriptor offers exactly three choices.
		assertEquals(3, align.getChoiceOfValues(l).size());
	}

	@Test
	public void aTemplateOffersItsPartsAsNewChildrenAndRelabelsOnChange() {
		template t = DefFactory.eINSTANCE.createtemplate();
		IEditingDomainItemProvider provider = (IEditingDomainItemProvider) factory.adapt(t, IEditingDomainItemProvider.class);
		// With no editing domain and no sibling, the provider lists every child the template can
		// take. Each descriptor is a CommandParameter whose feature says where the new child would
		// go.
		Collection children = provider.getNewChildDescriptors(t, null, null);
		List features = new ArrayList();
		for (Object c : children)
			features.add(((CommandParameter) c).getEStructuralFeature());
		assertTrue(features.contains(DefPackage.eINSTANCE.gettemplate_Title()));
		assertTrue(features.contains(DefPackage.eINSTANCE.gettemplate_Summary()));

		label l = DefFactory.eINSTANCE.createlabel();
		// The label is adapted once before the change so that its item provider exists. The
		// provider can then forward the change to the composed factory's listeners, and one
		// setValue must produce exactly one notification.
		factory.adapt(l, IItemLabelProvider.class);
		final List seen = new ArrayList();
		factory.addListener(new INotifyChangedListener() {
			public void notifyChanged(Notification n) {
				seen.add(n);
			}
		});
		l.setValue("x");
		assertEquals(1, seen.size());
	}

	@Test
	public void messagesFormatArgumentsKeepApostrophesAndMainPrintsTheLocaleString() throws Exception {
		// The pattern puts its argument after "Chart: ". A plain "4" is not a key, so it is
		// inserted as it is.
		assertEquals("Chart: 4", Messages.getString("_UI_chart_type_with_Colon", new Object[] { "4" }));
		// a string argument that is itself a key is replaced by its text
		assertEquals("Chart: Label", Messages.getString("_UI_chart_type_with_Colon", new Object[] { "_UI_label_type" }));
		assertEquals(null, Messages.getString("no.such.key"));

		File own = File.createTempFile("plugin", ".properties");
		own.deleteOnExit();
		Files.write(own.toPath(), "open=Can't open {0}\n".getBytes("ISO-8859-1"));
		// configure points Messages at another properties file. The apostrophe in "Can't" must
		// survive formatting, although MessageFormat itself treats a single quote as a quoting
		// character.
		Messages.configure(own.toURI().toURL());
		assertEquals("Can't open a.def", Messages.getString("open", new Object[] { "a.def" }));

		// System.out is swapped for a buffer and restored in finally so main's output can be
		// compared. main also sets the default locale from -locale, which the next assert reads.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			Messages.main(new String[] { "-locale", "en_US" });
		} finally {
			System.setOut(out);
		}
		assertEquals(Locale.US, Locale.getDefault());
		// The expected output is the locale name followed by one message text. Carriage returns
		// are dropped so the check also holds with Windows line endings.
		assertEquals("en_US\nReport page view\n", buf.toString().replace("\r", ""));
	}
}
