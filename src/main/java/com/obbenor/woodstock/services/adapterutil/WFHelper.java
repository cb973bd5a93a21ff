package com.obbenor.woodstock.services.adapterutil;

import com.obbenor.woodstock.workflow.InitialWorkFlowContext;
import com.obbenor.woodstock.workflow.InitialWorkFlowContextException;
import com.obbenor.woodstock.workflow.WFCNotFoundException;
import com.obbenor.woodstock.workflow.WorkFlow;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowContextCookie;
import com.obbenor.woodstock.workflow.WorkFlowException;
import com.obbenor.woodstock.workflow.WorkFlowMonitor;
import com.obbenor.woodstock.workflow.WorkFlowNotFoundException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A class to assist adapters in launching workflows and determining their results.
 */

public class WFHelper
{
	/**
	 * Stays null when the no-argument constructor is used; getState and the blocking wait pass it
	 * to WorkFlowMonitor unchanged.
	 */
	Connection conn=null;
	
	public WFHelper()
	{
		
	}
	/**
	 * A WFHelper object that uses the provided database connection, which is
	 * expected to be open.
	 * 
	 * @param c
	 *             a db connection.
	 */
	public WFHelper(Connection c)
	{
		conn = c;
	}
	
	/**
	 * Gets the result WorkFlowContext of the passed back cookie.
	 * 
	 * @param wfcc
	 *             a WorkFlowContextCookie object.
	 * @throws SQLException
	 * 			  when an exception occurs with the database
	 * @throws WorkFlowNotFoundException
	 *             when a specified workflow could not be found
	 * @return the WorkFlowConext result object.
	 */
	public WorkFlowContext getResult(WorkFlowContextCookie wfcc) throws 
	WorkFlowNotFoundException, WFCNotFoundException, SQLException
	{
		// The result is the context whose id WorkFlow reports as its last one, read fresh from
		// storage on every call.
		WorkFlow wf = new WorkFlow(wfcc.getWorkFlowId());
		String wfcID = wf.getLastWFCId();
		WorkFlowContext wfc = new WorkFlowContext();
		wfc.read(wfcID);
		return wfc;
	}
	
	/**
	 * Gets the state of a WorkFlow.
	 * 
	 * @param wfcc
	 *              a WorkFlowContextCookie object.
	 * @return the state reported by the WorkFlowMonitor.
	 */
	public int getState(WorkFlowContextCookie wfcc)
	{
		WorkFlowMonitor wfm = new WorkFlowMonitor();
		// The monitor takes the workflow id as a string, so the numeric id from the cookie is
		// converted first.
		return wfm.getState(String.valueOf(wfcc.getWorkFlowId()),conn);
	}
	
	/**
	 * Blocks until the WorkFlow completes or errors out
	 * 
	 * @param wfcc
	 *             a WorkFlowContextCookie object. 
	 * @throws WorkFlowException
	 *             if the workflow reaches any state other than complete
	 */
	private void blockUntilComplete(WorkFlowContextCookie wfcc) throws WorkFlowException
	{
		WorkFlowMonitor wfm = new WorkFlowMonitor();
		int state = -1;
		boolean block = true;
		// Converted once, since every poll below uses the same id.
		String wfid = String.valueOf(wfcc.getWorkFlowId());
		while(block)
		{
			// States 0 and 8 wait two seconds and poll again, state 1 ends the wait, and any other
			// state is thrown as a WorkFlowException.
			state = wfm.getState(wfid, conn);
			switch(state)
			{
				case WorkFlowMonitor.STATE_ACTIVE:
				case WorkFlowMonitor.STATE_WAITING:
					try
					{
						// There is no overall timeout, so this waits for as long as the state
						// stays 0 or 8.
						Thread.sleep(2000);
					}
					catch (InterruptedException e)
					{
						Thread.currentThread().interrupt();
						throw new WorkFlowException(state);
					}
					break;
				case WorkFlowMonitor.STATE_COMPLETE:
					block = false;
					break;
				default:
					throw new WorkFlowException(state);
			}
		}
	}
	
	/**
	 * Starts an InitialWorkflowContext, optionally blocks waiting for it to execute
	 * 
	 * @param iwfc
	 *             an InitialWorkFlowContextCookie object.
	 * @param sync
	 *             should the function block until workflow completion
	 * @throws WorkFlowException
	 *             if the workflow cannot be started
	 * @throws InitailWorkFlowContextException
	 * 			   if the WFC cannot be created.
	 * @return a WorkFlowContextCookie for the workflow 
	 */
	public WorkFlowContextCookie start(InitialWorkFlowContext iwfc,
			boolean sync) throws WorkFlowException,
			InitialWorkFlowContextException
	{
		// The cookie is returned whether or not we block, so asynchronous callers can poll it
		// later with getState.
		WorkFlowContextCookie ret = iwfc.start();
		if (sync)
		{
			blockUntilComplete(ret);
		}
		return ret;
	}
	
	/**
	 * args[0] is the JDBC driver class and args[1] the connection URL. Missing arguments end up in
	 * the generic catch, and the connection is closed only if it was opened.
	 */
	public static void main(String args[])
	{
		Connection c=null;
		try
		{
			InitialWorkFlowContext iwfc = new InitialWorkFlowContext();
			iwfc.setDocumentStorageType(4);
			iwfc.setUserToken("admin");
			iwfc.setWorkFlowName("MyBP");
			Class.forName(args[0]);
			c = DriverManager.getConnection(args[1]);
			WFHelper wfh = new WFHelper(c);
			WorkFlowContextCookie wfcc = wfh.start(iwfc,true);
			wfh.getResult(wfcc);
		} 
		catch(Exception e)
		{
			e.printStackTrace();		
		}
		finally
		{
			
			try
			{
				if (c != null)
				{
				c.close();	
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}	
		}
	}
}
