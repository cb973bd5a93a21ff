package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.services.SDI;
import com.obbenor.woodstock.services.SII;
import com.obbenor.woodstock.util.NameValuePairs;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

/**
 * What the service configuration wizard edits: a service instance (SII) of a definition, the groups
 * of settings its definition lays out (ServiceDefinition, "data": ServiceVarGroup) and the special
 * handlers (IServiceHandler) of those groups.
 */
public class ServiceEditor extends WizardObject {

	private static final long serialVersionUID = 1L;

	private SII sii;

	private SDI sdi;

	private String serviceType;

	private NameValuePairs vars;

	private HashMap handlers = new HashMap();

	/**
	 * Edits the instance with the groups of its definition (getServiceGroups; may be null) and, when
	 * given, the active status a new instance of the definition starts with.
	 */
	public ServiceEditor(SII sii, NameValuePairs vars, Integer status) {
		this.sii = sii;
		this.vars = vars;
		serviceType = sii.getDefName();
		if (status != null)
			sii.setActiveStatus(status.intValue());
	}

	/** The instance edited. */
	public SII serviceInstance() {
		return sii;
	}

	/** The definition of the instance (a new one while it has none stored). */
	public SDI serviceDefinition() {
		if (sdi == null) {
			sdi = sii.getSDI();
			if (sdi == null)
				sdi = new SDI();
		}
		return sdi;
	}

	/** The name of the definition, null until chosen. */
	public String serviceType() {
		return serviceType;
	}

	/** Chooses the definition: its groups and the status a new instance starts with. */
	public void setServiceType(String type, NameValuePairs vars, int status) {
		serviceType = type;
		sdi = null;
		sii.setDefName(type);
		this.vars = vars;
		sii.setActiveStatus(status);
		handlers = new HashMap();
	}

	/** Adds the groups of another page of the definition (getServiceGroups) after the present ones. */
	public void appendVars(NameValuePairs more) {
		if (more == null)
			return;
		if (vars == null) {
			vars = more;
			return;
		}
		Vector data = groups();
		Vector add = (Vector) more.getValue("data");
		if (add != null)
			data.addAll(add);
	}

	/** The groups (ServiceVarGroup) of the editor, never null. */
	private Vector groups() {
		Vector data = vars == null ? null : (Vector) vars.getValue("data");
		if (data == null) {
			data = new Vector();
			if (vars == null)
				vars = new NameValuePairs();
			vars.addElement("data", data);
		}
		return data;
	}

	/**
	 * Every setting of the groups, those of the groups that hang on a setting's value after it, as one
	 * group: a page reads those of its settings that it posts.
	 */
	public ServiceVarGroup varList() {
		Vector all = new Vector();
		for (Object g : groups())
			collect((ServiceVarGroup) g, all);
		return new ServiceVarGroup(all);
	}

	private static void collect(ServiceVarGroup g, Vector all) {
		for (Object o : g.variables()) {
			ServiceVar v = (ServiceVar) o;
			all.addElement(v);
			if (v.subOptions() != null)
				for (Object sub : v.subOptions())
					collect((ServiceVarGroup) sub, all);
		}
	}

	/** Makes the special handler of each group that names one (none made twice). */
	public void initHandlers() {
		for (Object o : groups()) {
			Class c = ((ServiceVarGroup) o).specialHandler();
			if (c == null || handlers.containsKey(c.getName()))
				continue;
			try {
				handlers.put(c.getName(), (IServiceHandler) c.getDeclaredConstructor().newInstance());
			} catch (Exception e) {
				BaseUIGlobals.out.logException("[ServiceEditor] handler " + c.getName(), e);
			}
		}
	}

	/** The special handlers by class name. */
	public HashMap getHandlers() {
		return handlers;
	}

	public void addExtendedHandler(String name, IServiceHandler handler) {
		handlers.put(name, handler);
	}

	/** Whether a group of the definition turns on the scheduler pages. */
	public boolean getScheduleUI() {
		for (Object o : groups())
			if (hasScheduler((ServiceVarGroup) o))
				return true;
		return false;
	}

	private static boolean hasScheduler(ServiceVarGroup g) {
		if ("Scheduler".equals(g.specialWizard()))
			return true;
		for (Object o : g.variables()) {
			ServiceVar v = (ServiceVar) o;
			if (v.subOptions() != null)
				for (Object sub : v.subOptions())
					if (hasScheduler((ServiceVarGroup) sub))
						return true;
		}
		return false;
	}

	/** Whether the definition lists certificate groups with the CA certificates (attribute supportCertGroup). */
	public boolean supportCertGroup() {
		NameValuePairs nv = serviceType == null ? null
				: BaseUIGlobals.serviceDefinitions.getServiceGroups(serviceType, "global", null);
		return nv != null && "true".equalsIgnoreCase((String) nv.getValue("supportCertGroup"));
	}

	/** The parameters of the instance. */
	public Properties serviceParms() {
		return sii.getParms();
	}

	public Object getParam(String name) {
		return sii.getParms().getProperty(name);
	}

	/** Sets a parameter of the instance to the value's text; null removes it. */
	public void setParam(String name, Object value) {
		if (value == null)
			sii.getParms().remove(name);
		else
			sii.getParms().setProperty(name, value.toString());
	}

	public String displayname() {
		return sii.getDisplayName();
	}

	public void setDisplayName(String s) {
		sii.setDisplayName(s);
	}

	/** Names the instance; a name another instance has makes serviceInstance().isNotNew() true. */
	public void setName(String s) {
		if (s == null)
			sii.setServiceNameOnly(null);
		else
			sii.setServiceName(s);
	}

	public void setDescription(String s) {
		sii.setDescription(s);
	}

	public void setGroupName(String s) {
		sii.setGroupName(s);
	}

	/** The nodes the instance runs on. */
	public void setTargetEnvs(ArrayList<String> nodes) {
		sii.setTargetEnv(String.join(",", nodes));
	}

	/** Whether another instance is in the group of that name. */
	public boolean getExistingGroups(String group) throws SQLException {
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT 1 FROM SERVICE_INSTANCE WHERE GROUP_NAME = ?");
			try {
				ps.setString(1, group);
				ResultSet rs = ps.executeQuery();
				return rs.next();
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	/** The adapter container nodes of this node (tuning property NUM_CONTAINER_NODES): &lt;node&gt;AC&lt;n&gt;. */
	public ArrayList<String> getACNodeList() {
		ArrayList<String> nodes = new ArrayList<String>();
		int n = 0;
		try {
			String p = Manager.getProperty("tuning", "NUM_CONTAINER_NODES", true);
			n = p == null ? 0 : Integer.parseInt(p.trim());
		} catch (NumberFormatException e) {
			BaseUIGlobals.out.logWarn("[ServiceEditor] NUM_CONTAINER_NODES is not a number");
		}
		for (int i = 1; i <= n; i++)
			nodes.add(BaseUIGlobals.envName + "AC" + i);
		return nodes;
	}

	/** Whether the active CD server adapters already reach the limit (BaseUIGlobals.getCdServerAdptCountLimit). */
	public boolean exceededCDServerLimit() {
		int active = 0;
		for (SII s : SII.list("CDSERVER_ADAPTER", null))
			if (s.getActiveStatus() == 1)
				active++;
		return active >= BaseUIGlobals.getCdServerAdptCountLimit();
	}

	/** The business processes the service starts: those selected, as the instance's BP_XML. */
	public void resetNameValuePair(String[] selProcesses) {
		if (selProcesses == null || selProcesses.length == 0) {
			sii.setBpXml(null);
			return;
		}
		StringBuilder b = new StringBuilder("<BPs>");
		for (String bp : selProcesses)
			b.append("<BP>").append(BaseUIGlobals.processHTMLDisplayValue(bp)).append("</BP>");
		sii.setBpXml(b.append("</BPs>").toString());
	}

	public String toString() {
		return "ServiceEditor[" + serviceType + ": " + sii + "]";
	}
}
