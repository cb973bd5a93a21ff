/*
 * Recomputes tuning defaults from formulas for the keys chosen by a regex given as the first
 * program argument. main loads the tuning file and the formula file, pushes two container settings
 * from the file to the database, and asks the database whether this node already has tuning rows.
 * recalculate then reads formula inputs from the database or from the file and fills in only
 * values stored as "0". The tuning file is always stored, and any changed keys are written back to
 * the database last.
 */
package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.util.FlatUtil;
import com.obbenor.woodstock.util.NameValue;
import com.obbenor.woodstock.util.formula.FormulaParser;
import com.obbenor.woodstock.util.formula.FormulaSubstitutor;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.ConnectionService;
import com.obbenor.woodstock.util.frame.props.PropertiesLoader;
import com.obbenor.woodstock.util.frame.props.TuningPropertiesLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

public class RecalculateTuningDefaults {

	/**
	 * Tuning file loader, loaded in main. When the database has no rows for this node, recalculate
	 * reads formula inputs from it and writes results into it; main then stores it.
	 */
	private static PropertiesLoader physicalTuningProps = null;

	// for DB support...
	private static TuningPropertiesLoader dbTuningProps = null;

	/**
	 * Each entry maps a tuning key to a formula string that is evaluated for that key.
	 */
	private static PropertiesLoader tuningFormulasProps = null;

	/**
	 * Platform token matched as a substring of formula keys, so only keys written for the running
	 * OS are recalculated.
	 */
	private static String os = System.getProperty("os.name");

	static {
		if (os.equals("OS/400")) {
			os = "OS400";
		} else if (os.equals("OS/390")) {
			os = "OS390";
		} else if (os.equals("z/OS")) {
			os = "OS390";
		} else if (os.indexOf("Win") != -1) {
			os = "Windows";
		}
		// A 64-bit JVM adds a suffix, so "Windows 10" becomes "Windows-64"; OS400 never gets the
		// suffix.
		if (FlatUtil.is64BitJVM() && !os.equals("OS400"))
			os = os + "-64";
	}

	public static void main(String[] args) throws Exception {
		// The vendor file supplies the paths of the tuning file and the formula file.
		Properties p = Manager.getProperties("vendorFile");
		String tuningPropStr = p.getProperty("tuning");
		String formulaPropsStr = p.getProperty("tuning_formulas");
		// With no argument this throws ArrayIndexOutOfBoundsException before any file is loaded.
		String regEx = args[0];

		Properties changedProperties = new Properties();

		physicalTuningProps = new PropertiesLoader(tuningPropStr);
		physicalTuningProps.load();
		tuningFormulasProps = new PropertiesLoader(formulaPropsStr);
		tuningFormulasProps.load();

		// sync NUM_CONTAINER_NODES = 1 or MEMORY_CONTAINER = 512 from the
		// properties file to DB
		syncPropertyFileChanges(physicalTuningProps);

		// The database loader is created only after the sync, so it already holds the synced
		// container values.
		dbTuningProps = new TuningPropertiesLoader("");
		dbTuningProps.load();
		// This decides whether recalculate reads and updates the database values or the file
		// values.
		boolean isPropertiesExistInDB = isPropertiesExistinDB();

		recalculate(tuningFormulasProps, physicalTuningProps, regEx, changedProperties, dbTuningProps,
				isPropertiesExistInDB);

		// The file is stored whether or not recalculate changed anything in it.
		physicalTuningProps.store();
		physicalTuningProps.close();

		tuningFormulasProps.close();

		// Changed keys reach the database through a fresh loader inside
		// updateChangedPropertiesInDB.
		if (!changedProperties.isEmpty())
			updateChangedPropertiesInDB(changedProperties);
	}

	public static void recalculate(PropertiesLoader formulaProp, PropertiesLoader physicalTuningProps, String regEx,
			Properties changedProperties, TuningPropertiesLoader dbTuningProps, boolean isPropertiesExistInDB) {
		Enumeration nameValues = formulaProp.elements();
		PerformanceUtil pu = new PerformanceUtil();

		while (nameValues.hasMoreElements()) {
			NameValue nameValue = (NameValue) nameValues.nextElement();
			String formula = (String) nameValue.value;
			String key = nameValue.name;

			// A key must not be a memory property, must contain the OS token and must match the
			// whole regex, because String.matches needs a full match. On a 32-bit Windows JVM,
			// keys containing "Windows-64" are skipped even though they contain "Windows".
			if (!pu.isKeyMacthesMemoryProp(key) && (key.contains(os)) && !key.contains(os + "-64")
					&& (key.matches(regEx))) {
				// Results are truncated toward zero by intValue, so a formula giving 1536.9 stores
				// "1536".
				double value = 0;
				int intValue = 0;

				if (isPropertiesExistInDB) {
					System.out.println("\n isPropertiesExistInDB is true : using properties from db");
					FormulaSubstitutor fs = new FormulaSubstitutor();

					// Formula variables are replaced with values from the database tuning set
					// before the expression is parsed.
					formula = fs.substituteFormulaForTuning(formula, dbTuningProps.getTuningProperties());
					try {
						FormulaParser fp = new FormulaParser(formula);
						value = FormulaParser.expressionValue();
						intValue = new Double(value).intValue();

						String isZero = dbTuningProps.getProperty(key);

						// Only a stored "0" is replaced, so a value that is already set is kept
						// even when its formula now gives something else.
						if (isZero.equals("0")) {
							dbTuningProps.setProperty(key, new Integer(intValue).toString());
							changedProperties.put(key, new Integer(intValue).toString());
						}

						// Both container keys are added for every key whose formula evaluates, so
						// the final database update carries them even when no value was "0".
						changedProperties.put("NUM_CONTAINER_NODES", dbTuningProps.getProperty("NUM_CONTAINER_NODES"));
						changedProperties.put("MEMORY_CONTAINER", dbTuningProps.getProperty("MEMORY_CONTAINER"));

					} catch (Exception e) {
						e.printStackTrace();
						if (BaseUIGlobals.out != null)
							BaseUIGlobals.out.logException("RecalculateTuningDefaults.recalculate() ", e);
						else
							e.printStackTrace();
					}
				} else {
					System.out.println("\n isPropertiesExistInDB is false : using properties from physical file");
					FormulaSubstitutor fs = new FormulaSubstitutor();

					// In the file branch, variables are taken from the tuning file loader itself.
					formula = fs.substituteFormula(formula, physicalTuningProps);

					try {
						FormulaParser fp = new FormulaParser(formula);
						value = FormulaParser.expressionValue();

						intValue = new Double(value).intValue();

						String isZero = physicalTuningProps.getProperty(key);

						if (isZero.equals("0")) {
							physicalTuningProps.setProperty(key, new Integer(intValue).toString());
							changedProperties.put(key, new Integer(intValue).toString());
						}

						changedProperties.put("NUM_CONTAINER_NODES",
								physicalTuningProps.getProperty("NUM_CONTAINER_NODES"));
						changedProperties.put("MEMORY_CONTAINER", physicalTuningProps.getProperty("MEMORY_CONTAINER"));
					} catch (Exception e) {
						e.printStackTrace();
						if (BaseUIGlobals.out != null)
							BaseUIGlobals.out.logException("RecalculateTuningDefaults.recalculate() ", e);
						else
							e.printStackTrace();
					}
				}
			}
		}
	}

	// write the given properties to the tuning properties in DB
	public static void updateChangedPropertiesInDB(Properties changedProperties) throws Exception {
		// The current database values are loaded first, so keys absent from changedProperties keep
		// their stored values when store runs.
		TuningPropertiesLoader tuningPropsFromDB = new TuningPropertiesLoader("");

		tuningPropsFromDB.load();
		System.out.println("Following tuning properties were changed in property file, synching them back to db.");

		Enumeration pEnum = changedProperties.keys();

		while (pEnum.hasMoreElements()) {
			String key = (String) pEnum.nextElement();

			tuningPropsFromDB.setProperty(key, changedProperties.getProperty(key));
			System.out.println("Synching key : " + key + " for value : " + changedProperties.getProperty(key));
		}

		tuningPropsFromDB.store();
	}

	// return true if TUNING_PROPERTIES has records for this node
	public static boolean isPropertiesExistinDB() throws Exception {
		// A single row for the node is enough; the rows themselves are not read.
		boolean isExist = false;
		Connection conn = null;
		Properties sandboxCfgProps = Manager.getProperties("si_config");
		StringBuffer selectSQL = new StringBuffer("SELECT * FROM TUNING_PROPERTIES WHERE NODE_NAME = ? ");
		PreparedStatement selectPstmt = null;
		ResultSet rs = null;
		int count = 0;

		// A missing NODE_NAME is bound as SQL NULL, and "= NULL" matches no row, so the method
		// returns false.
		String nodeName = sandboxCfgProps.getProperty("NODE_NAME");

		if (nodeName != null)
			nodeName = nodeName.trim();

		try {
			conn = ConnectionService.getInstance().getConnection();
			selectPstmt = conn.prepareStatement(selectSQL.toString());
			selectPstmt.setString(1, nodeName);

			rs = selectPstmt.executeQuery();

			// a row of the node means its properties exist
			if (rs.next()) {
				count = 1;
			}

			if (count > 0) {
				isExist = true;
			}
		} catch (Exception e) {
			System.out.println("Exception in isPropertiesExistinDB() : " + e);
			e.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}

			try {
				if (selectPstmt != null)
					selectPstmt.close();
			} catch (SQLException e) {
			}

			// The connection goes back to ConnectionService through freeConnection rather than
			// being closed directly.
			if (conn != null) {
				ConnectionService.getInstance().freeConnection(conn);
				conn = null;
			}
		}

		return isExist;
	}

	// sync changes to NUM_CONTAINER_NODES and MEMORY_CONTAINER
	// in properties file to DB
	public static void syncPropertyFileChanges(PropertiesLoader physicalTuningProps) throws Exception {
		// Only the two container keys are collected, and only at the values 1 and 512.
		Properties cProperties = new Properties();

		if (physicalTuningProps != null) {
			String numNode = physicalTuningProps.getProperty("NUM_CONTAINER_NODES");

			// The test trims the value, so " 1 " qualifies, but the untrimmed value is what gets
			// sent to the database.
			if (numNode != null && numNode.trim().equalsIgnoreCase("1")) {
				cProperties.put("NUM_CONTAINER_NODES", numNode);
				System.out.println("syncPropertyFileChanges : will sync NUM_CONTAINER_NODES = 1 to db");
			}

			String mem = physicalTuningProps.getProperty("MEMORY_CONTAINER");

			if (mem != null && mem.trim().equalsIgnoreCase("512")) {
				cProperties.put("MEMORY_CONTAINER", mem);
				System.out.println("syncPropertyFileChanges : will sync MEMORY_CONTAINER = 512 to db");
			}

			// When neither key has its trigger value, the database is not touched.
			if (!cProperties.isEmpty()) {
				updateChangedPropertiesInDB(cProperties);
			}
		}
	}
}
