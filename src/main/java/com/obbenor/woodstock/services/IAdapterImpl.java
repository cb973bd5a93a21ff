package com.obbenor.woodstock.services;

import com.obbenor.woodstock.dmi.visibility.event.AFCDmiVisEventFactory;
import com.obbenor.woodstock.event.ExceptionLevel;
import com.obbenor.woodstock.services.adapterutil.IAdapterHelper;
import com.obbenor.woodstock.services.controller.ServicesControllerImpl;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Base class for adapters: keeps the adapter's own status, per-key statuses and messages, the
 * threads it runs on, and the stop sequence driven by status codes.
 */
public abstract class IAdapterImpl {
	
	/**
	 * -1 means never set. stopAdapter() refuses to stop in this state.
	 */
	private int status = -1;
	protected String statusMsg = null;
    protected StringBuffer stateMsg = new StringBuffer();
	private int invokes = 0;
	protected  String lookupName = null;
	
	private Hashtable adpStatus = new Hashtable();
	private Hashtable adpStatusMsg = new Hashtable();
	
	protected String serviceName = null;
	private Vector adpThreads = new Vector();
	
	/**
	 * Read once when the class loads, so a changed useRetryForFIFO value takes effect only after a
	 * restart.
	 */
	private static final Properties jmsProperties = Manager.getProperties("jms11");
	/** Whether the JMS connection retry logic is used for ASIs with FIFO bootstrapping. */
	private static final boolean useRetryForFIFO =
		Boolean.valueOf(jmsProperties.getProperty("useRetryForFIFO","false")).booleanValue();
	/**
	 * Set status for the given adapter.
	 *
	 * @param adapterName String
	 * @param newStatus int
	 *
	 */
	public void setStatus(String adapterName,int newStatus) {
		// Statuses are kept as strings, e.g. 3 is stored as "3". Hashtable rejects a null key, so
		// adapterName must not be null here, even though the audit check below tests for it.
		String preStatus = (String)adpStatus.get(adapterName);
		adpStatus.put(adapterName,String.valueOf(newStatus));
		
		if (LogService.out.debug) {
			LogService.out.logDebug(
					"set status from status=" + preStatus +
					" to " + IAdapterHelper.getStringForStatus(newStatus) +
					" for serviuceName " + serviceName +" and wth a ="+adapterName);
		}
		// Audits only real changes. The first status for a key always counts as a change because
		// preStatus is null.
		if (preStatus == null || !preStatus.equals(String.valueOf(newStatus))) {
			if (ServicesControllerImpl.audit && adapterName!=null) {
				String actionType=IAdapterHelper.getStringForStatus(newStatus);
				String env = Manager.getProperty("servername");
				ExceptionLevel eLevel = ExceptionLevel.NORMAL;
				// Codes 5 and 6 are audited as ABNORMAL, and every other code as NORMAL.
				if (newStatus == 5 || newStatus == 6) {
					eLevel = ExceptionLevel.ABNORMAL;
				}
				try {
					AFCDmiVisEventFactory.fireAdminAuditEvent(6,
							eLevel,
							CommonUtil.createGUID(),
							System.currentTimeMillis(),
							env,
							actionType,
							"stateless adapter state",
							"SAVE_RUNTIME_INFO",
							"Service / Adapter",
							adapterName,
							"RUNTIME_STATE"
							);
				} catch (Exception e) {
					// The new status is already stored, so a failed audit event is only logged and
					// does not undo it.
					LogService.out.logException("Firing adapter admin audit event", e);
				}  
			}
		}
	}
	public void setStatusMessage(String key, String msg) {
		// Hashtable rejects null, so neither key nor msg may be null.
		adpStatusMsg.put(key, msg);
	}

	public int getStatus(String key) {
		String s = (String)adpStatus.get(key);
		if (s == null) {
			// A key that was never set reports -1, the same as the unset instance status.
			return -1;
		}
		
		return Integer.parseInt(s);
	}

	public String getStatusMessage(String key) {
		String msg = null;
		String s = (String)adpStatusMsg.get(key);
		if (s != null) {
			msg = s;
		}
		return msg;
	}

	/**
	 * Sets this adapter's own status and audits the change when auditing is on and serviceName is
	 * set.
	 */
	public void setStatus(int newStatus) {
		if (LogService.out.debug) {
			LogService.out.logDebug(
				"set status from status=" + IAdapterHelper.getStringForStatus(status) +
				" to " + IAdapterHelper.getStringForStatus(newStatus) +
				" for serviuceName " + serviceName );
		}
		// An unchanged status is neither audited nor stored again, though the debug line above is
		// still written.
		if (status == newStatus) {
			return;
		}

		status = newStatus;
		
		if (ServicesControllerImpl.audit){
			if (serviceName!=null) {
				String env = Manager.getProperty("servername");
				String actionType=IAdapterHelper.getStringForStatus(status);
				ExceptionLevel eLevel = ExceptionLevel.NORMAL;
				if (status == 5 || status == 6) {
					eLevel = ExceptionLevel.ABNORMAL;
				}
				try {
					AFCDmiVisEventFactory.fireAdminAuditEvent(6,
							eLevel,
							CommonUtil.createGUID(),
							System.currentTimeMillis(),
							env,
							actionType,
							"Record adapter runtime state",
							"SAVE_RUNTIME_INFO",
							"Service / Adapter",
							serviceName,
							"RUNTIME_STATE"
							);
				} catch (Exception e) {
					LogService.out.logException("Firing adapter admin audit event", e);
				}  
			} 
		}
	}
	
	public void setStatusMessage(String msg) {
		statusMsg = msg;
	}
	
	public int getStatus() {
		return status;
	}

	public String getStatusMessage() {
		return statusMsg;
	}
	public void handleServerShuttingdown() throws RemoteException {
		LogService.log("Adapter "+ serviceName+ "  has been requested to  shutdown from softstop");
	}
	/**
	 * Returning true makes stopAdapter() only mark the adapter as status 7 and leave the actual
	 * stop to the subclass. The default false makes stopAdapter() run stopAdapter(false).
	 */
	public boolean handleAdapterShuttingdown() {
		return false;
							       
	}
	public void setName(String name) {
		lookupName = name;
	}
	
	public String getName() {
		return lookupName;
	}
	public String getLookupName() {
		return lookupName;
	}
	public void setServiceName(String name) {
		serviceName = name;
	}
	
	public String getServiceName() {
		return serviceName;
	}
	
	/**
	 * Register the current thread.
	 */
	public void registerThread() {
		ServicesControllerImpl sci = ServicesControllerImpl.getInstance();
		if (sci != null) {
			
			// The key is lookupName plus the current millisecond count, e.g. "svc" and 1000 give
			// "svc1000".
			sci.rmiRegister(lookupName + System.currentTimeMillis(), lookupName);
		}
		adpThreads.addElement(Thread.currentThread());
		// Each call should be matched by one unregisterThread call, which lowers this count.
		++invokes;
	}

	/**
	 * Unregister the thread
	 */
	public void unregisterThread() {
		ServicesControllerImpl sci = ServicesControllerImpl.getInstance();
		if (sci != null) {
			sci.unregisterThread();
		}
		
		// removeElement drops only the first match, so a thread registered twice stays listed
		// once.
		adpThreads.removeElement(Thread.currentThread());
		--invokes;
	}
	
	public void unregisterThread(Thread th) {
		ServicesControllerImpl sci = ServicesControllerImpl.getInstance();
		if (sci != null) {
			sci.unregisterThread(th);
			// When a controller exists, a thread removed through this method is also interrupted.
			sci.interruptService(th);
		}
		
		adpThreads.removeElement(th);
		--invokes;
	}
	
	/**
	 * Adapter specific refresh logic.
	 * @param props Properties which have changed.
	 */
	public abstract void refreshAdapter(Properties props);
	
	/**
	 * Re-read properties.
	 * This is used as part of the refresh cycle of the services.
	 */
	public boolean refresh(Properties props) {
		refreshAdapter(props);
		return true;
	}

	/**
	 * Adapter specific startup logic.
	 * @param props Startup properties.
	 */
	public void startupAdapter(Properties props) {
		// Every start clears the status message left by an earlier stop.
		setStatusMessage("");
	}

	/**
	 * Start the adapter.
	 * This is used as part of the startup cycle of the services.
	 */
	public boolean startAdapter(Properties props) {
		startupAdapter(props);
		return true;
	}

	/**
	 * Adapter specific shutdown logic.
	 */
	public void shutdownAdapter() {

	}

	/**
	* New shutdown/shutdown logic needs to use this method.
		* This actually does the shutdown/program level stop.
	* @return <true> if shutdown handled successfully
		*         <false> if not.
	*/
	public boolean stopAdapter() {
		// Statuses 2, 4 and 7 are only reported. Statuses 1 and 5 jump straight to 4 without
		// running shutdownAdapter(). Statuses 0 and 3 are stopped. Every other status returns
		// false.
		int adapterStatus = getStatus();
		if (LogService.out.debug) {
			LogService.logDebug("adapterStatus="+IAdapterHelper.getStringForStatus(adapterStatus)
			+" for lookupname "+lookupName
			+" serviceName="+serviceName);
		}
		if (adapterStatus==2){
			LogService.log("Adapter "+serviceName+"  shutdown is in progress");
			setStatusMessage("At "+new Date()+" Adapter shutdown is in progress, and its state="+IAdapterHelper.getStringForStatus(adapterStatus));
			return true;

		} else if (adapterStatus == 4) {
			LogService.log("Adapter "+serviceName+"  has been shutdown");
			setStatusMessage("At "+ new Date() + " Adapter has been shutdown. its state="+IAdapterHelper.getStringForStatus(adapterStatus));
			return true;
		}
		else if (adapterStatus == 7) {
			LogService.log("Adapter "+serviceName+"  has been requested to  shutdown");
			setStatusMessage("At "+ new Date() + " Adapter has been requested to shutdown. its state="+IAdapterHelper.getStringForStatus(adapterStatus));
			return true;
		}
		else {
		    if (adapterStatus == 1 || adapterStatus == 5) {
			LogService.log("Adapter "+serviceName+"  has been requested to  shutdown");
			setStatusMessage("At "+ new Date() + " Adapter has been requested to shutdown. its state="+IAdapterHelper.getStringForStatus(adapterStatus));
			setStatus(4);
			return true;
		    }else { 
			if (adapterStatus==0||adapterStatus==3){
			boolean  cleanShutDown = handleAdapterShuttingdown();
			if (cleanShutDown) {
				setStatus(7);
				setStatusMessage("Adapter is preparing to shutdown at "+new Date());
				LogService.log("Adapter "+serviceName+" is shutting down. from state "+IAdapterHelper.getStringForStatus(adapterStatus)+" to state="+IAdapterHelper.getStringForStatus(7));
				return true;
			}
			// Reached only when handleAdapterShuttingdown() returned false.
			boolean success=stopAdapter(false);
			LogService.log("old way -- Adapter "+ serviceName+ " is shutting down. from state "+IAdapterHelper.getStringForStatus(2)+" to state "+IAdapterHelper.getStringForStatus(getStatus()));
			return success;
			}
			else{
			    // This message is written only when debug logging is on.
			    if (LogService.out.debug) {
			    LogService.log("Adapter "+ serviceName+" is in state "+IAdapterHelper.getStringForStatus(adapterStatus)+" and cannot be shutdown." +
				    " try later");
			    }
			    setStatusMessage("Adapter is not in state that can not be shutdown at "+new Date()+
			    		 " Try later ");
			    return false;
			}
		    }
		}
	}
	/**
	*
	* @param synchronousShutdown TRUE if the adapter must synchonously shutdown, meaning
	* that shutdown will not return until the adapter has become quiesent, FALSE for asynchronous
	* @return <code>true</code>
	*/
	public boolean stopAdapter(boolean synchronousShutdown) {
		int state = getStatus();


		if (LogService.out.debug) {
			LogService.logDebug("state="+state
										+" name ="
										+serviceName);
		}
		// For states 2, 4 and 1 this returns true without doing any work, so repeated calls are
		// harmless.
		if (
			(	state == 2 
			|| state == 4 
			|| state==1
			)){
			LogService.log("IADAPTERIMPL SHUTDOWN LOOKUPNAME: "+lookupName+ " STATE: "+getStatus());
			return true;
		}
		// Status 2 is set before shutdownAdapter() runs, so a repeated call made during the
		// shutdown takes the early return above.
		setStatus(2);

		ServicesControllerImpl sci = ServicesControllerImpl.getInstance();
		LogService.log("IADAPTERIMPL SHUTDOWN LOOKUPNAME= "+lookupName+" ServiceName="+serviceName);
		shutdownAdapter();
		LogService.log("IADAPTERIMPL SHUTDOWN COMPLETE LOOKUPNAME= "+lookupName);
		
		// DB up/down events are unregistered only on the asynchronous path.
		if (!synchronousShutdown && this instanceof HandleDbDownUpEvents) {
			((HandleDbDownUpEvents) this).unregisterDBUpDownEvent();
		}

		if (sci != null && lookupName != null) {
			if (synchronousShutdown) {
				LogService.log("IADAPTERIMPL SYNCSHUTDOWN of: "+lookupName);
				sci.isShutdownUnsynchronized(lookupName, true);
			}
			else {
				LogService.log("IADAPTERIMPL isShutdown of: "+lookupName);
				sci.isShutdown(lookupName);
			}
		} else {
			LogService.logError("IAdapter.shutdownAdapter - ServicesControllerImpl is null");
		}
		LogService.log("IADAPTERIMPL SHUTDOWN set status SHUTDOWN from previous status "+getStatus()+" for "+lookupName);
		// Status 8, if set during the shutdown, is kept. Any other status ends as 4.
		if (getStatus()!=8){
			setStatus(4);
		}
		return true;
	}
	
	/**
	 * Get the maximum time to wait for the adapter to shut down.
	 * @return Maximum time in milliseconds to wait for the adapter to shut down.
	 */
	public long getShutdownTimeout() {
		// 60000 ms is 60 seconds. Subclasses that need longer override this method.
		return 60000;
	}
	

	
	/**
	 * Determine whether the adapter can support being called while it is shutting down.
	 * @return <code>false</code> (default implementation) if the adapter cannot be called while
	 * shutting down. <code>true</code> if the adapter can continue to be called while shutting down.
	 */
	public boolean supportCallsWhileShuttingDown() {
		return false;
	}


	/**
	 * Kill all the threads for this adapter.
	 */
	public void killMyThreads() {
		Thread t;
		int count;

		Object[] snapshot = adpThreads.toArray();
		count = snapshot.length;
		for (int i=0;i<count;i++) {
			t = (Thread)snapshot[i];
			try {
				t.stop();
			}catch (Exception e) {
				LogService.logException("IAdapterImpl.killMyThreads [" + lookupName + "]",e);
			}
		}
		// Threads added after the size was read at 395 are not stopped, but they are still removed
		// here.
		adpThreads.clear();
	}

	/**
	 * interrupt all the threads for this adapter.
	 */
	public void	interruptMyThreads() {
		Thread t;
		int count;

		Object[] snapshot = adpThreads.toArray();
		count = snapshot.length;
		for (int i=0;i<count;i++) {
			t = (Thread)snapshot[i];
			try {
				// Unlike killMyThreads(), this keeps the thread list, so interrupted threads stay
				// registered until they unregister.
				t.interrupt();
			}catch (Exception e) {
				LogService.logException("IAdapterImpl.interruptMyThreads [" + lookupName + "]",e);
			}
		}

	}

	/**
	 * Perform a check to see if the adapter is running as expected.
	 * This is a default version of the ping code. Adapters which
	 * are to support ping must override it.
	 * @return <code>true</code>
	 */
	public boolean ping() {
		return true;
	}
	public String getAdvStateMsg(){
		// Rebuilt if a subclass set stateMsg to null, so the result is never null. By default it
		// is "".
		if (stateMsg == null) {
			stateMsg = new StringBuffer();
		}
		return stateMsg.toString();
	}

	/**
	 * @param p - this is used to get the BootstrapMode . as all ASI's with defaultMode shd not need this logic.
	 *
	 */
	protected boolean needJMSConnectionRetry(Properties p){
		boolean need=false;

		// When the jms11 switch is off, which is the default, no retry ever happens.
		if (!useRetryForFIFO) {
			return false;
		}
		
		SII si = SII.get(serviceName);
		ArrayList targets = si.getTargetEnvs();

		//retry only for FIFO bootstrap when the targets go beyond the current env
		if( targets!=null && (targets.size()>1 || (targets.size()==1 && "all".equalsIgnoreCase( (String)targets.get(0)))))
			if("FifoBootstrap".equalsIgnoreCase(p.getProperty("BootstrapMode")))
				need=true;
		return need;
	}


}
