/*
 * Applies execution-control settings taken from the workflow parameters to the running workflow
 * context. processData reads each of eight optional parameters in turn (yield, deadline,
 * queueName, priority, executionCycleSize, traceBP, preferredNode, mandatoryNode) and changes the
 * context only for those that are present. Each change appends a before/after line to a shared
 * buffer, which becomes the status report only when every step succeeds. Any failure sets failure
 * status, replaces the report with the exception text and is rethrown as a WorkFlowException, so
 * settings applied before the failing one stay in effect.
 */
package com.obbenor.woodstock.workflow.services;

import com.obbenor.woodstock.services.IService;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.workflow.BaseWFCConstants;
import com.obbenor.woodstock.workflow.WFGlobals;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowException;
import com.obbenor.woodstock.workflow.bpdeadline.BPDeadLineUtil;
import com.obbenor.woodstock.workflow.queue.WorkFlowQueueSender;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

public class ExecCtrlService implements IService {
	/**
	 * Set by the constructors, with a default of 1; processData does not read it.
	 */
	private int waitTime; 
	

	public ExecCtrlService() {
		setWaitTime(1);
	}

	public ExecCtrlService(int secs) {
		// Runs the no-argument constructor first, so the default of 1 is written and then
		// overwritten by secs.
		this();
		setWaitTime(secs);
	}
	
	public int getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(int v) {
		waitTime = v;
	}
	
	


public WorkFlowContext processData(WorkFlowContext wfc) throws WorkFlowException {
	

		try {
			// Paired with unregisterThread in the finally block, so the thread is unregistered on
			// success and on every exception path.
			wfc.harnessRegister();
			// Collects one "was/is" pair for each applied setting, for the success status report.
			StringBuffer SB = new StringBuffer("ECS updated:");
			String sYield = wfc.getParm("yield");
			if (LogService.out.debug)
				LogService.logDebug("WORKFLOW", "SERVICES", "DEB_ExecCtrlService", new Object[]{"" + sYield});
			try {
				// Only "true", ignoring case and surrounding spaces, makes the context yield; any
				// other value leaves yielding unchanged and adds nothing to the report.
				if (sYield != null &&  (sYield != null && sYield.trim().equalsIgnoreCase("true"))) {
					SB.append("\nyield was'" + wfc.isYielding() + "'");
					wfc.Yield();
					SB.append("\nyield is'" + sYield + "'");

				}
			} catch (Exception e) { 
				throw new WorkFlowException(WFGlobals.out.getlogMessageStr("WORKFLOW", "SERVICES","ERR_ExecCtrlService_Exception1"), BaseWFCConstants.BASIC_STATUS_WARNING);
			}

			String sDeadline = wfc.getParm("deadline");
			if (LogService.out.debug)
				LogService.logDebug("WORKFLOW", "SERVICES", "DEB_ExecCtrlService1", new Object[]{"" + sDeadline});
			// Each format is strict and uses the default locale, and the first style pair that
			// parses the whole value wins. A plain digit string such as "5000" fails every format
			// and becomes 5000 ms after the epoch; a value that fails all ten attempts raises an
			// exception that is rewrapped below with the raw value appended.
			if (sDeadline != null) {
				DateFormat df = null;
				Date date = null;
				try {
					// Try every date/time style combination, then fall back to epoch milliseconds.
					try {
						df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
						df.setLenient(false);
						date = df.parse(sDeadline);
					} catch (Exception ex1) {
						try {
							df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
							df.setLenient(false);
							date = df.parse(sDeadline);
						} catch (Exception ex2) {
							try {
								df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
								df.setLenient(false);
								date = df.parse(sDeadline);
							} catch (Exception ex3) {
								try {
									df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG);
									df.setLenient(false);
									date = df.parse(sDeadline);
								} catch (Exception ex4) {
									try {
										df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
										df.setLenient(false);
										date = df.parse(sDeadline);
									} catch (Exception ex5) {
										try {
											df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
											df.setLenient(false);
											date = df.parse(sDeadline);
										} catch (Exception ex6) {
											try {
												df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
												df.setLenient(false);
												date = df.parse(sDeadline);
											} catch (Exception ex7) {
												try {
													df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
													df.setLenient(false);
													date = df.parse(sDeadline);
												} catch (Exception ex8) {
													try {
														df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
														df.setLenient(false);
														date = df.parse(sDeadline);
													} catch (Exception ex9) {
														try {
															date = new Date(Long.parseLong(sDeadline));
														} catch (Exception ex10) {
															throw new Exception(WFGlobals.out.getlogMessageStr("WORKFLOW", "SERVICES","ERR_ExecCtrlService_Exception2")+sDeadline);
														}
													}
												}
											}

										}
									}
								}
							}
						}
					}

					long oldDeadline = wfc.getDeadline();
					SB.append("\ndeadline was '" + oldDeadline + "'");
					wfc.setDeadline(date.getTime());
					SB.append("\ndeadline is '" + sDeadline + "'");
					// The deadline timestamp is refreshed only when the stored value actually
					// changed, so passing the current deadline again skips the update.
					if (oldDeadline != wfc.getDeadline()) 
					BPDeadLineUtil.updateDeadLineTimestamp(wfc);
				} catch (Exception e) {
					// Also catches the parse failure thrown above and reports it with warning
					// status; the outer handler then wraps it again and marks the workflow failed.
					throw new WorkFlowException(WFGlobals.out.getlogMessageStr("WORKFLOW", "SERVICES", "ERR_ExecCtrlService_Exception3")+sDeadline, BaseWFCConstants.BASIC_STATUS_WARNING);
				}
			}

			String sQueueName = wfc.getParm("queueName");
			if (LogService.out.debug)
				LogService.logDebug("WORKFLOW", "SERVICES", "DEB_ExecCtrlService2", new Object[]{"" + sQueueName});
			if (sQueueName != null) {

				// The name must equal one of the scheduling policy's queue names exactly, case
				// included. If it matches none, the error is thrown before the context is touched.
				String[] QueueArray = WorkFlowQueueSender.WorkFlowSchedulingPolicy.getQueueNames();

				boolean found = false;
				for (int i = 0; i < QueueArray.length; i++) {
					if (QueueArray[i].equals(sQueueName)) found = true;

				}
				if (!found) {
					throw new WorkFlowException(WFGlobals.out.getlogMessageStr("WORKFLOW", "SERVICES","ERR_ExecCtrlService_Exception5"), BaseWFCConstants.BASIC_STATUS_WARNING);
				}
				try {
					SB.append("\nqueuename was '" + wfc.getQueueName() + "'");
					wfc.setQueueName(sQueueName);
					SB.append("\nqueuename is '" + sQueueName + "'");
				} catch (Exception e) {
					throw new WorkFlowException(WFGlobals.out.getlogMessageStr("WORKFLOW", "SERVICES","ERR_ExecCtrlService_Exception4"), BaseWFCConstants.BASIC_STATUS_WARNING);
				}
			}

			String sPriority = wfc.getParm("priority");
			if (LogService.out.debug)
				LogService.logDebug("WORKFLOW", "SERVICES", "DEB_ExecCtrlService3", new Object[]{"" + sPriority});
			if (sPriority != null) {
				try {
					// Surrounding spaces are trimmed before parsing. A non-numeric value raises a
					// plain Exception carrying the raw value, which the outer handler turns into a
					// failure.
					int Priority = (Integer.parseInt(sPriority.trim()));
					SB.append("\npriority was '" + wfc.getJMSPriority() + "'");
					wfc.setJMSPriority(Priority);
					// Reads the priority back from the context, so the report shows what was
					// stored rather than the raw text.
					SB.append("\npriority is '" + wfc.getJMSPriority() + "'");
				} catch (Exception e) {
					throw new Exception(WFGlobals.out.getlogMessageStr("WORKFLOW", "SERVICES", "ERR_ExecCtrlService_Exception6") + sPriority);
				}
			}
			String sExecutionCycleSize = wfc.getParm("executionCycleSize");
			if (LogService.out.debug)
				LogService.logDebug("WORKFLOW", "SERVICES", "DEB_sExecutionCycleSize", new Object[]{"" + sExecutionCycleSize});
			if (sExecutionCycleSize != null) {
				try {

					SB.append("\nexecutionCycleSize was '" + wfc.getExecutionCycle() + "'");
					// Parsed without trimming, so a value such as " 5" fails and is reported as an
					// error.
					wfc.setExecutionCycle(Integer.parseInt(sExecutionCycleSize));
					SB.append("\nexecutionCycleSize is '" + wfc.getExecutionCycle() + "'");
				} catch (Exception e) {
					throw new WorkFlowException(WFGlobals.out.getlogMessageStr("WORKFLOW", "SERVICES", "ERR_ExecCtrlService_Exception7"), BaseWFCConstants.BASIC_STATUS_WARNING);

				}
			}
			String sTraceBP = wfc.getParm("traceBP");
			if (LogService.out.debug)
				LogService.logDebug("WORKFLOW", "SERVICES", "DEB_ExecCtrlService4", new Object[]{"" + sTraceBP});
			if (sTraceBP != null) {
				try {
					SB.append("\ntraceBP was '" + wfc.isStepTrace() + "'");
					// Since the value is non-null here, anything other than "true"
					// (case-insensitive, trimmed) turns step tracing off.
					wfc.setStepTrace(sTraceBP != null ? sTraceBP.trim().equalsIgnoreCase("true") : false);
					SB.append("\ntraceBP is '" + sTraceBP + "'");
				} catch (Exception e) {
					throw new WorkFlowException(WFGlobals.out.getlogMessageStr("WORKFLOW", "SERVICES", "ERR_ExecCtrlService_Exception8"), BaseWFCConstants.BASIC_STATUS_WARNING);

				}
			}
           
			String sPreferredNode = wfc.getParm("preferredNode");
			if (LogService.out.debug)
				LogService.logDebug("WORKFLOW", "SERVICES", "DEB_sPreferredNode", new Object[]{"" + sPreferredNode});
			if (sPreferredNode != null) {
				try {
					SB.append("\npreferedNode was '" + wfc.getPreferredNode() + "'");
					wfc.setPreferredNode(sPreferredNode);
					SB.append("\npreferedNode is '" + wfc.getPreferredNode() + "'");
				} catch (Exception e) {
					throw new WorkFlowException(WFGlobals.out.getlogMessageStr("WORKFLOW", "SERVICES", "ERR_ExecCtrlService_Exception9"), BaseWFCConstants.BASIC_STATUS_WARNING);

				}
			}
			
			String sMandatoryNode = wfc.getParm("mandatoryNode");
			if (LogService.out.debug)
				LogService.logDebug("WORKFLOW", "SERVICES", "DEB_sMandatoryNode", new Object[]{"" + sMandatoryNode});
			if (sMandatoryNode != null) {
				try {
					SB.append("\nmandatoryNode was '" + wfc.getMandatoryNode() + "'");
				    // The preferred node is logged before and after as well, so any effect that
				    // setting the mandatory node has on it shows up in the report.
				    SB.append("\npreferedNode was '" + wfc.getPreferredNode() + "'");
					wfc.setBPMandatoryNode(sMandatoryNode);
					SB.append("\nmandatoryNode is '" + wfc.getMandatoryNode() + "'");
				    SB.append("\npreferedNode is '" + wfc.getPreferredNode() + "'");
				} catch (Exception e) {
					throw new WorkFlowException(WFGlobals.out.getlogMessageStr("WORKFLOW", "SERVICES", "ERR_ExecCtrlService_Exception10"), BaseWFCConstants.BASIC_STATUS_WARNING);

				}
			}
						
			// Reached only if every requested setting was applied; on failure the catch below
			// writes the exception text instead.
			wfc.setWFStatusRpt("Status_Report", SB.toString());
			wfc.setBasicStatus(BaseWFCConstants.BASIC_STATUS_SUCCESS);

		} catch (Exception e) {
			WorkFlowException wee = new WorkFlowException(e);
			wfc.setWFStatusRpt("Status_Report", "ECS Exception caught " + e.toString());
			LogService.logException("WORKFLOW", "SERVICES", "ERR_Exception", e);
			wfc.setBasicStatus(BaseWFCConstants.BASIC_STATUS_FAILURE);
			throw wee;
		} finally {
			wfc.unregisterThread();
		}
		// Runs only after success, because the catch rethrows. When the system content holds a
		// TOP_PWFD map, the final queue name is stored in it as an Integer under
		// "inline_parent_queue".
		HashMap topWFD = (HashMap) wfc.getSystemContent().get("TOP_PWFD");
		if (topWFD != null)
			topWFD.put("inline_parent_queue", new Integer(wfc.getQueueName()));
		return wfc;
	}
}
