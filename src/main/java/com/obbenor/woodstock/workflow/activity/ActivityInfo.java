package com.obbenor.woodstock.workflow.activity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One step of a compiled process definition (WorkFlowDef.compile): a service call, an assign,
 * a decision between branches or a jump back (repeat). Steps are numbered from 1; the next step
 * after each outcome is kept by number, -1 meaning the end of the process.
 */
public class ActivityInfo implements Serializable {
	static final long serialVersionUID = 1L;

	/** Kinds of step. */
	public static final int KIND_OPERATION = 0;
	public static final int KIND_ASSIGN = 1;
	public static final int KIND_DECISION = 2;
	public static final int KIND_REPEAT = 3;

	/** The service name of a decision step. */
	public static final String DECISION_ENGINE = "DECISION_ENGINE";

	/** Message-from-service mode in which the service writes straight into the process data. */
	public static final int MODE_PROCESS_DATA = 2;

	/** Message-from-service mode in which the input assigns copy the answer into the process data. */
	public static final int MODE_MESSAGE = 1;

	private int index;
	private int kind;
	private String name;
	private String serviceName;
	private String messageToServiceTag = "MessageToService";
	private String messageFromServiceTag = "MessageFromService";
	/** {to, from, append ("true"/"false"), literal text} of each output assign (or of the assign step) */
	private List outputAssigns = new ArrayList();
	/** {to, from, append, literal text} of each input assign */
	private List inputAssigns = new ArrayList();
	/** {condition, negative ("true"/"false"), Integer target step} of each case of a decision */
	private List cases = new ArrayList();
	private int nextSuccess = -1;
	private int nextFailure = -1;

	public ActivityInfo(int index, int kind, String name, String serviceName) {
		this.index = index;
		this.kind = kind;
		this.name = name;
		this.serviceName = serviceName;
	}

	public int getIndex() {
		return index;
	}

	public int getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getMessageToServiceTag() {
		return messageToServiceTag;
	}

	public void setMessageToServiceTag(String tag) {
		if (tag != null) {
			messageToServiceTag = tag;
		}
	}

	public String getMessageFromServiceTag() {
		return messageFromServiceTag;
	}

	public void setMessageFromServiceTag(String tag) {
		if (tag != null) {
			messageFromServiceTag = tag;
		}
	}

	/**
	 * 2 when the service writes straight into the process data (the step has no input assigns),
	 * 1 when its answer goes to the message from service and the input assigns take it in.
	 */
	public int getMessageFromServiceMode() {
		return inputAssigns.isEmpty() ? MODE_PROCESS_DATA : MODE_MESSAGE;
	}

	public void addOutputAssign(String to, String from, boolean append, String text) {
		outputAssigns.add(new String[] { to, from, String.valueOf(append), text });
	}

	public void addInputAssign(String to, String from, boolean append, String text) {
		inputAssigns.add(new String[] { to, from, String.valueOf(append), text });
	}

	public List getOutputAssigns() {
		return outputAssigns;
	}

	public List getInputAssigns() {
		return inputAssigns;
	}

	public void addCase(String condition, boolean negative) {
		cases.add(new Object[] { condition, String.valueOf(negative), Integer.valueOf(-1) });
	}

	public void setCaseTarget(int caseIndex, int target) {
		((Object[]) cases.get(caseIndex))[2] = Integer.valueOf(target);
	}

	public List getCases() {
		return cases;
	}

	public void setNextSuccess(int next) {
		nextSuccess = next;
	}

	public void setNextFailure(int next) {
		nextFailure = next;
	}

	/**
	 * The step that follows an outcome: status 1 (failure) gives the failure branch; status 0
	 * (success) or 2 (warning) the success branch, or for a decision step with a value, the target
	 * of the case of that number (-1 when there is no such case). -1 means the process ends.
	 */
	public int getNextByStatus(int status, String value) throws Exception {
		if (status == 1) {
			return nextFailure;
		}
		if (status != 0 && status != 2) {
			throw new Exception("Unknown step status " + status + " at step " + index);
		}
		if (kind == KIND_DECISION && value != null && value.length() > 0) {
			int c = Integer.parseInt(value);
			if (c < 0 || c >= cases.size()) {
				return -1;
			}
			return ((Integer) ((Object[]) cases.get(c))[2]).intValue();
		}
		return nextSuccess;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ActivityInfo[").append(index).append("] ");
		switch (kind) {
		case KIND_OPERATION: sb.append("operation service=").append(serviceName); break;
		case KIND_ASSIGN: sb.append("assign"); break;
		case KIND_DECISION: sb.append("choice"); break;
		default: sb.append("repeat"); break;
		}
		if (name != null) {
			sb.append(" name=").append(name);
		}
		for (int i = 0; i < outputAssigns.size(); i++) {
			String[] a = (String[]) outputAssigns.get(i);
			sb.append(" out(").append(a[0]).append("<-").append(a[1] != null ? a[1] : "'" + a[3] + "'").append(")");
		}
		for (int i = 0; i < inputAssigns.size(); i++) {
			String[] a = (String[]) inputAssigns.get(i);
			sb.append(" in(").append(a[0]).append("<-").append(a[1] != null ? a[1] : "'" + a[3] + "'").append(")");
		}
		for (int i = 0; i < cases.size(); i++) {
			Object[] c = (Object[]) cases.get(i);
			sb.append(" case").append(i).append("(").append("true".equals(c[1]) ? "not " : "").append(c[0]).append(" -> ").append(c[2]).append(")");
		}
		sb.append(" next=").append(nextSuccess).append(" fault=").append(nextFailure);
		return sb.toString();
	}
}
