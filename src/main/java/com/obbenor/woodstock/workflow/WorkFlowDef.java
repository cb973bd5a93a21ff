package com.obbenor.woodstock.workflow;

import com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base.Activity;
import com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base.AllActivity;
import com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base.AssignActivity;
import com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base.BpnCheckVisitor;
import com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base.ChoiceActivity;
import com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base.ComplexActivity;
import com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base.FlowParser;
import com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base.OnFaultActivity;
import com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base.Operation;
import com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base.ProcessActivity;
import com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base.RepeatActivity;
import com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base.RepeatFinderVisitor;
import com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base.RuleActivity;
import com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base.SimpleActivity;
import com.obbenor.woodstock.gbm.framework.domain.BaseValidationError;
import com.obbenor.woodstock.ui.BPFile;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.workflow.activity.ActivityInfo;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.SAXParseException;

/**
 * A process definition: its BPML, its settings and the steps compiled from the BPML. Each
 * definition is stored in table WFD under its id, one row per version; loading one compiles its
 * BPML again.
 */
public class WorkFlowDef {

	/** Type names setType(String) takes, at the index of their number. */
	public static final String[] TYPE_NAMES = { "UNKNOWN", "BUSINESS", "SYSTEM" };

	private int wfd_id = -1;
	private int wfd_version = 0;
	private String name;
	private String xml;
	private String description;
	private String editedBy;
	private int type = 1;
	private String category = WFGlobals.CATEGORY_DEFAULT;
	private int status = 1;
	private Timestamp modDate;
	private int persistenceLevel = 0;
	private int deadlineInterval = -1;
	private int firstNotifyInterval = -1;
	private int secondNotifyInterval = -1;
	private int eventLevel = 2;
	private long lifeSpan = -1;
	private int recoveryLevel = 3;
	private int softstopRecoveryLevel = -1;
	private String onfaultFlag = "false";
	private boolean transaction = false;
	private boolean asyncMode = true;
	private boolean transCommitOnError = true;
	private int wfdOptions = 4;
	private boolean docTrackingFlag = false;
	private int removalMethod = -1;
	private int priority = 4;
	private String mandatoryNode;
	private String preferredNode;
	private int weight = 0;
	private String executionRole;
	private String dumpChecksumFile;
	private String encoding;
	private boolean encodingSet = false;
	private boolean expedite = false;
	private boolean expediteSet = false;
	private Object gbmData;
	private int pLevelFromTable = 0;
	private boolean extrasLoaded = false;
	private boolean xmlSet = false;

	/** the compiled steps, step n at index n-1 */
	private List activities = new ArrayList();
	private int startIndex = -1;

	public WorkFlowDef() {
	}

	/**
	 * Loads the latest version of a stored definition and compiles it.
	 */
	public WorkFlowDef(int id) throws SQLException, WorkFlowException {
		this(id, -1);
	}

	/**
	 * Loads a stored definition (version -1: the latest) and compiles it.
	 */
	public WorkFlowDef(int id, int version) throws SQLException, WorkFlowException {
		load(id, version);
		compileStored();
	}

	/**
	 * Loads the latest version of a stored definition. The flags (load for update, load the raw
	 * stored values) change nothing here: the stored row is what is loaded either way.
	 */
	public WorkFlowDef(int id, boolean forUpdate, boolean loadRawValues) throws SQLException, WorkFlowException {
		this(id, -1);
	}

	/**
	 * The latest version of a stored definition.
	 */
	public static WorkFlowDef get(int id) throws SQLException, WorkFlowException {
		return new WorkFlowDef(id);
	}

	/**
	 * The latest version of the definition of that name, or null when there is none.
	 */
	public static WorkFlowDef get(String name) throws SQLException, WorkFlowException {
		int id = getIDForName(name);
		return id == -1 ? null : new WorkFlowDef(id);
	}

	/**
	 * The id of the definition of that name, -1 when none is stored.
	 */
	public static int getIDForName(String name) throws SQLException {
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "wfd_id_for_name"));
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			int id = rs.next() ? rs.getInt(1) : -1;
			rs.close();
			ps.close();
			return id;
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	private void load(int id, int version) throws SQLException, WorkFlowNotFoundException {
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			PreparedStatement ps;
			if (version < 0) {
				ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "wfd_select_latest"));
				ps.setInt(1, id);
				ps.setInt(2, id);
			} else {
				ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "wfd_select"));
				ps.setInt(1, id);
				ps.setInt(2, version);
			}
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				rs.close();
				ps.close();
				throw new WorkFlowNotFoundException("No process definition " + id
						+ (version < 0 ? "" : " version " + version));
			}
			wfd_id = rs.getInt("WFD_ID");
			wfd_version = rs.getInt("WFD_VERSION");
			name = rs.getString("WFD_NAME");
			description = rs.getString("DESCRIPTION");
			editedBy = rs.getString("EDITED_BY");
			type = rs.getInt("TYPE");
			category = rs.getString("CATEGORY");
			status = rs.getInt("STATUS");
			modDate = rs.getTimestamp("MOD_DATE");
			persistenceLevel = rs.getInt("PERSISTENCE_LEVEL");
			deadlineInterval = rs.getInt("DEADLINE_INTERVAL");
			firstNotifyInterval = rs.getInt("FIRST_NOTIFY_INTERVAL");
			secondNotifyInterval = rs.getInt("SECOND_NOTIFY_INTERVAL");
			eventLevel = rs.getInt("EVENT_LEVEL");
			lifeSpan = rs.getLong("LIFE_SPAN");
			recoveryLevel = rs.getInt("RECOVERY_LEVEL");
			softstopRecoveryLevel = rs.getInt("SOFTSTOP_RECOVERY_LEVEL");
			onfaultFlag = rs.getString("ONFAULT");
			transaction = rs.getInt("TRANSACTION_FLAG") != 0;
			asyncMode = rs.getInt("ASYNC_MODE") != 0;
			transCommitOnError = rs.getInt("COMMIT_ON_ERROR") != 0;
			wfdOptions = rs.getInt("WFD_OPTIONS");
			docTrackingFlag = rs.getInt("DOC_TRACKING") != 0;
			removalMethod = rs.getInt("REMOVAL_METHOD");
			priority = rs.getInt("PRIORITY");
			mandatoryNode = rs.getString("MANDATORY_NODE");
			xml = rs.getString("XML");
			rs.close();
			ps.close();
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	private void compileStored() throws InvalidWorkFlowDefException {
		Enumeration errors = compile();
		if (errors.hasMoreElements()) {
			throw new InvalidWorkFlowDefException("Process definition " + name + " does not compile: "
					+ ((BaseValidationError) errors.nextElement()).getFormattedMessage());
		}
	}

	/**
	 * Parses the BPML against the built-in DTD, checks it and compiles it into steps. Returns the
	 * errors found (IValidationError); none means the steps are ready. The process name becomes
	 * the definition's name when it has none yet.
	 */
	public Enumeration compile() {
		Vector errors = new Vector();
		activities.clear();
		startIndex = -1;
		if (xml == null) {
			errors.add(new BaseValidationError("1", "No BPML to compile", name));
			return errors.elements();
		}
		FlowParser parser = new FlowParser();
		Activity root = null;
		try {
			root = parser.parseFlow(xml);
		} catch (Exception e) {
			errors.add(new BaseValidationError("2", "BPML parse failed: " + e.getMessage(), name));
			return errors.elements();
		}
		if (parser.hasExceptions()) {
			Enumeration e = parser.getExceptions();
			while (e.hasMoreElements()) {
				SAXParseException spe = (SAXParseException) e.nextElement();
				errors.add(new BaseValidationError("3", "line " + spe.getLineNumber() + ", column "
						+ spe.getColumnNumber() + ": " + spe.getMessage(), name));
			}
			return errors.elements();
		}
		if (!(root instanceof ProcessActivity)) {
			errors.add(new BaseValidationError("4", "The BPML holds no process", name));
			return errors.elements();
		}
		ProcessActivity process = (ProcessActivity) root;
		if (name == null) {
			name = process.getName();
		}
		try {
			checkDocumentLoops(process, errors);
			Map rules = new HashMap();
			Enumeration r = process.getRules();
			while (r.hasMoreElements()) {
				RuleActivity rule = (RuleActivity) r.nextElement();
				rules.put(rule.getName(), rule.getCondition());
			}
			Map entries = new HashMap();
			allocate(process, rules, entries, errors);
			if (errors.isEmpty()) {
				startIndex = link(process, -1, -1, entries, errors);
			}
		} catch (Exception e) {
			errors.add(new BaseValidationError("5", "BPML compile failed: " + e, name));
		}
		if (!errors.isEmpty()) {
			activities.clear();
			startIndex = -1;
		}
		return errors.elements();
	}

	/**
	 * Runs BpnCheckVisitor over each loop that both iterates documents and invokes a process.
	 */
	private void checkDocumentLoops(ProcessActivity process, Vector errors) throws Exception {
		Map decendents = new HashMap();
		collectDecendents(process, decendents);
		RepeatFinderVisitor finder = new RepeatFinderVisitor(decendents);
		process.accept(finder);
		List loops = finder.getCandidateLoops();
		for (int i = 0; i < loops.size(); i++) {
			BpnCheckVisitor check = new BpnCheckVisitor();
			Enumeration e = check.check((Activity) loops.get(i));
			while (e.hasMoreElements()) {
				errors.add(e.nextElement());
			}
		}
	}

	private static List collectDecendents(Activity a, Map decendents) {
		List all = new ArrayList();
		if (a instanceof ComplexActivity) {
			Enumeration e = ((ComplexActivity) a).getChildren();
			while (e.hasMoreElements()) {
				Activity c = (Activity) e.nextElement();
				all.add(c);
				all.addAll(collectDecendents(c, decendents));
			}
		}
		decendents.put(a, all);
		return all;
	}

	/**
	 * First pass: one step for each operation, assign, choice and repeat, numbered in document
	 * order.
	 */
	private void allocate(Activity a, Map rules, Map entries, Vector errors) {
		ActivityInfo ai = null;
		int index = activities.size() + 1;
		if (a instanceof Operation) {
			Operation op = (Operation) a;
			if (op.getServiceName() == null) {
				errors.add(new BaseValidationError("10", "Operation without a participant", op.getUserName()));
				return;
			}
			ai = new ActivityInfo(index, ActivityInfo.KIND_OPERATION, op.getUserName(), op.getServiceName());
			ai.setMessageToServiceTag(op.getOutputMessage());
			ai.setMessageFromServiceTag(op.getInputMessage());
			Enumeration e = op.getOutputAssigns();
			while (e.hasMoreElements()) {
				AssignActivity as = (AssignActivity) e.nextElement();
				ai.addOutputAssign(as.getTo(), as.getFrom(), as.getAppend(), as.getText());
			}
			e = op.getInputAssigns();
			while (e.hasMoreElements()) {
				AssignActivity as = (AssignActivity) e.nextElement();
				ai.addInputAssign(as.getTo(), as.getFrom(), as.getAppend(), as.getText());
			}
		} else if (a instanceof AssignActivity) {
			AssignActivity as = (AssignActivity) a;
			if (as.getTo() == null) {
				errors.add(new BaseValidationError("11", "Assign without 'to'", as.getUserName()));
				return;
			}
			ai = new ActivityInfo(index, ActivityInfo.KIND_ASSIGN, as.getUserName(), null);
			ai.addOutputAssign(as.getTo(), as.getFrom(), as.getAppend(), as.getText());
		} else if (a instanceof ChoiceActivity) {
			ChoiceActivity ch = (ChoiceActivity) a;
			ai = new ActivityInfo(index, ActivityInfo.KIND_DECISION, ch.getName(), ActivityInfo.DECISION_ENGINE);
			Vector cases = ch.getCases();
			for (int i = 0; i < cases.size(); i++) {
				Object[] c = (Object[]) cases.get(i);
				String condition = (String) rules.get(c[1]);
				if (condition == null) {
					errors.add(new BaseValidationError("12", "Case refers to unknown rule '" + c[1] + "'", ch.getName()));
				}
				ai.addCase(condition, ((Boolean) c[2]).booleanValue());
			}
		} else if (a instanceof RepeatActivity) {
			ai = new ActivityInfo(index, ActivityInfo.KIND_REPEAT, ((RepeatActivity) a).getUserName(), null);
		} else if (a instanceof ComplexActivity) {
			if (!(a instanceof RuleActivity)) {
				Enumeration e = ((ComplexActivity) a).getChildren();
				while (e.hasMoreElements()) {
					allocate((Activity) e.nextElement(), rules, entries, errors);
				}
			}
			return;
		} else {
			errors.add(new BaseValidationError("13", "Activity " + a.getClass().getName().replaceAll(".*\\.", "")
					+ " is not supported by this engine", ((SimpleActivity) a).getUserName()));
			return;
		}
		activities.add(ai);
		entries.put(a, ai);
		if (a instanceof ChoiceActivity) {
			Enumeration e = ((ChoiceActivity) a).getChildren();
			while (e.hasMoreElements()) {
				allocate((Activity) e.nextElement(), rules, entries, errors);
			}
		}
	}

	/**
	 * Second pass: sets the next steps of the activity's steps, given the step that follows the
	 * activity and the step a failure goes to (-1: the end). Returns the activity's first step.
	 */
	private int link(Activity a, int next, int fault, Map entries, Vector errors) {
		ActivityInfo ai = (ActivityInfo) entries.get(a);
		if (a instanceof ChoiceActivity) {
			ChoiceActivity ch = (ChoiceActivity) a;
			ai.setNextSuccess(next);
			ai.setNextFailure(fault);
			Vector cases = ch.getCases();
			for (int i = 0; i < cases.size(); i++) {
				String target = (String) ((Object[]) cases.get(i))[0];
				Activity branch = childNamed(ch, target);
				if (branch == null) {
					errors.add(new BaseValidationError("14", "Case activity '" + target + "' is not a branch of the choice", ch.getName()));
					continue;
				}
				ai.setCaseTarget(i, link(branch, next, fault, entries, errors));
			}
			return ai.getIndex();
		}
		if (ai != null) {
			ai.setNextSuccess(next);
			ai.setNextFailure(fault);
			return ai.getIndex();
		}
		if (!(a instanceof ComplexActivity)) {
			return next;
		}
		ComplexActivity ca = (ComplexActivity) a;
		List children = new ArrayList();
		int handler = fault;
		Enumeration e = ca.getChildren();
		while (e.hasMoreElements()) {
			Activity c = (Activity) e.nextElement();
			if (c instanceof OnFaultActivity) {
				// the handler runs in place of the rest of this activity, then the process goes on after it
				handler = link(c, next, fault, entries, errors);
			} else {
				children.add(c);
			}
		}
		int entry = next;
		for (int i = children.size() - 1; i >= 0; i--) {
			entry = link((Activity) children.get(i), entry, handler, entries, errors);
		}
		// repeats inside go back to this activity's first step
		String myName = ca.getName();
		for (int i = 0; i < activities.size(); i++) {
			ActivityInfo r = (ActivityInfo) activities.get(i);
			if (r.getKind() == ActivityInfo.KIND_REPEAT && myName != null && myName.equals(repeatRef(r, entries))
					&& isInside(r, ca, entries)) {
				r.setNextSuccess(entry);
			}
		}
		return entry;
	}

	private static String repeatRef(ActivityInfo r, Map entries) {
		Activity a = activityOf(r, entries);
		return a == null ? null : ((RepeatActivity) a).getRepeatActivity();
	}

	private static boolean isInside(ActivityInfo r, Activity ancestor, Map entries) {
		for (Activity a = activityOf(r, entries); a != null; a = a.getParent()) {
			if (a == ancestor) {
				return true;
			}
		}
		return false;
	}

	private static Activity activityOf(ActivityInfo r, Map entries) {
		java.util.Iterator it = entries.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry me = (Map.Entry) it.next();
			if (me.getValue() == r) {
				return (Activity) me.getKey();
			}
		}
		return null;
	}

	private static Activity childNamed(ComplexActivity ca, String name) {
		Enumeration e = ca.getChildren();
		while (e.hasMoreElements()) {
			Activity c = (Activity) e.nextElement();
			String n = c instanceof ComplexActivity ? ((ComplexActivity) c).getName() : ((SimpleActivity) c).getUserName();
			if (name != null && name.equals(n)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The compiled step of that number (from 1), null past the last.
	 */
	public ActivityInfo getActivity(int index) {
		if (index < 1 || index > activities.size()) {
			return null;
		}
		return (ActivityInfo) activities.get(index - 1);
	}

	/** The number of the first step, -1 when the process has none. */
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * Stores this definition as a new version (a new id when no definition has its name) and
	 * reports it on ps. The flags of the command line (batch mode, printing, checksum, cache
	 * update, forced load) only change what is reported.
	 */
	public void storeWFD(int maxLen, int currLen, PrintStream ps, boolean batchMode, boolean doPrint,
			boolean checksum, boolean updateCache, boolean forceLoad) throws Exception {
		if (startIndex == -1 && activities.isEmpty()) {
			Enumeration errors = compile();
			if (errors.hasMoreElements()) {
				throw new InvalidWorkFlowDefException(((BaseValidationError) errors.nextElement()).getFormattedMessage());
			}
		}
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			conn.setAutoCommit(false);
			int id = wfd_id;
			if (id < 0) {
				PreparedStatement ps1 = conn.prepareStatement(JDBCService.getNamedSQL(conn, "wfd_id_for_name"));
				ps1.setString(1, name);
				ResultSet rs = ps1.executeQuery();
				id = rs.next() ? rs.getInt(1) : -1;
				rs.close();
				ps1.close();
			}
			if (id < 0) {
				PreparedStatement ps1 = conn.prepareStatement(JDBCService.getNamedSQL(conn, "wfd_next_id"));
				ResultSet rs = ps1.executeQuery();
				rs.next();
				id = rs.getInt(1);
				rs.close();
				ps1.close();
			}
			PreparedStatement ps2 = conn.prepareStatement(JDBCService.getNamedSQL(conn, "wfd_next_version"));
			ps2.setInt(1, id);
			ResultSet rs = ps2.executeQuery();
			rs.next();
			int version = rs.getInt(1);
			rs.close();
			ps2.close();

			PreparedStatement ins = conn.prepareStatement(JDBCService.getNamedSQL(conn, "wfd_insert"));
			int p = 1;
			ins.setInt(p++, id);
			ins.setInt(p++, version);
			ins.setString(p++, name);
			ins.setString(p++, description);
			ins.setString(p++, editedBy);
			ins.setInt(p++, type);
			ins.setString(p++, category);
			ins.setInt(p++, status);
			ins.setTimestamp(p++, new Timestamp(System.currentTimeMillis()));
			ins.setInt(p++, persistenceLevel);
			ins.setInt(p++, deadlineInterval);
			ins.setInt(p++, firstNotifyInterval);
			ins.setInt(p++, secondNotifyInterval);
			ins.setInt(p++, eventLevel);
			ins.setLong(p++, lifeSpan);
			ins.setInt(p++, recoveryLevel);
			ins.setInt(p++, softstopRecoveryLevel);
			ins.setString(p++, onfaultFlag);
			ins.setInt(p++, transaction ? 1 : 0);
			ins.setInt(p++, asyncMode ? 1 : 0);
			ins.setInt(p++, transCommitOnError ? 1 : 0);
			ins.setInt(p++, wfdOptions);
			ins.setInt(p++, docTrackingFlag ? 1 : 0);
			ins.setInt(p++, removalMethod);
			ins.setInt(p++, priority);
			ins.setString(p++, mandatoryNode);
			ins.setString(p++, xml);
			ins.executeUpdate();
			ins.close();
			conn.commit();
			wfd_id = id;
			wfd_version = version;
			if (doPrint || !batchMode) {
				ps.println("Stored process definition " + name + " (id " + id + ", version " + version + ")");
			}
		} catch (SQLException e) {
			if (conn != null) {
				conn.rollback();
			}
			throw e;
		} finally {
			if (conn != null) {
				conn.setAutoCommit(true);
			}
			JDBCService.freeConnection(conn);
		}
	}

	/**
	 * The stored versions of a definition, newest first: only its default version when
	 * defaultOnly, only enabled versions (status 1) when enabledOnly. conn null: a pooled
	 * connection.
	 */
	public static WorkFlowDefInfo[] searchAll(Connection conn, int id, boolean defaultOnly, boolean enabledOnly)
			throws SQLException {
		return searchAll(conn, id, defaultOnly, enabledOnly, null);
	}

	/**
	 * searchAll, the versions in the order orderBy (an ORDER BY clause of WFD columns) gives.
	 */
	public static WorkFlowDefInfo[] searchAll(Connection conn, int id, boolean defaultOnly, boolean enabledOnly,
			String orderBy) throws SQLException {
		boolean own = conn == null;
		try {
			if (own) {
				conn = JDBCService.getConnection();
			}
			int defaultVersion = defaultOnly ? defaultVersion(conn, id) : -1;
			String sql = JDBCService.getNamedSQL(conn, "wfd_search_all");
			if (orderBy != null) {
				sql = sql.substring(0, sql.lastIndexOf(" ORDER BY ")) + " ORDER BY " + orderBy;
			}
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			List list = new ArrayList();
			while (rs.next()) {
				WorkFlowDefInfo info = new WorkFlowDefInfo();
				info.wfd_id = rs.getInt("WFD_ID");
				info.wfd_version = rs.getInt("WFD_VERSION");
				info.name = rs.getString("WFD_NAME");
				info.status = rs.getInt("STATUS");
				info.modTime = rs.getTimestamp("MOD_DATE");
				info.editedBy = rs.getString("EDITED_BY");
				info.comment = rs.getString("DESCRIPTION");
				if ((defaultOnly && info.wfd_version != defaultVersion) || (enabledOnly && info.status != 1)) {
					continue;
				}
				list.add(info);
			}
			rs.close();
			ps.close();
			return (WorkFlowDefInfo[]) list.toArray(new WorkFlowDefInfo[list.size()]);
		} finally {
			if (own) {
				JDBCService.freeConnection(conn);
			}
		}
	}

	/**
	 * The latest stored version of a definition (as searchAll lists it), none when it has none.
	 */
	public static WorkFlowDefInfo[] searchLatestVersion(Connection conn, int id, boolean defaultOnly,
			boolean enabledOnly) throws SQLException {
		WorkFlowDefInfo[] all = searchAll(conn, id, defaultOnly, enabledOnly);
		int latest = -1;
		for (int i = 0; i < all.length; i++) {
			if (latest == -1 || all[i].wfd_version > all[latest].wfd_version) {
				latest = i;
			}
		}
		return latest == -1 ? new WorkFlowDefInfo[0] : new WorkFlowDefInfo[] { all[latest] };
	}

	/**
	 * The version marked default (the latest one so marked), else the latest version; -1 when
	 * none is stored.
	 */
	private static int defaultVersion(Connection conn, int id) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "wfd_default_version"));
		ps.setInt(1, id);
		ps.setInt(2, id);
		ResultSet rs = ps.executeQuery();
		int v = -1;
		if (rs.next()) {
			v = rs.getInt(1);
			if (rs.wasNull()) {
				v = -1;
			}
		}
		rs.close();
		ps.close();
		return v;
	}

	/**
	 * The default version of this definition; its own version when it is not stored yet.
	 */
	public int getDefaultVersion() throws SQLException {
		if (wfd_id < 0) {
			return wfd_version;
		}
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			return defaultVersion(conn, wfd_id);
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	/**
	 * Reads the stored encoding, expedite flag, persistence level and process editor data of this
	 * version once, unless they were set before; the editor data not once new BPML was set.
	 */
	private void loadStoredExtras() throws SQLException {
		if (extrasLoaded || wfd_id < 0) {
			return;
		}
		extrasLoaded = true;
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "wfd_select"));
			ps.setInt(1, wfd_id);
			ps.setInt(2, wfd_version);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				pLevelFromTable = rs.getInt("PERSISTENCE_LEVEL");
				if (!encodingSet) {
					encoding = rs.getString("ENCODING");
				}
				if (!expediteSet) {
					expedite = rs.getInt("EXPEDITE") != 0;
				}
				if (gbmData == null && !xmlSet) {
					byte[] b = rs.getBytes("GBM_DATA");
					if (b != null) {
						gbmData = BPFile.open(b, encoding != null ? encoding : "UTF-8");
					}
				}
			}
			rs.close();
			ps.close();
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	/** The process editor's data (a BPFile holding the BPML and the graph), null when none. */
	public Object getGBMData() throws SQLException {
		loadStoredExtras();
		return gbmData;
	}

	public void setGBMData(Object data) { gbmData = data; }

	/** The encoding of the BPML, null when none was given. */
	public String getEncoding() throws SQLException {
		loadStoredExtras();
		return encoding;
	}

	public void setEncoding(String enc) {
		encoding = enc;
		encodingSet = true;
	}

	public boolean getExpedite() throws SQLException {
		loadStoredExtras();
		return expedite;
	}

	public void setExpedite(boolean b) {
		expedite = b;
		expediteSet = true;
	}

	/** The persistence level as stored in WFD; the set one while the definition is not stored. */
	public int getPLevelFromTable() throws SQLException {
		if (wfd_id < 0) {
			return persistenceLevel;
		}
		loadStoredExtras();
		return pLevelFromTable;
	}

	/**
	 * Stores this definition as a new version (storeWFD), with its encoding, expedite flag and
	 * process editor data, as the default version when isDefault. Nothing is printed without a
	 * stream.
	 */
	public void storeWFD(int maxLen, int currLen, PrintStream ps, boolean batchMode, boolean doPrint,
			String checksum, boolean updateCache, boolean forceLoad, boolean isDefault) throws Exception {
		loadStoredExtras();
		storeWFD(maxLen, currLen, ps, ps == null || batchMode, ps != null && doPrint,
				Boolean.valueOf(checksum).booleanValue(), updateCache, forceLoad);
		pLevelFromTable = persistenceLevel;
		byte[] gbm = null;
		if (gbmData instanceof BPFile) {
			gbm = ((BPFile) gbmData).getContent();
		}
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			PreparedStatement upd = conn.prepareStatement(JDBCService.getNamedSQL(conn, "wfd_update_extras"));
			upd.setString(1, encoding);
			upd.setInt(2, expedite ? 1 : 0);
			upd.setBytes(3, gbm);
			upd.setInt(4, isDefault ? 1 : 0);
			upd.setInt(5, wfd_id);
			upd.setInt(6, wfd_version);
			upd.executeUpdate();
			upd.close();
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	/**
	 * Stores this definition as a new version (storeWFD), with its encoding, expedite flag and
	 * process editor data; it becomes the default version only by setAsDefaultVersion.
	 */
	public void save() throws Exception {
		storeWFD(0, 0, null, true, false, "false", false, false, false);
	}

	/**
	 * Makes this version the default version of the definition (the one the engine and the
	 * editor take).
	 */
	public void setAsDefaultVersion() throws SQLException, WorkFlowException {
		if (wfd_id < 0) {
			throw new WorkFlowNotFoundException("Process definition " + name + " is not stored");
		}
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "wfd_set_default"));
			try {
				ps.setInt(1, wfd_version);
				ps.setInt(2, wfd_id);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	/**
	 * Deletes the given versions of this definition in one transaction; the deletion is logged
	 * with the name of the user.
	 *
	 * @throws WorkFlowNotFoundException when one of them is not stored (none is deleted then)
	 */
	public void deleteVersions(int[] versions, String userName) throws SQLException, WorkFlowException {
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			conn.setAutoCommit(false);
			PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "wfd_delete_version"));
			try {
				for (int i = 0; i < versions.length; i++) {
					ps.setInt(1, wfd_id);
					ps.setInt(2, versions[i]);
					if (ps.executeUpdate() != 1) {
						throw new WorkFlowNotFoundException("No process definition " + wfd_id + " version " + versions[i]);
					}
				}
			} finally {
				ps.close();
			}
			conn.commit();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < versions.length; i++) {
				sb.append(i == 0 ? "" : ", ").append(versions[i]);
			}
			WFGlobals.out.logInfo("Process definition " + name + " (" + wfd_id + ") versions " + sb + " deleted by " + userName);
		} catch (SQLException | WorkFlowException e) {
			if (conn != null) {
				conn.rollback();
			}
			throw e;
		} finally {
			if (conn != null) {
				conn.setAutoCommit(true);
			}
			JDBCService.freeConnection(conn);
		}
	}

	/**
	 * Deletes every version of this definition; the deletion is logged with the name of the user.
	 *
	 * @throws WorkFlowNotFoundException when none is stored
	 */
	public void deleteAllVersions(String userName) throws SQLException, WorkFlowException {
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "wfd_delete_all"));
			int n;
			try {
				ps.setInt(1, wfd_id);
				n = ps.executeUpdate();
			} finally {
				ps.close();
			}
			if (n == 0) {
				throw new WorkFlowNotFoundException("No process definition " + wfd_id);
			}
			WFGlobals.out.logInfo("Process definition " + name + " (" + wfd_id + "), all " + n + " versions, deleted by " + userName);
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	public int getWorkFlowDefinitionID() { return wfd_id; }
	public int getVersion() { return wfd_version; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getXML() { return xml; }
	public void setXML(String xml) { this.xml = xml; xmlSet = true; activities.clear(); startIndex = -1; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getEditedBy() { return editedBy; }
	public void setEditedBy(String editedBy) { this.editedBy = editedBy; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }

	/**
	 * Sets the type by its name (TYPE_NAMES) or its number.
	 */
	public void setType(String typeName) {
		for (int i = 0; i < TYPE_NAMES.length; i++) {
			if (TYPE_NAMES[i].equalsIgnoreCase(typeName)) {
				type = i;
				return;
			}
		}
		type = Integer.parseInt(typeName);
	}

	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public void setStatus(int status) { this.status = status; }
	public Timestamp getModDate() { return modDate; }
	public int getPersistenceLevel() { return persistenceLevel; }
	public void setPersistenceLevel(int level) { persistenceLevel = level; }
	public int getDeadlineInterval() { return deadlineInterval; }
	public void setDeadlineInterval(int i) { deadlineInterval = i; }
	public int getFirstNotifyInterval() { return firstNotifyInterval; }
	public void setFirstNotifyInterval(int i) { firstNotifyInterval = i; }
	public int getSecondNotifyInterval() { return secondNotifyInterval; }
	public void setSecondNotifyInterval(int i) { secondNotifyInterval = i; }
	public int getEventLevel() { return eventLevel; }
	public void setEventLevel(int level) { eventLevel = level; }
	public long getLifeSpan() { return lifeSpan; }
	public void setLifeSpan(long minutes) { lifeSpan = minutes; }
	public int getRecoveryLevel() { return recoveryLevel; }
	public void setRecoveryLevel(int level) { recoveryLevel = level; }
	public int getSoftstopRecoveryLevel() { return softstopRecoveryLevel; }
	public void setSoftstopRecoveryLevel(int level) { softstopRecoveryLevel = level; }
	public String getOnfaultFlag() { return onfaultFlag; }
	public void setOnfaultFlag(String flag) { onfaultFlag = flag; }
	public boolean getTransaction() { return transaction; }
	public void setTransaction(boolean t) { transaction = t; }
	public void setAsyncMode(boolean async) { asyncMode = async; }
	public boolean getTransCommitOnError() { return transCommitOnError; }
	public void setTransCommitOnError(boolean b) { transCommitOnError = b; }
	public int getWFDOptions() { return wfdOptions; }
	public int getStorageType() { return wfdOptions; }
	public void setStorageType(int storage) { wfdOptions = storage; }
	public boolean getDocTrackingFlag() { return docTrackingFlag; }
	public void setDocTrackingFlag(boolean b) { docTrackingFlag = b; }
	public int getRemovalMethod() { return removalMethod; }
	public void setRemovalMethod(int m) { removalMethod = m; }
	public int getPriority() { return priority; }
	public void setPriority(int p) { priority = p; }
	public String getMandatoryNode() { return mandatoryNode; }
	public void setMandatoryNode(String node) { mandatoryNode = node; }
	public String getPreferredNode() { return preferredNode; }
	public void setPreferredNode(String node) { preferredNode = node; }
	public int getWeight() { return weight; }
	public String getExecutionRole() { return executionRole; }
	public void setExecutionRole(String role) { executionRole = role; }
	public void setDumpChecksumFile(String file) { dumpChecksumFile = file; }
}
