package com.obbenor.woodstock.interfaces.b2b;

import java.util.HashMap;

/**
 * The export side of the B2B foundation package (ReflectionProperties class B2BExportProxy).
 */
public interface IB2BExportProxy {

	/**
	 * Whether the selected resources (type to list of names) hold private keys or certificates.
	 */
	boolean hasPrivateKeyCerts(HashMap resourceObjectListMap);
}
