package com.obbenor.woodstock.services;

import com.obbenor.woodstock.services.controller.ServicesControllerImpl;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * A service definition: the kind of a service (its class, type and adapter settings). Read from
 * SERVICE_DEF; a service named only in the property set services is its own definition.
 */
public class SDI {
	private String name;
	private String className;
	private String description;
	private int implType;
	private int serviceType;
	private int systemService;
	private String lookupName;
	private String adapterType;
	private String adapterClass;
	private Properties props = new Properties();

	/** The definition of this name, null when neither SERVICE_DEF nor the services set knows it. */
	public static SDI getSDI(String name) {
		if (name == null)
			return null;
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			PreparedStatement ps = conn.prepareStatement("SELECT * FROM SERVICE_DEF WHERE DEF_NAME = ?");
			try {
				ps.setString(1, name);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					SDI sdi = new SDI();
					sdi.name = rs.getString("DEF_NAME");
					sdi.className = rs.getString("CLASS_NAME");
					sdi.description = rs.getString("DESCRIPTION");
					sdi.implType = rs.getInt("IMPL_TYPE");
					sdi.serviceType = rs.getInt("SERVICE_TYPE");
					sdi.systemService = rs.getInt("SYSTEM_SERVICE");
					sdi.lookupName = rs.getString("LOOKUP_NAME");
					sdi.adapterType = rs.getString("ADAPTER_TYPE");
					sdi.adapterClass = rs.getString("ADAPTER_CLASS");
					if (rs.getString("XML_VERSION") != null)
						sdi.props.setProperty("XMLVersion", rs.getString("XML_VERSION"));
					return sdi;
				}
			} finally {
				ps.close();
			}
		} catch (Exception e) {
			LogService.out.log("SDI.getSDI " + name + ": " + e);
		} finally {
			if (conn != null)
				JDBCService.freeConnection(conn);
		}
		ServiceInfo info = ServicesControllerImpl.getInstance().getService(name);
		if (info == null)
			return null;
		SDI sdi = new SDI();
		sdi.name = info.getName();
		sdi.className = info.getClassName();
		sdi.adapterType = info.getLittleAType();
		return sdi;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	public String getDescription() {
		return description;
	}

	public int getServiceType() {
		return serviceType;
	}

	public int getSystemService() {
		return systemService;
	}

	/** The kind of service: "S" for a step service, "SL"/"SF" and the like for adapters. */
	public String getLittleAType() {
		return adapterType == null ? "S" : adapterType;
	}

	/** True for an adapter (any kind other than a step service). */
	public boolean isAdapter() {
		return !"S".equalsIgnoreCase(getLittleAType());
	}

	/** True for an adapter that runs in an adapter container ("AC" kinds). */
	public boolean isACAdapter() {
		return isAdapter() && getLittleAType().toUpperCase().startsWith("AC");
	}

	/** True for an adapter that runs on an engine (ASI) node, that is any adapter of no container kind. */
	public boolean isASIAdapter() {
		return isAdapter() && !isACAdapter();
	}

	public void setImplType(Integer v) {
		implType = v == null ? 0 : v.intValue();
	}

	public void setServiceType(Integer v) {
		serviceType = v == null ? 0 : v.intValue();
	}

	public void setSystemService(Integer v) {
		systemService = v == null ? 0 : v.intValue();
	}

	public void setLookupName(String s) {
		lookupName = s;
	}

	public void setAdapterType(String s) {
		adapterType = s;
	}

	public void setAdapterClass(String s) {
		adapterClass = s;
	}

	public void setDescription(String s) {
		description = s;
	}

	public void setProperty(String key, String value) {
		if (value == null)
			props.remove(key);
		else
			props.setProperty(key, value);
	}

	public String getProperty(String key) {
		return props.getProperty(key);
	}
}
