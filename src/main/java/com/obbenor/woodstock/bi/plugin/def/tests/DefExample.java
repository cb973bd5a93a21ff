package com.obbenor.woodstock.bi.plugin.def.tests;

import com.obbenor.woodstock.bi.plugin.def.DefFactory;
import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.report;
import com.obbenor.woodstock.bi.plugin.def.util.DefResourceFactoryImpl;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.Diagnostician;

/**
 * <!-- begin-user-doc -->
 * A sample utility for the '<em><b>def</b></em>' model.
 * <!-- end-user-doc -->
 * @generated
 */
public class DefExample {

	/**
     * Prints a sample model, or loads and validates the given files.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public static void main(String[] args) {
		// Create a resource set
		ResourceSet resourceSet = new ResourceSetImpl();

		// Register the default resource factory -- only needed for stand-alone!
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new DefResourceFactoryImpl());

		// Register the package -- only needed for stand-alone!
		resourceSet.getPackageRegistry().put("http://www.obbenor.com/bi/reportdef", DefPackage.eINSTANCE);

		if (args.length == 0) {
			System.out.println("Enter a list of file paths or URIs that have content like this:");
			try {
				// Create a resource holding a sample report.
				Resource resource = resourceSet.createResource(URI.createURI("http:///My.def"));
				report myreport = DefFactory.eINSTANCE.createreport();
				resource.getContents().add(myreport);
				// Print the contents of the resource to System.out.
				resource.save(System.out, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			for (int i = 0; i < args.length; i++) {
				File file = new File(args[i]);
				URI fileURI = file.isFile() ? URI.createFileURI(file.getAbsolutePath()) : URI.createURI(args[i]);
				try {
					// Demand load the resource for this file.
					Resource resource = resourceSet.getResource(fileURI, true);
					System.out.println("Loaded " + fileURI);

					// Validate the contents of the loaded resource.
					for (Iterator i1 = resource.getContents().iterator(); i1.hasNext();) {
						EObject eObject = (EObject) i1.next();
						Diagnostic diagnostic = Diagnostician.INSTANCE.validate(eObject);
						if (diagnostic.getSeverity() != Diagnostic.OK) {
							printDiagnostic(diagnostic, "");
						}
					}
				} catch (RuntimeException exception) {
					System.out.println("Problem loading " + fileURI);
					exception.printStackTrace();
				}
			}
		}
	}

	/**
	 * @param diagnostic
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected static void printDiagnostic(Diagnostic diagnostic, String indent) {
		System.out.print(indent);
		System.out.println(diagnostic.getMessage());
		for (Iterator i = diagnostic.getChildren().iterator(); i.hasNext();) {
			Diagnostic childDiagnostic = (Diagnostic) i.next();
			printDiagnostic(childDiagnostic, indent + "  ");
		}
	}

}
