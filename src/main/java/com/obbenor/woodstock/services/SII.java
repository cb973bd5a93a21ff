package com.obbenor.woodstock.services;

import com.obbenor.security.lc.Feature;
import com.obbenor.security.lc.LM;
import com.obbenor.woodstock.util.NameValue;
import com.obbenor.woodstock.util.NameValuePairs;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A service instance: a configured service (a row of SERVICE_INSTANCE) with its definition
 * (DEF_NAME, see SDI) and its parameters (SERVICE_INST_PARMS, one set per PARM_VERSION). A service
 * named only in the property set services is an instance of itself with the parameters
 * &lt;name&gt;.parm.&lt;parm&gt; of that set.
 */
public class SII {
	private static final String COLS = "SERVICE_ID, SERVICE_NAME, DISPLAY_NAME, DEF_NAME, DESCRIPTION, GROUP_NAME, "
			+ "TARGET_ENV, ACTIVE_STATUS, SYSTEM_SERVICE, PARM_VERSION, BP_XML";

	private int serviceID = -1;
	private String name;
	private String displayName;
	private String defName;
	private String description;
	private String groupName;
	private String targetEnv = "all";
	private int activeStatus = 1;
	private int systemService;
	private int parmVersion = 1;
	private int operationalStatus;
	private String bpXml;
	private boolean loaded;
	private Properties parms = new Properties();
	private SDI sdi;

	public SII() {
	}

	/**
	 * An instance described by an element (attributes or child elements SERVICE_NAME or NAME,
	 * DEF_NAME, TARGET_ENV, DISPLAY_NAME, GROUP_NAME, ACTIVE_STATUS, OPERATIONAL_STATUS); with
	 * readDef its definition is looked up at once.
	 */
	public SII(Node node, boolean readDef) {
		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; attrs != null && i < attrs.getLength(); i++)
			setField(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node c = children.item(i);
			if (c.getNodeType() == Node.ELEMENT_NODE)
				setField(c.getNodeName(), c.getTextContent() == null ? null : c.getTextContent().trim());
		}
		if (readDef)
			sdi = SDI.getSDI(defName);
	}

	private void setField(String key, String value) {
		String k = key.toUpperCase().replace("_", "");
		if (k.equals("SERVICENAME") || k.equals("NAME"))
			name = value;
		else if (k.equals("DEFNAME") || k.equals("SERVICETYPE"))
			defName = value;
		else if (k.equals("TARGETENV"))
			targetEnv = value;
		else if (k.equals("DISPLAYNAME"))
			displayName = value;
		else if (k.equals("GROUPNAME"))
			groupName = value;
		else if (k.equals("DESCRIPTION"))
			description = value;
		else if (k.equals("ACTIVESTATUS"))
			activeStatus = Integer.parseInt(value);
		else if (k.equals("OPERATIONALSTATUS") || k.equals("STATUS"))
			operationalStatus = Integer.parseInt(value);
		else if (k.equals("SYSTEMSERVICE"))
			systemService = Integer.parseInt(value);
	}

	/** The instance of this name (its parameters loaded), null when none is configured. */
	public static SII get(String name) {
		return get(name, true);
	}

	/**
	 * The instance of this name, null when none is configured; with readDef its definition is read
	 * at once (otherwise on the first getSDI).
	 */
	public static SII get(String name, boolean readDef) {
		SII sii = new SII();
		sii.setServiceName(name);
		if (!sii.loaded)
			return null;
		if (readDef)
			sii.getSDI();
		return sii;
	}

	/** The instances of a definition, null when it has none. */
	public static SII[] list(SDI sdi) {
		return list(sdi.getName(), null);
	}

	/** The instances of the definition defName in the order given (an ORDER BY text or null). */
	public static SII[] list(String defName, String order) {
		NameValuePairs c = new NameValuePairs();
		c.addElement("DEF_NAME", defName);
		return query(c, order);
	}

	/**
	 * The instances whose columns match the criteria (name: a column expression, value: a LIKE
	 * pattern), in the order given. Every instance has all its columns, whatever cols names.
	 */
	public static SII[] list(String[] cols, NameValuePairs criteria, String order) {
		return query(criteria, order);
	}

	/** Every configured instance in the order given. */
	public static SII[] listAll(String order) {
		return query(null, order);
	}

	private static SII[] query(NameValuePairs criteria, String order) {
		StringBuilder sql = new StringBuilder("SELECT " + COLS + " FROM SERVICE_INSTANCE");
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; criteria != null && i < criteria.size(); i++) {
			NameValue nv = criteria.getElement(i);
			sql.append(i == 0 ? " WHERE " : " AND ").append(nv.name).append(" LIKE ?");
			values.add(nv.value);
		}
		if (order != null && order.trim().length() > 0)
			sql.append(" ORDER BY ").append(order);
		List<SII> out = new ArrayList<SII>();
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			PreparedStatement ps = conn.prepareStatement(sql.toString());
			try {
				for (int i = 0; i < values.size(); i++)
					ps.setString(i + 1, String.valueOf(values.get(i)));
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					SII sii = new SII();
					sii.readRow(rs);
					out.add(sii);
				}
			} finally {
				ps.close();
			}
			for (SII sii : out)
				sii.readParms(conn);
		} catch (Exception e) {
			LogService.out.log("SII.list: " + e);
			out.clear();
		} finally {
			if (conn != null)
				JDBCService.freeConnection(conn);
		}
		return out.isEmpty() ? null : out.toArray(new SII[out.size()]);
	}

	/**
	 * Names this instance and loads it: from SERVICE_INSTANCE (the name compared as the database
	 * compares it), else from the property set services.
	 */
	public void setServiceName(String serviceName) {
		name = serviceName;
		loaded = false;
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			PreparedStatement ps = conn.prepareStatement("SELECT " + COLS + " FROM SERVICE_INSTANCE WHERE SERVICE_NAME = ?");
			try {
				ps.setString(1, serviceName);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					readRow(rs);
					loaded = true;
				}
			} finally {
				ps.close();
			}
			if (loaded)
				readParms(conn);
		} catch (Exception e) {
			LogService.out.log("SII " + serviceName + ": " + e);
		} finally {
			if (conn != null)
				JDBCService.freeConnection(conn);
		}
		if (!loaded && serviceName != null) {
			Properties p = Manager.getProperties("services");
			if (p != null && p.getProperty(serviceName + ".class") != null) {
				defName = serviceName;
				displayName = serviceName;
				String prefix = serviceName + ".parm.";
				for (Enumeration<?> e = p.propertyNames(); e.hasMoreElements();) {
					String k = (String) e.nextElement();
					if (k.startsWith(prefix))
						parms.setProperty(k.substring(prefix.length()), p.getProperty(k));
				}
				loaded = true;
			}
		}
	}

	private void readRow(ResultSet rs) throws SQLException {
		serviceID = rs.getInt("SERVICE_ID");
		name = rs.getString("SERVICE_NAME");
		displayName = rs.getString("DISPLAY_NAME");
		defName = rs.getString("DEF_NAME");
		description = rs.getString("DESCRIPTION");
		groupName = rs.getString("GROUP_NAME");
		targetEnv = rs.getString("TARGET_ENV");
		activeStatus = rs.getInt("ACTIVE_STATUS");
		systemService = rs.getInt("SYSTEM_SERVICE");
		parmVersion = rs.getInt("PARM_VERSION");
		bpXml = rs.getString("BP_XML");
	}

	private void readParms(Connection conn) throws SQLException {
		parms = new Properties();
		PreparedStatement ps = conn.prepareStatement("SELECT NAME, VALUE FROM SERVICE_INST_PARMS WHERE SERVICE_ID = ? AND PARM_VERSION = ?");
		try {
			ps.setInt(1, serviceID);
			ps.setInt(2, parmVersion);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				if (rs.getString(2) != null)
					parms.setProperty(rs.getString(1), rs.getString(2));
			}
		} finally {
			ps.close();
		}
	}

	/** Reads the parameters of the current parameter version again. */
	public void reloadParms() {
		if (serviceID < 0)
			return;
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			readParms(conn);
		} catch (Exception e) {
			LogService.out.log("SII.reloadParms " + name + ": " + e);
		} finally {
			if (conn != null)
				JDBCService.freeConnection(conn);
		}
	}

	/**
	 * Stores this instance and its parameters as a new parameter version (version 1 for a new
	 * instance).
	 */
	public void save(Connection conn) throws SQLException {
		if (serviceID < 0) {
			PreparedStatement ps = conn.prepareStatement("INSERT INTO SERVICE_INSTANCE (SERVICE_NAME, DISPLAY_NAME, DEF_NAME, DESCRIPTION, "
					+ "GROUP_NAME, TARGET_ENV, ACTIVE_STATUS, SYSTEM_SERVICE, PARM_VERSION, BP_XML) VALUES (?,?,?,?,?,?,?,?,?,?)",
					Statement.RETURN_GENERATED_KEYS);
			try {
				parmVersion = 1;
				setRow(ps);
				ps.executeUpdate();
				ResultSet keys = ps.getGeneratedKeys();
				keys.next();
				serviceID = keys.getInt(1);
			} finally {
				ps.close();
			}
		} else {
			PreparedStatement ps = conn.prepareStatement("UPDATE SERVICE_INSTANCE SET SERVICE_NAME = ?, DISPLAY_NAME = ?, DEF_NAME = ?, DESCRIPTION = ?, "
					+ "GROUP_NAME = ?, TARGET_ENV = ?, ACTIVE_STATUS = ?, SYSTEM_SERVICE = ?, PARM_VERSION = ?, BP_XML = ? WHERE SERVICE_ID = ?");
			try {
				parmVersion = nextParmVersion(conn);
				setRow(ps);
				ps.setInt(11, serviceID);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		}
		PreparedStatement ps = conn.prepareStatement("INSERT INTO SERVICE_INST_PARMS (SERVICE_ID, NAME, PARM_VERSION, VALUE) VALUES (?,?,?,?)");
		try {
			for (Enumeration<?> e = parms.propertyNames(); e.hasMoreElements();) {
				String k = (String) e.nextElement();
				ps.setInt(1, serviceID);
				ps.setString(2, k);
				ps.setInt(3, parmVersion);
				ps.setString(4, parms.getProperty(k));
				ps.executeUpdate();
			}
		} finally {
			ps.close();
		}
		loaded = true;
	}

	private int nextParmVersion(Connection conn) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("SELECT MAX(PARM_VERSION) FROM SERVICE_INST_PARMS WHERE SERVICE_ID = ?");
		try {
			ps.setInt(1, serviceID);
			ResultSet rs = ps.executeQuery();
			int max = rs.next() ? rs.getInt(1) : 0;
			return Math.max(max, parmVersion) + 1;
		} finally {
			ps.close();
		}
	}

	private void setRow(PreparedStatement ps) throws SQLException {
		ps.setString(1, name);
		ps.setString(2, displayName == null ? name : displayName);
		ps.setString(3, defName);
		ps.setString(4, description);
		ps.setString(5, groupName);
		ps.setString(6, targetEnv == null ? "all" : targetEnv);
		ps.setInt(7, activeStatus);
		ps.setInt(8, systemService);
		ps.setInt(9, parmVersion);
		ps.setString(10, bpXml);
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** True when the name given to setServiceName matched a configured instance. */
	public boolean isNotNew() {
		return loaded;
	}

	/** True when the loaded instance's name is exactly this one (same case). */
	public boolean findExactMatch(String serviceName) {
		return loaded && name != null && name.equals(serviceName);
	}

	public Properties getParms() {
		return parms;
	}

	/** The value of a parameter of the current parameter version. */
	public String getProperty(String parm) {
		return parms.getProperty(parm);
	}

	public void setProperty(String parm, String value) {
		parms.setProperty(parm, value);
	}

	public int getServiceID() {
		return serviceID;
	}

	void setServiceID(int id) {
		serviceID = id;
	}

	/** Names this instance without loading it (an instance being built). */
	public void setServiceNameOnly(String serviceName) {
		name = serviceName;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName == null ? name : displayName;
	}

	public void setDisplayName(String s) {
		displayName = s;
	}

	public String getDefName() {
		return defName;
	}

	public void setDefName(String s) {
		defName = s;
		sdi = null;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String s) {
		description = s;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String s) {
		groupName = s;
	}

	public String getTargetEnv() {
		return targetEnv;
	}

	public void setTargetEnv(String s) {
		targetEnv = s;
	}

	/** The target environments (nodes) of TARGET_ENV, a comma-separated list. */
	public ArrayList getTargetEnvs() {
		ArrayList list = new ArrayList();
		if (targetEnv != null) {
			StringTokenizer st = new StringTokenizer(targetEnv, ",");
			while (st.hasMoreTokens())
				list.add(st.nextToken().trim());
		}
		return list;
	}

	public int getActiveStatus() {
		return activeStatus;
	}

	public void setActiveStatus(int s) {
		activeStatus = s;
	}

	public int getSystemService() {
		return systemService;
	}

	public int getOperationalStatus() {
		return operationalStatus;
	}

	public int getParmVersion() {
		return parmVersion;
	}

	public void setParmVersion(int v) {
		parmVersion = v;
	}

	public String getBpXml() {
		return bpXml;
	}

	public void setBpXml(String s) {
		bpXml = s;
	}

	public SDI getSDI() {
		if (sdi == null && defName != null)
			sdi = SDI.getSDI(defName);
		return sdi;
	}

	/** The service type of the instance's definition (SERVICE_DEF.SERVICE_TYPE; 0 without one). */
	public int getDefType() {
		return getSDI() == null ? 0 : getSDI().getServiceType();
	}

	/** Whether the installed licence covers this instance's service definition. */
	public boolean isLicensed() {
		return LM.checkLicense(Feature.SERVICE_TYPE, defName);
	}

	public boolean isAdapter() {
		return getSDI() != null && getSDI().isAdapter();
	}

	/** True for an adapter that keeps state between calls (kind "SF"). */
	public boolean isStatefulAdapter() {
		return isAdapter() && "SF".equalsIgnoreCase(getSDI().getLittleAType());
	}

	public String getInputMessageSchema() {
		return getSDI() == null ? null : getSDI().getProperty("InputMessageSchema");
	}

	public String getOutputMessageSchema() {
		return getSDI() == null ? null : getSDI().getProperty("OutputMessageSchema");
	}

	public String toString() {
		return getDisplayName() + " (" + defName + ")";
	}
}
