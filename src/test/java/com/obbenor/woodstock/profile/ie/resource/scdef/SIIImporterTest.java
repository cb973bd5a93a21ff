/*
 * Drives SIIImporter by hand with nested resource and sub-resource calls, then reads the result
 * back through SII and cleans the rows up over JDBC. One test imports a service configuration and
 * re-imports it with update on, checking that each import adds a parameter version and that
 * earlier versions stay readable. The others check that a CDNetmap parameter returns its pool
 * connection and that an unknown DEF_NAME never becomes a resource name.
 */
package com.obbenor.woodstock.profile.ie.resource.scdef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.profile.ie.IEReport;
import com.obbenor.woodstock.services.SII;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.pool.PoolManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * A service configuration is imported into SERVICE_INSTANCE / SERVICE_INST_PARMS; a second
 * import with update makes a new parameter version; an unknown service type is not imported.
 */
public class SIIImporterTest {

	/**
	 * Feeds one SERVICE_INSTANCE with one PARM, "priority", in begin/set/end nesting order, so
	 * every sub-resource closes before its resource does. Returns the importer with the resource
	 * read but not yet imported.
	 */
	private static SIIImporter read(String name, String def, String priority) {
		SIIImporter imp = new SIIImporter();
		imp.setIEReport(new IEReport("test"));
		imp.beginResource("SERVICE_INSTANCE");
		imp.setData("NAME", name);
		imp.setData("DEF_NAME", def);
		imp.setData("TARGET_ENV", "all");
		imp.beginSubResource("PARM");
		imp.setData("name", "priority");
		imp.setData("value", priority);
		imp.endSubResource();
		imp.endResource();
		return imp;
	}

	@Test
	public void importsAndUpdatesAServiceConfiguration() throws Exception {
		String name = "ImportedSvc" + System.nanoTime();
		try {
			SIIImporter imp = read(name, "ExecCtrlService", "6");
			// The second argument is false on the first import and true on the re-import below.
			imp.importResources(new ArrayList(Arrays.asList(name)), false);
			assertEquals(Arrays.asList(name), imp.getImportedResourceNames());
			SII sii = SII.get(name);
			assertEquals("ExecCtrlService", sii.getDefName());
			assertEquals("6", sii.getProperty("priority"));
			// A first import starts the parameters at version 1.
			assertEquals(1, sii.getParmVersion());

			imp = read(name, "ExecCtrlService", "8");
			// Re-importing with true and priority 8 adds parameter version 2 and leaves version 1
			// in place.
			imp.importResources(new ArrayList(Arrays.asList(name)), true);
			sii = SII.get(name);
			assertEquals("8", sii.getProperty("priority"));
			assertEquals(2, sii.getParmVersion());
			// Pointing the SII back at version 1 and reloading brings priority 6 back, which shows
			// the update kept the old parameters.
			sii.setParmVersion(1);
			sii.reloadParms();
			assertEquals("6", sii.getProperty("priority"));
		} finally {
			Connection c = JDBCService.getConnection();
			try {
				// The parameter rows go first: their subquery finds the SERVICE_ID through the
				// instance row, so deleting the instance first would leave them behind.
				PreparedStatement ps = c.prepareStatement("DELETE FROM SERVICE_INST_PARMS WHERE SERVICE_ID IN (SELECT SERVICE_ID FROM SERVICE_INSTANCE WHERE SERVICE_NAME = ?)");
				ps.setString(1, name);
				ps.executeUpdate();
				ps = c.prepareStatement("DELETE FROM SERVICE_INSTANCE WHERE SERVICE_NAME = ?");
				ps.setString(1, name);
				ps.executeUpdate();
			} finally {
				JDBCService.freeConnection(c);
			}
		}
	}

	@Test
	public void aCDNetmapParameterGivesItsConnectionBack() throws Exception {
		// Pool size is read before and after the CDNetmap PARM is handled; if a connection were
		// taken there and not given back, the two sizes would differ.
		String pool = Manager.getProperty("dbPool").trim();
		int held = PoolManager.getSize(pool);
		SIIImporter imp = new SIIImporter();
		imp.setIEReport(new IEReport("test"));
		imp.beginResource("SERVICE_INSTANCE");
		imp.setData("NAME", "NetmapSvc" + System.nanoTime());
		imp.beginSubResource("PARM");
		imp.setData("name", "CDNetmap");
		imp.setData("value", "MyNetmap");
		imp.endSubResource();
		assertEquals(held, PoolManager.getSize(pool));
	}

	@Test
	public void unknownServiceTypeIsNotImported() throws Exception {
		String name = "BadSvc" + System.nanoTime();
		SIIImporter imp = read(name, "NoSuchServiceType", "1");
		// An unknown DEF_NAME is dropped while the resource is read, so importing its name
		// afterward finds nothing, and SII.get returns null.
		assertTrue(imp.getResourceNames().isEmpty());
		imp.importResources(new ArrayList(Arrays.asList(name)), false);
		assertNull(SII.get(name));
	}
}
