package com.obbenor.woodstock.workflow;

import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.jndi.JNDIService;
import com.obbenor.woodstock.workflow.engine.WorkFlowEngineRMI;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * This is an Command-line interface for controlling the WorkFlow lifecycle.
 */
@SuppressWarnings("unchecked")
public class ControllerWorkFlow {
	/**
	 * My Classname
	 */
	private final String myClassName = this.getClass().getName();

	/**
	 * Is all bp termination requested
	 */
	private boolean isTerminateAll;

	/**
	 * Is all bp force termination requested
	 */
	private boolean isForceTerminateAll;

	/**
	 * Is all bp stoppage requested
	 */
	private boolean isStopAll;

	/**
	 * Is all halted resume requested
	 */
	private boolean isResumeAllHalted;

	/**
	 * Is all interrupted resume requested
	 */
	private boolean isResumeAllInterrupted;

	/**
	 * Is all bp restart requested
	 */
	private boolean isRestartAll;

	/**
	 * Is restart of all completed with errors bps requested
	 */
	private boolean isRestartCompletedAll;

	/**
	 * Is one bp termination requested
	 */
	private boolean isTerminate;

	/**
	 * Is one bp force termination requested
	 */
	private boolean isForceTerminate;

	/**
	 * Is one bp stoppage requested
	 */
	private boolean isStop;

	/**
	 * Is resume requested of a halted bp
	 */
	private boolean isResumeHalted;

	/**
	 * Is resume requested of a interrupted bp
	 */
	private boolean isResumeInterrupted;

	/**
	 * Is one bp restart requested
	 */
	private boolean isRestart;

	/**
	 * Is restart requested of a completed with errors bp
	 */
	private boolean isRestartCompleted;

	/*
	 * Workflow status
	 */
	private int workFlowStatus;

	/*
	 * Workflow start date
	 */
	@SuppressWarnings("unused")
	private String startDate;

	/*
	 * Workflow end date
	 */
	@SuppressWarnings("unused")
	private String endDate;

	/*
	 * The requested bp name
	 */
	private String workFlowName;

	/*
	 * The requested bp Id
	 */
	private long workFlowId;

	/*
	 * Boolean saying if the workflow name was given from the command line
	 */
	private boolean isWorkFlowNameGiven;

	/*
	 * Boolean saying if the workflow items should be sorted in ascending order
	 */
	private boolean bAscending;

	/*
	 * Boolean saying if the workflow items should be sorted in descending order
	 */
	private boolean bDescending;

	/*
	 * Boolean saying if the workflow time was given from the command line
	 */
	private boolean isWorkFlowTimeGiven;

	/*
	 * Boolean saying if the workflow Id was given from the command line
	 */
	private boolean isWorkFlowIdGiven;

	/*
	 * Time stamp variable used in queries
	 */
	private Timestamp tmStmpStrDate;

	/*
	 * Time stamp variable used in queries
	 */
	private Timestamp tmStmpEndDate;

	/*
	 * To ignore or pay attention to the archive_Info flag
	 */
	private boolean ignoreArchiveInfoFlag = false;

	/**
	 * Constructor
	 */
	public ControllerWorkFlow() {
		isTerminateAll = false;
		isForceTerminateAll = false;
		isStopAll = false;
		isResumeAllHalted = false;
		isResumeAllInterrupted = false;

		isRestartAll = false;
		isRestartCompletedAll = false;
		isTerminate = false;

		isForceTerminate = false;
		isStop = false;
		isResumeHalted = false;
		isResumeInterrupted = false;
		isRestart = false;
		isRestartCompleted = false;

		workFlowStatus = UNKNOWN;
		workFlowName = null;
		isWorkFlowNameGiven = false;
		isWorkFlowTimeGiven = false;
		isWorkFlowIdGiven = false;
		bAscending = false;
		bDescending = false;
	}

	/**
	 * Display the usage for this bp controller.
	 */
	private void usage() {
		String synopsis1 = "Usage: ControllerWorkFlow -t [H/W/I/N [name]/D [Id]] /-f [H/W/I/N [name]/D [Id]] /-m [N [name]/D [Id]] /-i [N [name]/D [Id]] /-r [N [name]/D [Id]] /-s [N [name]/D [Id]] /-e [N [name]/ A/ D/ T [start_time] [end_time]]";
		System.err.println(synopsis1);
		System.err
				.println("\tt - Terminate WorkFlows (Note: ACTIVE workflows must first be stopped before terminating)");
		System.err.println("\t\tH - Terminate ALL halted WorkFlows only");
		System.err.println("\t\tW - Terminate ALL waiting WorkFlows only");
		System.err.println("\t\tI - Terminate ALL interrupted WorkFlows only");
		System.err
				.println("\t\tN [name] - Terminate WorkFlow specified by name");
		System.err
				.println("\t\tD [Id] - Terminate WorkFlow specified by the given ID");
		System.err.println("\tf - Force Terminate all WorkFlows");
		System.err.println("\t\tH - Force Terminate halted WorkFlows only");
		System.err.println("\t\tW - Force Terminate waiting WorkFlows only");
		System.err
				.println("\t\tI - Force Terminate interrupted WorkFlows only");
		System.err
				.println("\t\tN [name] - Force Terminate WorkFlow specified by name");
		System.err
				.println("\t\tD [Id] - Force Terminate WorkFlow specified by the given ID");
		System.err.println("\ts - Stop all active WorkFlows");
		System.err.println("\t\tN [name] - Stop WorkFlow specified by name");
		System.err
				.println("\t\tD [Id] - Stop WorkFlow specified by the given ID");
		System.err.println("\tm - Resume all halted WorkFlows");
		System.err
				.println("\t\tN [name] - Resume a halted WorkFlow specified by name");
		System.err
				.println("\t\tD [Id] - Resume a halted WorkFlow specified by the given ID");
		System.err.println("\ti - Resume all interrupted WorkFlows");
		System.err
				.println("\t\tN [name] - Resume a interrupted WorkFlow specified by name");
		System.err
				.println("\t\tD [Id] - Resume a interrupted WorkFlow specified by the given ID");
		System.err.println("\tr - Restart all halted/interrupted WorkFlows");
		System.err
				.println("\t\tN [name] - Restart a halted/interrupted WorkFlow specified by name");
		System.err
				.println("\t\tD [Id] - Restart a halted/interrupted WorkFlow specified by the given ID");
		System.err.println("\te - Restart all completed with errors WorkFlows");
		System.err
				.println("\t\t[I]      - Restart completed with errors WorkFlows regardless they are ready for archive or purge");
		System.err
				.println("\t\tN [name] - Restart completed with errors WorkFlows specified by name");
		System.err
				.println("\t\t[A/D]  A - Restart completed with errors WorkFlows in ascending order");
		System.err
				.println("\t\t       D - Restart completed with errors WorkFlows in descending order");
		System.err
				.println("\t\tT [start date] [end date] - Restart completed with errors WorkFlows in the time interval between the dates given ");
		System.err
				.println("\t\t         - Dates have to be in the format [\"mm/dd/yyyy HH:MM:SS [AM/PM]\" ]: Do not forget the quotes ");
		System.err
				.println("\t\t         - THERE IS A SPACE BETWEEN PARAMETERS");

		// usage() never returns, because it ends the JVM with status UNKNOWN (-1). Every check in
		// checkargs that calls it therefore guards the array reads that follow it, such as args[0]
		// right after the length test.
		Runtime.getRuntime().exit(UNKNOWN);
	}

	/**
	 * Check the command-line arguments against the current usage.
	 * 
	 * @param args
	 *            The comman-line argument strings.
	 */
	private void checkargs(String[] args) {
		if (args.length < 1)
			usage();

		// The first argument must be exactly a dash and one letter, for example "-t".
		if (args[0].length() != 2)
			usage();

		char ch = args[0].charAt(0);

		if (ch != '-')
			usage();

		ch = args[0].charAt(1);

		if (ch == 't' || ch == 'f') {
			boolean term = false;
			boolean fterm = false;

			if (ch == 't') // this option is terminate
				term = true;

			if (ch == 'f') // this option is force terminate
				fterm = true;

			// The t and f options accept at most an option letter and one value.
			if (args.length > 3)
				usage();

			// '#' marks "no sub-option". A literal "#" as the second argument therefore behaves
			// the same as giving none.
			if (args.length == 1)
				ch = '#';

			else if (args.length >= 2) {
				if (args[1].length() != 1)
					usage();

				ch = args[1].charAt(0);
			} else
				usage();

			if (ch == '#') {
				if (term)
					isTerminateAll = true;

				if (fterm)
					isForceTerminateAll = true;
			}

			else if (ch == 'H') {
				if (term)
					isTerminateAll = true;

				if (fterm)
					isForceTerminateAll = true;

				workFlowStatus = HALTED;
			} else if (ch == 'W') {
				if (term)
					isTerminateAll = true;

				if (fterm)
					isForceTerminateAll = true;

				workFlowStatus = WAITING;
			} else if (ch == 'I') {
				if (term)
					isTerminateAll = true;

				if (fterm)
					isForceTerminateAll = true;

				workFlowStatus = INTERRUPTED;
			} else if (ch == 'N' && args.length == 3) {
				if (term)
					this.isTerminate = true;

				if (fterm)
					isForceTerminate = true;

				workFlowName = args[2];
				isWorkFlowNameGiven = true;
			} else if (ch == 'D' && args.length == 3) {
				try {
					if (term)
						isTerminate = true;

					if (fterm)
						isForceTerminate = true;

					isWorkFlowIdGiven = true;
					workFlowId = Long.valueOf(args[2]).longValue();
				} catch (NumberFormatException ex) {

					ex.printStackTrace();
					usage();

				}
			} else
				usage();
		} else if (ch == 's' || ch == 'm' || ch == 'i' || ch == 'r') {
			if (args.length < 1 || args.length > 3)
				usage();

			boolean stop = false;
			boolean resumeHalted = false;
			boolean resumeInterrupted = false;
			boolean restart = false;

			if (ch == 's')
				stop = true;

			if (ch == 'm')
				resumeHalted = true;

			if (ch == 'i')
				resumeInterrupted = true;

			if (ch == 'r')
				restart = true;

			if (args.length == 1)
				ch = '#';
			else if (args.length >= 2) {

				if (args[1].length() != 1)
					usage();

				// The single-target flags are set whenever a second argument exists, before its
				// letter is checked. With one argument only the matching "all" flag is set below.
				if (stop)
					isStop = true;

				if (resumeHalted)
					isResumeHalted = true;

				if (resumeInterrupted)
					isResumeInterrupted = true;

				if (restart)
					isRestart = true;

				ch = args[1].charAt(0);
			} else
				usage();

			if (ch == '#') {
				if (stop)
					isStopAll = true;

				if (resumeHalted)
					isResumeAllHalted = true;

				if (resumeInterrupted)
					isResumeAllInterrupted = true;

				if (restart)
					isRestartAll = true;
			}

			else if (ch == 'N' && args.length == 3) {
				isWorkFlowNameGiven = true;
				workFlowName = args[2];
			} else if (ch == 'D' && args.length == 3) {
				try {
					isWorkFlowIdGiven = true;
					workFlowId = Long.valueOf(args[2]).longValue();
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
					usage();
				}
			} else
				usage();
		} else if (ch != 'e')
			usage();

		else {
			// NOTE: "e" option is a special case in the checkargs, and is
			// different (incompatible) from the others:
			int i = 0;
			int idx = 1;
			boolean bDone = false;

			// Set for every 'e' invocation and never cleared. getLiveWFKeys tests this flag before
			// isRestartCompleted, so the first status list is the one chosen whenever 'e' is
			// given.
			isRestartCompletedAll = true; // Default

			if (args.length == 1) {
				ch = '#';
				bDone = true;
			}

			while (!bDone) {
				// Only the first character of each token is read, because i stays 0. A token like
				// "Asc" acts as 'A', while 'N' and 'T' below demand a one-character token.
				if (args[idx].charAt(i) == 'I')
					this.ignoreArchiveInfoFlag = true;

				else if (args[idx].charAt(i) == 'A') {
					// 'A' and 'D' exclude each other: giving both exits through usage(). Repeating
					// the same letter is accepted.
					if (bDescending)
						usage();
					else
						// ascending is the default order
						bAscending = true;
				} else if (args[idx].charAt(i) == 'D') {
					if (bAscending)
						usage();
					else
						bDescending = true;
				} else if (args[idx].charAt(i) == 'N') {
					if (args[idx].length() != 1)
						usage(); // Not valid option syntax.

					// 'N' needs a name after it. The name is consumed by idx++ so the loop does
					// not read it as an option letter.
					if (args.length - idx < 2)
						usage(); // Not enough options provided
					else {
						isRestartCompleted = true;
						isWorkFlowNameGiven = true;
						workFlowName = args[idx + 1];
						idx++;
					}
				} else if (args[idx].charAt(i) == 'T') {
					if (args[idx].length() != 1)
						usage(); // Not valid option syntax.

					// 'T' consumes the next two arguments as start and end dates. Each date must
					// reach the program as one argument, which is why it is quoted, because
					// getDateFromString splits it on spaces.
					if (args.length - idx < 3)
						usage(); // Not enough options provided
					else {
						/*
						 * Input is assumed to be correct
						 */
						isRestartCompleted = true;
						isWorkFlowTimeGiven = true;

						startDate = args[idx + 1]; // start Date
						tmStmpStrDate = getDateFromString(startDate);
						System.err.println("Start Date:"
								+ tmStmpStrDate.toString());

						endDate = args[idx + 2]; // end Date
						tmStmpEndDate = getDateFromString(endDate);
						System.err.println("End Date:"
								+ tmStmpEndDate.toString());

						// Skips the two date arguments. The idx++ below then steps past the 'T'
						// itself.
						idx += 2;
					}
				} else
					usage(); // Not a valid operation.

				idx++; // Move to next option, or exit.
				if (idx == args.length)
					bDone = true;
			} // end of while

			if (ch == '#')
				isRestartCompletedAll = true;
		} // end of "e"
	}

	/**
	 * Terminate all bps with a state
	 * 
	 * @param bpName
	 * @param bpState
	 */
	public int terminateAll(String bpName, int bpState) {
		return this.terminateAll(bpName, bpState, null);
	}

	/**
	 * Terminate all workflows with a state
	 * 
	 * @param bpName
	 * @param bpState
	 * @param conn
	 */
	public int terminateAll(String bpName, int bpState, Connection conn) {
		int status = 0;

		int FlowState = 0;
		long wfid = 0;
		int numberDone = 0;

		ArrayList bpList = getLiveWFKeys(bpName, false); // get On-line bps only here

		for (int i = 0; i < bpList.size(); i++) {
			wfid = Long.valueOf((String) bpList.get(i)).longValue();

			// The state is read once per workflow before the comparisons below, so it can change
			// between this read and the terminate call.
			FlowState = this.getState(wfid, conn);
			
			// block to print out the fact that the Wf is already terminated or complete
			if(FlowState == this.COMPLETE || FlowState == this.TERMINATED)
			{
				System.out.println("WorkFlow ID=" + wfid + " is already "
		                  + com.obbenor.woodstock.workflow.WorkFlowMonitor.State2Label(FlowState)
		                  + "; ignoring this request.");
				continue;
			}
			
			// UNKNOWN is the status left when no H/W/I letter was given, and it matches workflows
			// in any state.
			if (bpState == UNKNOWN) {
				System.out.println("Terminating WorkFlow ID=" + wfid 
						+ " ... (state: UNKNOWN)");

				status = terminateWorkFlow(wfid, conn);
				numberDone++;
			} else if (bpState == FlowState) {
				System.out.println("Terminating WorkFlow ID=" + wfid + "  ...");

				status = terminateWorkFlow(wfid, conn);
				numberDone++;
			} else if ((bpState == INTERRUPTED)
					&& ((INTERRUPTED_MAN == FlowState) || (INTERRUPTED_AUTO == FlowState))) {
				System.out.println("Terminating WorkFlow ID=" + wfid + "  ...");

				status = terminateWorkFlow(wfid, conn);
				numberDone++;
			}
			else
          {
               // the workflow state is not as expected
               // nothing to do
               System.out.println("Workflow state (" + com.obbenor.woodstock.
                                  workflow.WorkFlowMonitor.State2Label(bpState) + ") unexpected, ignoring this request.");
           }  
		}

		System.out.println("Number of terminated WorkFlows " + numberDone);

		// Only the status of the last terminate attempt is returned, or 0 if none was attempted.
		// numberDone counts attempts, not successes.
		return status;
	}

	/**
	 * Force terminate all bps with a state.
	 * 
	 * @param bpName
	 * @param bpState
	 */
	public int forceTerminateAll(String bpName, int bpState) {
		return this.forceTerminateAll(bpName, bpState, null);
	}

	/**
	 * Force terminate all bps with a state, committing the connection after
	 * each bp that is not already complete or terminated.
	 * 
	 * @param bpName
	 * @param bpState
	 * @param conn
	 */
	public int forceTerminateAll(String bpName, int bpState, Connection conn) {
		int status = 0;
		int FlowState = 0;
		long wfid = 0;
		int numberDone = 0;
		ArrayList bpList = getLiveWFKeys(bpName, false); // get On-line bps only here

		for (int i = 0; i < bpList.size(); i++) {
			wfid = Long.valueOf((String) bpList.get(i)).longValue();

			FlowState = this.getState(wfid, conn);

			// Completed or terminated workflows are skipped silently and are not counted.
			if (FlowState == this.COMPLETE || FlowState == this.TERMINATED)
				continue;

			if (bpState == UNKNOWN) {
				System.out.println("Force Terminating WorkFlow ID=" + wfid
						+ "  ...");

				status = forceTerminateWorkFlow(wfid, conn);
				numberDone++;
			} else if (bpState == FlowState) {
				System.out.println("Force Terminating WorkFlow ID=" + wfid
						+ "  ...");

				status = forceTerminateWorkFlow(wfid, conn);
				numberDone++;
			} else {
				if ((bpState == this.INTERRUPTED)
						&& ((INTERRUPTED_MAN == FlowState) || (INTERRUPTED_AUTO == FlowState))) {
					System.out.println("Force Terminating WorkFlow ID=" + wfid
							+ "  ...");

					status = forceTerminateWorkFlow(wfid, conn);
					numberDone++;
				}
			}
			// A commit is made after every listed workflow, whether or not it was terminated. A
			// failed commit is only reported, and the loop goes on.
			try {
				if (conn != null)
					conn.commit();
			} catch (SQLException sqle) {
				System.out.println("Unable to commit change "
						+ sqle.getMessage());
			}
		}

		System.out.println("Number of force terminated WorkFlows " + numberDone);
		return status;
	}

	/**
	 * Resume all halted bps
	 */
	public int resumeAllHalted(String bpName, Connection conn) {
		int status = 0;
		int numberDone = 0;

		int FlowState = 0;
		long wfid = 0;
		ArrayList bpList = getLiveWFKeys(bpName, false); // get On-line bps only here

		for (int i = 0; i < bpList.size(); i++) {
			wfid = Long.valueOf((String) bpList.get(i)).longValue();
			FlowState = this.getState(wfid, conn);

			// HALTING counts as halted for resuming.
			if (((this.HALTED == FlowState) || (this.HALTING == FlowState))) {
				System.out.println("Resuming WorkFlow ID=" + wfid + "  ...");

				status = resumeWorkFlow(wfid, conn);

				if (status == -1)
					System.out.println("BP " + wfid
							+ " is not resumed due to error. status=" + status);

				// Only calls that did not return -1 are counted. The returned status is that of
				// the last call.
				if (status != -1)
					// We are only counting succesful ones
					numberDone++;
			}
		}

		System.out.println("Number of resumed WorkFlows " + numberDone); 
		return status;
	}

	/**
	 * Resume all interrupted bps
	 */
	public int resumeAllInterrupted(String bpName, Connection conn) {
		int status = 0;
		int numberDone = 0;

		int FlowState = 0;
		long wfid = 0;
		ArrayList bpList = getLiveWFKeys(bpName, false); // get On-line bps only here

		for (int i = 0; i < bpList.size(); i++) {
			wfid = Long.valueOf((String) bpList.get(i)).longValue();
			FlowState = this.getState(wfid, conn);

			if ((this.INTERRUPTED_AUTO == FlowState)
					|| (this.INTERRUPTED_MAN == FlowState)) {
				System.out.println("Resuming WorkFlow ID=" + wfid + "  ...");

				status = resumeWorkFlow(wfid, conn);

				if (status == -1)
					System.out.println("BP " + wfid
							+ " is not resumed due to error. status=" + status);

				if (status != -1)
					// We are only counting succesful ones
					numberDone++;
			}
		}
	
		System.out.println("Number of resumed WorkFlows " + numberDone);
		return status;
	}

	/**
	 * Stop all active bps
	 */
	public int stopAll(String bpName) {
		return this.stopAll(bpName, null);
	}

	/**
	 * Stop all active bps
	 */
	public int stopAll(String bpName, Connection conn) {
		int status = 0;
		int numberDone = 0;

		int FlowState = 0;
		long wfid = 0;
		String wfidStr = null;
		ArrayList bpList = getLiveWFKeys(bpName, false); // get On-line bps only here

		for (int i = 0; i < bpList.size(); i++) {
			wfidStr = (String) bpList.get(i);
			wfid = Long.valueOf(wfidStr).longValue();

			FlowState = this.getState(wfid, conn);

			if ((this.ACTIVE == FlowState)) {
				System.out.println("Stopping WorkFlow ID=`" + wfid + "`..."); 

				status = stopWorkFlow(wfid, conn);

				numberDone++;
			}
		}

		System.out.println("Number of stopped WorkFlows " + numberDone); 
		return status;
	}

	/**
	 * Restart all halted, interrupted bps.
	 */
	public int restartAll(String bpName) {
		return this.restartAll(bpName, null);
	}

	/**
	 * Restart all halted, interrupted bps.
	 */
	public int restartAll(String bpName, Connection conn) {
		int status = 0;
		int numberDone = 0;

		int FlowState = 0;

		long wfid = 0;
		ArrayList bpList = getLiveWFKeys(bpName, true); // get ON LINE and OFF LINE bps

		for (int i = 0; i < bpList.size(); i++) {

			wfid = Long.valueOf((String) bpList.get(i)).longValue();

			FlowState = this.getState(wfid, conn);

			// The list here includes off-line workflows, since getLiveWFKeys is called with true.
			if (((this.HALTED == FlowState) || (this.HALTING == FlowState))
					|| ((this.INTERRUPTED_AUTO == FlowState) || (this.INTERRUPTED_MAN == FlowState))) {
				System.out.println("Restarting WorkFlow ID=" + wfid + "  ...");

				status = restartWorkFlow(wfid, conn);

				numberDone++;
			}
		}

		System.out.println("Number of restarted WorkFlows " + numberDone); 
		return status;
	}

	/**
	 * Restart all completed bps.
	 */
	public int restartCompletedAll(String bpName) {
		return this.restartCompletedAll(bpName, null);
	}

	/**
	 * Restart all completed bps.
	 */
	@SuppressWarnings("unused")
	public int restartCompletedAll(String bpName, Connection conn) {
		int status = 0;
		int numberDone = 0;

		long wfid = 0;


		ArrayList bpList = getLiveWFKeys(bpName, false); // get On-line bps only here

		// No state check is made here: the query in getLiveWFKeys already limits the list by
		// status, time and archive flag.
		for (int i = 0; i < bpList.size(); i++) {
			wfid = Long.valueOf((String) bpList.get(i)).longValue();

			System.out.println("Restarting WorkFlow ID=" + wfid + "  ...");
			status = restartWorkFlow(wfid, conn);
			numberDone++;
		}

		System.out.println("Number of restarted WorkFlows " + numberDone);
		return status;
	}

	/**
	 * Terminates the WorkFlow ID specified.
	 * 
	 * @param wfid
	 */
	public int terminateWorkFlow(long wfid) {
		return this.terminateWorkFlow(wfid,null);
	}

	/**
	 * Terminates the WorkFlow ID specified.
	 * 
	 * @param wfid
	 * @param conn
	 */
	public int terminateWorkFlow(long wfid, Connection conn) {
		int status = 0;

		System.out.println("terminateworkflow method, wfid is:" + wfid);
		WorkFlowMonitor wfmonitor = new WorkFlowMonitor();
		try {
			// terminates WF
			boolean ok = wfmonitor.terminateWF(Long.toString(wfid), true);
			if (ok)
				status = 0;
			else
				status = -1;
		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		}

		return status;
	}

	/**
	 * Force Terminate the bp ID specified.
	 * 
	 * @param wfid
	 */
	public int forceTerminateWorkFlow(long wfid) {
		return this.forceTerminateWorkFlow(wfid, null);
	}

	/**
	 * Force Terminate the bp ID specified.
	 * 
	 * @param wfid
	 * @param conn
	 */
	public int forceTerminateWorkFlow(long wfid, Connection conn) {
		int status = 0;

		System.out.println("forceterminateworkflow method, wfid is:" + wfid);
		WorkFlowMonitor wfmonitor = new WorkFlowMonitor();
		try {
			boolean success = wfmonitor.terminateWF(Long.toString(wfid),true);
			if (!success)
				status = -1;// if success is true, then status = 0;
		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		}
		return status;
	}

	/**
	 * Stops the bp ID specified.
	 * 
	 * @param wfid
	 */
	public int stopWorkFlow(long wfid) {
		return this.stopWorkFlow(wfid, null); 
	}

	/**
	 * Stops the bp ID specified.
	 * 
	 * @param wfid
	 * @param conn
	 */
	public int stopWorkFlow(long wfid, Connection conn) {
		WorkFlow wf = new WorkFlow();

		// If the end time cannot be read, -1 is passed on to stopWF.
		long maxEndTime = -1;
		try {
			maxEndTime = wf.getMaxEndTime(wfid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stopWorkFlow(Long.toString(wfid), maxEndTime, conn);
	}

	/**
	 * Stop the bp id given
	 * 
	 * @param wfid
	 * @param timestamp
	 */
	public int stopWorkFlow(String wfid, long timestamp) {
		return this.stopWorkFlow(wfid, timestamp, null);
	}
	public int stopWorkFlow(String wfid, long timestamp, Connection conn) {
		// Stays -1 unless stopWF reports success. An exception leaves it at -1.
		int status = -1;

		try {
			WorkFlowMonitor wfm = new WorkFlowMonitor();
			// stops WF
			if (wfm.stopWF(wfid, timestamp))
				status = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Resume the bp id given
	 * 
	 * @param wfid
	 */
	public int resumeWorkFlow(long wfid) {
		return this.resumeWorkFlow(wfid, null);
	}

	/**
	 * Resume the bp id given
	 * 
	 * @param wfid
	 * @param con
	 */
	public int resumeWorkFlow(long wfid, Connection con) {
		int status = 0;

		try {
			status = 0;
			WorkFlowEngineRMI engine = (WorkFlowEngineRMI) JNDIService
					.lookupRMI("WorkFlowEngineRMI");

			// The engine's own return value is passed back unchanged. Any exception gives -1.
			status = engine.resumeWorkFlowInstance(wfid);
		} catch (NamingException ne) {
			ne.printStackTrace();
			status = -1;
		} catch (CreateException cre) {
			cre.printStackTrace();
			status = -1;
		} catch (RemoteException re) {
			re.printStackTrace();
			status = -1;
		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		}

		return status;
	}

	/**
	 * Initialize and start a bp id given
	 * 
	 * @param wfid
	 */
	public int restartWorkFlow(long wfid) {
		return this.restartWorkFlow(wfid, null);
	}

	/**
	 * Initialize and start the workflow id given
	 * 
	 * @param wfid
	 * @param conn
	 */
	public int restartWorkFlow(long wfid, Connection conn) {
		int status = 0;
		try {
			status = 0;
			WorkFlowEngineRMI engine = (WorkFlowEngineRMI) JNDIService
					.lookupRMI("WorkFlowEngineRMI");

			// now restart/retrieve bp
			WorkFlowContextCookie myCookie = engine.restartWorkflowInstance(wfid);
			long newbpid = myCookie.getWorkFlowId();

			// A new ID of 0 is treated as a failure. The message below is still printed with that
			// 0. A missing cookie throws, is caught below, and gives -1.
			if (newbpid != 0)
				status = 0;
			else
				status = -1;

			System.err.println("Restart WorkFlow ID=" + wfid
					+ " as  WorkFlow ID=" + newbpid); 
		} catch (NamingException ne) {
			ne.printStackTrace();
			status = -1;
		} catch (CreateException cre) {
			cre.printStackTrace();
			status = -1;
		} catch (RemoteException re) {
			re.printStackTrace();
			status = -1;
		} catch (Exception ex) {
			ex.printStackTrace();
			status = -1;
		}

		return status;
	}

	/**
	 * Gets an Array List of the on line bps
	 * 
	 * @param bpName
	 * @param offline
	 * @return the array list
	 */
	public ArrayList getLiveWFKeys(String bpName, boolean offline) {
		// get db connection & make prepared statement

		Connection conn = null;

		ArrayList bpList = new ArrayList();
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		String sql = null;
		try {
			conn = Conn.getConnection();

			// Three copies of WORKFLOW_CONTEXT are joined. WFC_1 filters on BASIC_STATUS, WFC_2 is
			// the row with NEXT_AI_ID = -1 whose END_TIME bounds the interval, and WFC_3 is the
			// first step (STEP_ID 0, ACTIVITYINFO_ID 0) that supplies START_TIME and the WFD join.
			// START_TIME is selected because SQL requires ORDER BY columns of a SELECT DISTINCT to
			// appear in the select list.
			if ((isRestartCompletedAll != false) || isRestartCompleted != false) {
				sql = " Select DISTINCT WFC_1.WORKFLOW_ID, WFC_3.START_TIME "
						+ " FROM WORKFLOW_CONTEXT WFC_1, WORKFLOW_CONTEXT WFC_2, WORKFLOW_CONTEXT WFC_3, WFD, ARCHIVE_INFO AI ";

				if (isRestartCompletedAll != false) {
					sql += " WHERE WFC_1.BASIC_STATUS IN (1, 2, 100, 200, 300, 400, 450) ";
				} else {
					sql += " WHERE WFC_1.BASIC_STATUS IN (1, 2, 3, 100, 200, 300, 400, 450, 900) ";
				}

				sql = sql
						+ " AND WFC_1.WORKFLOW_ID = WFC_2.WORKFLOW_ID AND WFC_2.NEXT_AI_ID = -1 "
						+ " AND AI.WF_ID = WFC_1.WORKFLOW_ID AND AI.GROUP_ID = 1 ";

				// Unless the 'I' option was given, only rows with ARCHIVE_FLAG = -1 are kept. Each
				// fragment relies on a leading or trailing space from its neighbour to stay
				// separated.
				if (false == this.ignoreArchiveInfoFlag)
					sql = sql + "AND AI.ARCHIVE_FLAG = -1";

				sql = sql
						+ " AND WFC_1.WORKFLOW_ID = WFC_3.WORKFLOW_ID AND WFC_3.STEP_ID = 0 AND WFC_3.ACTIVITYINFO_ID = 0 ";

				if (bpName != null)
					sql = sql
							+ " AND WFC_3.WFD_ID = WFD.WFD_ID AND WFC_3.WFD_VERSION = WFD.WFD_VERSION AND WFD.NAME = ?";
				else
					sql = sql
							+ " AND WFC_3.WFD_ID = WFD.WFD_ID and WFC_3.WFD_VERSION = WFD.WFD_VERSION ";

				// Add time
				if (isWorkFlowTimeGiven != false)
					sql += " AND WFC_3.START_TIME >= ? AND WFC_2.END_TIME <=? ";

				// Ascending is used whenever 'D' was not given, including when neither 'A' nor 'D'
				// appears.
				if (bDescending != false)
					sql = sql + " ORDER BY WFC_3.START_TIME DESC ";
				else
					sql = sql + " ORDER BY WFC_3.START_TIME ASC ";
			} else {
				if (bpName != null && !bpName.equals(""))
					sql = JDBCService.getNamedSQL(conn,
							"control_getLiveWFKeys");

				else
					// same as above where the pstmt does not use setString
					// methods - that is for the prepared statement
					sql = JDBCService.getNamedSQL(conn,
							"control_getLiveWFKeys_s");

			}

			pstmt = conn.prepareStatement(sql);
			System.out.println("Query SQL:" + sql);

			// Set the paramerters for the various queries
			if (bpName != null && !bpName.equals("")) {
				// Placeholder order follows the SQL text: the name condition is appended before
				// the time condition, so with a name the timestamps are parameters 2 and 3, and
				// without one they are 1 and 2.
				pstmt.setString(1, bpName);
				if (isWorkFlowTimeGiven != false) {
					pstmt.setTimestamp(2, tmStmpStrDate);
					pstmt.setTimestamp(3, tmStmpEndDate);
				}
			}

			// I have to set time stamps even when there is no bpname
			else if (isWorkFlowTimeGiven != false) {
				pstmt.setTimestamp(1, tmStmpStrDate);
				pstmt.setTimestamp(2, tmStmpEndDate);
			}

			if (isWorkFlowTimeGiven != false)
				System.out.println("Query start :" + tmStmpStrDate + " end "
						+ tmStmpEndDate);

			// execute the query
			rs = pstmt.executeQuery();

			// Only column 1, the workflow ID, is kept, and it is kept as a string. Every caller
			// parses it back with Long.valueOf.
			while (rs.next())
				bpList.add(rs.getString(1));

			rs.close();
			rs = null;

			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

			// Only restartAll asks for this. It appends the results of a second named query to the
			// list already filled.
			if (offline) {
				// do it again for off-line bps
				if (bpName != null)
					sql = JDBCService.getNamedSQL(conn,
							"control_getLiveWFKeys_s1");
				else
					sql = JDBCService.getNamedSQL(conn,
							"control_getLiveWFKeys_s2");

				pstmt = conn.prepareStatement(sql);
				pstmt.clearParameters();

				if (bpName != null && !bpName.equals("")) {
					pstmt.setString(1, bpName);
				}

				rs = pstmt.executeQuery();

				while (rs.next())
					bpList.add(rs.getString(1));

				rs.close();
			}

		} catch (SQLException sqle) {
			// On a SQL error the list collected so far is returned, possibly empty, so callers
			// simply act on fewer or no workflows.
			sqle.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.close();

				if (pstmt != null)
					pstmt.close();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
			// put connection back to pool
			Conn.freeConnection(conn);
		}

		return bpList;
	}

	/**
	 * Gets the status of the instance of the processes
	 * 
	 * @param wfid
	 */
	public int getState(long wfid) {
		return this.getState(wfid, null); 
	}

	/**
	 * Gets the status of the instance of the processes
	 * 
	 * @param wfid
	 * @param conn
	 */
	public int getState(long wfid, Connection conn) {
		// The monitor takes the ID as a string.
		java.lang.String bpiid = String.valueOf(wfid);

		WorkFlowMonitor wfm = new WorkFlowMonitor();
		return wfm.getState(bpiid,conn);
	}

	/**
	 * Runs the action selected by the parsed command-line arguments.
	 */
	public void doCommand() {

		Connection conn = null;
		try {
			// If no connection can be had, conn stays null and is passed on as is to the action
			// chosen below.
			conn = Conn.getConnection();
		} catch (SQLException sqe) {

			System.out
					.println("Error getting Connection during ControllerWorkflow");
		}

		// Only the first flag that is set is acted on. The "all" flags are tested before the
		// single-workflow ones, so their order here decides which action wins.
		if (this.isTerminateAll) {
			terminateAll(null, workFlowStatus, conn);
		} else if (this.isForceTerminateAll) {
			forceTerminateAll(null, workFlowStatus, conn);
		} else if (this.isStopAll) {
			stopAll(null, conn);
		} else if (this.isResumeAllHalted) {
			resumeAllHalted(null, conn);
		} else if (this.isResumeAllInterrupted) {
			resumeAllInterrupted(null, conn);
		} else if (this.isRestartAll) {
			restartAll(null, conn);
		} else if (this.isTerminate) {
			// A name takes priority over an ID. The ID branch runs only when no name was given,
			// and workFlowStatus is still UNKNOWN, so a named terminate matches any state.
			if (isWorkFlowNameGiven && workFlowName != null) {
				terminateAll(workFlowName, workFlowStatus, conn);
			}
			/* The workflow ID was given from the command line */
			else if (isWorkFlowIdGiven && workFlowName == null) {
				System.out.println("Terminating WorkFlow ID=" + workFlowId
						+ "  ...");
				terminateWorkFlow(workFlowId, conn);
			}
		} else if (this.isForceTerminate) {
			if (isWorkFlowNameGiven && workFlowName != null) {
				forceTerminateAll(workFlowName, workFlowStatus, conn);
			}
			/* The workflow ID was given from the command line */
			else if (isWorkFlowIdGiven && workFlowName == null) {
				System.out.println("Force Terminating WorkFlow ID="
						+ workFlowId + "  ...");
				forceTerminateWorkFlow(workFlowId, conn);
			}
		} else if (this.isRestart) {
			if (isWorkFlowNameGiven && workFlowName != null) {
				restartAll(workFlowName, conn);
			}
			/* The workflow ID was given from the command line */
			else if (isWorkFlowIdGiven && workFlowName == null) {
				int FlowState = this.getState(workFlowId, conn);

				// Restarting by ID is allowed only from HALTED, HALTING, INTERRUPTED_AUTO or
				// INTERRUPTED_MAN, the same states restartAll accepts.
				if (!((this.HALTED == FlowState) || (this.HALTING == FlowState))
						&& !((this.INTERRUPTED_AUTO == FlowState) || (this.INTERRUPTED_MAN == FlowState))) {
					System.out
							.println("Work flow is not in the valid state for this action");// not
																							// a
																							// valid
																							// status
																							// for
																							// action
				} else {
					System.out
							.println("Restarting WorkFlow ID=" + workFlowId
									+ "  ...");
					restartWorkFlow(workFlowId, conn);
				}

			}
		} else if (this.isRestartCompleted || this.isRestartCompletedAll) {
			// workFlowName is null unless 'N' was given, in which case every matching workflow is
			// restarted.
			restartCompletedAll(workFlowName, conn);
		} else if (this.isStop) {
			if (isWorkFlowNameGiven && workFlowName != null) {
				stopAll(workFlowName, conn);
			}
			/* The workflow ID was given from the command line */
			else if (isWorkFlowIdGiven && workFlowName == null) {
				if (this.ACTIVE == this.getState(workFlowId, conn)) {
					System.out
							.println("Stopping WorkFlow ID=" + workFlowId
									+ "  ...");
					stopWorkFlow(workFlowId, conn);
				} else {
					System.out
							.println("Work flow is not in the valid state for this action");// not
																							// a
																							// valid
																							// status
																							// for
																							// action
				}
			}
		} else if (this.isResumeHalted || this.isResumeInterrupted) {
			if (isWorkFlowNameGiven && workFlowName != null) {
				if (this.isResumeHalted)
					resumeAllHalted(workFlowName, conn);
				if (this.isResumeInterrupted)
					resumeAllInterrupted(workFlowName, conn);
			}
			/* The workflow ID was given from the command line */
			else if (isWorkFlowIdGiven && workFlowName == null) {
				int FlowState = this.getState(workFlowId, conn);

				// The state must match the kind of resume requested: halted or halting for 'm',
				// either interrupted state for 'i'.
				if ((this.isResumeHalted && ((this.HALTED == FlowState) || (this.HALTING == FlowState)))
						|| (this.isResumeInterrupted && ((this.INTERRUPTED_MAN == FlowState) || (this.INTERRUPTED_AUTO == FlowState)))) {
					System.out.println("Resuming WorkFlow ID=" + workFlowId
							+ "  ...");
					int status = 0;

					status = resumeWorkFlow(workFlowId, conn);

					if (status == -1)
						System.out.println("BP " + workFlowId
								+ " is not resumed due to error. status="
								+ status);
				} else {
					System.out
							.println("Work flow is not in the valid state for this action"); // not
																								// a
																								// valid
																								// status
																								// for
																								// action
				}
			}
		}

	} // end of doCommand()

	/*
	 * Convert the supplied string ("mm/dd/yyyy HH:MM:SS AM/PM") to a timestamp.
	 */
	public Timestamp getDateFromString(String date) {
		try {
			StringTokenizer st = new StringTokenizer(date, " ");

			if (st.hasMoreElements()) {
				// Get the date parameters
				String date_p = (String) st.nextElement();
				StringTokenizer st1 = new StringTokenizer(date_p, "/");

				String monthp = (String) st1.nextElement();
				int month = Integer.parseInt(monthp);

				String dayp = (String) st1.nextElement();
				int day = Integer.parseInt(dayp);

				String yearp = (String) st1.nextElement();
				int year = Integer.parseInt(yearp);

				// Get the time parameters
				String time_p = (String) st.nextElement();
				st1 = new StringTokenizer(time_p, ":");

				String hourp = (String) st1.nextElement();
				int hour = Integer.parseInt(hourp);

				String minp = (String) st1.nextElement();
				int min = Integer.parseInt(minp);

				String sndp = (String) st1.nextElement();
				int snd = Integer.parseInt(sndp);

				// The AM/PM token is required in practice. Without it nextElement throws, and the
				// catch below ends the process through usage().
				String meridian = (String) st.nextElement();

				// Converts 12-hour input to the 24-hour field. "01:30:00 PM" becomes 13, "12:05:00
				// PM" stays 12, and "12:05:00 AM" becomes 0. Any other third token leaves the hour
				// as typed.
				if (meridian.equalsIgnoreCase("PM")) {
					if (hour != 12)
						hour = hour + 12;
				}

				if (meridian.equalsIgnoreCase("AM")) {
					if (hour == 12)
						hour = hour - 12;
				}

				GregorianCalendar cal = new GregorianCalendar();
				// clear() zeroes every field, including milliseconds, so the Timestamp holds
				// exactly the given second in the JVM's default time zone.
				cal.clear();
				// Calendar months are zero-based, so "03" is passed as 2. The calendar is lenient
				// by default, so a month of 13 rolls into January of the following year.
				cal.set(year, month - 1, day, hour, min, snd);
				return new Timestamp(cal.getTime().getTime());
			}
		} catch (Exception e) {

			System.out.println("[Error] Can't convert '" + date
					+ "' to a Date object ");
			e.printStackTrace();

			this.usage();
		}
		// Reached only when the string has no tokens at all, because any parse failure exits
		// through usage(). The current time is returned in that case.
		return new Timestamp(System.currentTimeMillis());
	} // end of getDateFromString

	/**
	 * The main method for the tool
	 * 
	 * @param args
	 *            the command-line argument strings
	 */
	public static void main(String[] args) {
		ControllerWorkFlow twf = new ControllerWorkFlow();

		// Arguments are checked before the passphrase, so bad arguments exit without the
		// passphrase step.
		twf.checkargs(args);

		CommonUtil.ensurePassphraseSet(false);
		if (CommonUtil.testPassphrase())
			twf.doCommand();
		else {
			System.out.println("Passphrase failed validation.  Exiting...");
			// Ends the process here, so the exit(0) below is not reached on this path.
			Runtime.getRuntime().exit(1);
		}

		// Exits 0 after any command, whatever its outcome. Only a failed passphrase gives 1.
		Runtime.getRuntime().exit(0);
	}

	// Constants ---

	/**
	 * Constant defined to represent an unknown bp state.
	 * 
	 */
	static public final transient int UNKNOWN = -1;

	/**
	 * Constant defined to represent an active bp state.
	 * 
	 */
	static public final transient int ACTIVE = 0;

	/**
	 * Constant defined to represent an complete bp state.
	 * 
	 */
	static public final transient int COMPLETE = 1;
	/**
	 * Constant defined to represent an terminated bp state.
	 * 
	 */
	static public final transient int TERMINATED = 2;

	/**
	 * Constant defined to represent an waiting bp state.
	 * 
	 */
	static public final transient int WAITING = 3;

	/**
	 * Constant defined to represent an halted bp state.
	 * 
	 */
	static public final transient int HALTED = 4;

	/**
	 * Constant defined to represent an halting bp state.
	 * 
	 */
	static public final transient int HALTING = 5;

	/**
	 * Constant defined to represent an automatically interrupted bp state.
	 * 
	 */
	static public final transient int INTERRUPTED_AUTO = 6;

	/**
	 * Constant defined to represent a manually interrupted bp state.
	 * 
	 */
	static public final transient int INTERRUPTED_MAN = 7;

	/**
	 * Constant defined to represent an active waiting bp state.
	 * 
	 */
	static public final transient int ACTIVE_WAITING = 8;

	/**
	 * Constant defined to represent an interrupted bp state.
	 * 
	 */
	static public final transient int INTERRUPTED = 9;

	/**
	 * Constant defined to represent a system shutdown bp state.
	 * 
	 */
	static public final transient int SYSTEM_SHUTDOWN = 100;

}
