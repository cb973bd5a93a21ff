/*
 * Provides named cluster-wide locks over a JGroups channel and LockService, with each lock
 * recorded per owner. The constructor reads the cluster properties and, unless the upgrade
 * property is "false", rewrites the configured protocol stack through initProtocolStack. The
 * channel is created lazily by init, which lock, unlock and getLocks each call first. lock and
 * unlock share the static lockMap, keyed by group, lock name and owner: it makes a second owner in
 * this JVM wait while another owner holds the name, and it stores the Lock object that unlock
 * later releases. Channel failures surface as IOException, on which both loops rebuild the channel
 * through reinit before retrying.
 */
package com.obbenor.woodstock.util.frame.lock.impl.jgroups;

import com.obbenor.woodstock.ops.OpsNodeInfo;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.lock.DistributedLockManager;
import com.obbenor.woodstock.util.frame.lock.impl.LockException;
import com.obbenor.woodstock.util.frame.lock.impl.LockNotReleasedException;
import com.obbenor.woodstock.util.frame.lock.impl.LockTimeoutException;
import com.obbenor.woodstock.workflow.queue.jgroups.JGroupsConfiguration;

import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jgroups.JChannel;
import org.jgroups.blocks.locking.LockService;

public class DistributedLockManagerImpl implements DistributedLockManager {

  /**
   * Pause between attempts after a conflicting owner is found; when a positive timeout is given it
   * is capped at the time left.
   */
  public static final long DEFAULT_RETRY_INTERVAL = 100;		/* milliseconds */
  /**
   * Pause after a failed channel re-initialization, used by both lock and unlock.
   */
  public static final long DEFAULT_ERROR_RETRY_INTERVAL = 10000; /* milliseconds */
  /**
   * Caps the total number of unlock attempts while the channel keeps failing; see the loop
   * condition in unlock.
   */
  public static final int DEFAULT_UNLOCK_ERROR_RETRY_ATTEMPTS = 6;
  public static final String DEFAULT_GROUP_NAME = "Sterling_LockGroup";
  private static final String PROTOCOL_STACK_PARAM = "lock.protocolStack";
  public static final String SERVER_NAME_PARAM = "servername";
  /**
   * Ends the lock name inside lockMap keys, so the prefix test in lock for name "a" cannot match a
   * key built for name "ab".
   */
  private static final String KEY_SEPARATOR = "\0";
  
  private static Log log =
	    LogFactory.getLog(DistributedLockManagerImpl.class);
	
  private LockService lockManager;
  private JChannel channel;		// used for the connection
  private String protocolStack;	// the protocol stack
  private String nodeName;		// the name of the node
  private String groupName;		// logical group name
  private long retryInterval = DEFAULT_RETRY_INTERVAL;
  private long errorRetryInterval = DEFAULT_ERROR_RETRY_INTERVAL;
  private int unlockErrorRetryAttempts = DEFAULT_UNLOCK_ERROR_RETRY_ATTEMPTS;
  private boolean initialized = false;  
  
  /**
   * Static, so every instance in the JVM shares it; keys start with the group name to keep groups
   * apart. The scan, record and remove steps synchronize on the map itself.
   */
  private static ConcurrentMap<String, Lock> lockMap =  
      new ConcurrentHashMap<String, Lock>();

  /**
   * Flag noting if debug is to be used
   */
  public static boolean debug = false;

  /**
   * Rewrites a colon-separated JGroups stack. Each PROTOCOL(a;b) entry is split into its name and
   * parameters, VIEW_SYNC entries are dropped, start_port becomes bind_port inside TCP, and any
   * piece starting with a prefix from the colon-separated toRemove property is dropped.
   * CENTRAL_LOCK is appended when absent. Example with toRemove "loopback":
   * TCP(start_port=7800;loopback=true):VIEW_SYNC(x=1):PING(timeout=2000) becomes
   * TCP(bind_port=7800):PING(timeout=2000):CENTRAL_LOCK(num_backups=2).
   */
  private static String initProtocolStack(String prop) {
	  System.out.println("Initializing jgroups_cluster.lock.protocolStack property. Receivied this property: " + prop);
	  Properties jgroups_cluster = Manager.getProperties("jgroups_cluster");
	  String toRemove = jgroups_cluster.getProperty("toRemove");
	  String[] removeThese = toRemove.split(":");

	  String[] tokens = prop.trim().split(":");
      for (int i=0;i<tokens.length;i++) {
    	  // Splitting on (, ; and ) puts the protocol name first and its parameters after it; the
    	  // closing ) adds no empty element because split drops trailing empty strings.
    	  String[] tempTokens = tokens[i].split("\\(|;|\\)");
    	  if("view_sync".equalsIgnoreCase(tempTokens[0])){
    		  tokens[i] = "";
    	  }else{
	    	  if("tcp".equalsIgnoreCase(tempTokens[0])){
	    		  String tcpString = tokens[i].replaceAll("start_port", "bind_port");
	    		  tokens[i] = tcpString;
	    		  // Re-split so that the renamed parameter is the one rebuilt below.
	    		  tempTokens = tokens[i].split("\\(|;|\\)");
	    	  }

	    	  String rebuild = "";
	    	  boolean semicolonNeeded = false;
	    	  for (int p=0;p<tempTokens.length;p++) {
	    		  semicolonNeeded = true;
	    		  for (String toRemove2 : removeThese) {
				      // The prefix test also covers index 0, so a protocol name that matches a
				      // prefix is blanked as well.
				      if (tempTokens[p].startsWith(toRemove2)) {
				    	  tempTokens[p] = "";
				    	  semicolonNeeded = false;
				    	  break;
				      }
				  }
	    		 
	    		  rebuild += tempTokens[p];
	    		  // A protocol without parameters is copied back without parentheses.
	    		  if(tempTokens.length > 1){
		    		  if(p==0){
		    			  rebuild += "(";
		    		  }else if (p == tempTokens.length - 1){
		    			  // When the last parameter was removed, this drops the separator left by
		    			  // the one before it: TCP(bind_port=7800; becomes TCP(bind_port=7800
		    			  // before the ) is added.
		    			  if(rebuild.endsWith(";"))
		    				  rebuild = rebuild.substring(0, rebuild.length()-1);
		    			  rebuild += ")";
		    		  }else{
		    			  if (semicolonNeeded) {
							rebuild += ";";
						 }
		    		  }
	    		  }
	    	  }
	    	  tokens[i] = rebuild;
    	  }
      }
      String finalString = "";
      // Emptied entries such as VIEW_SYNC are skipped when joining; the last entry is appended
      // after the loop without that check.
      for (int i=0;i<tokens.length - 1;i++) {
    	  if(!"".equals(tokens[i]))
			finalString += tokens[i] + ":";
	  }
      finalString += tokens[tokens.length - 1];
      // Any occurrence of CENTRAL_LOCK in the string prevents the append, not only a protocol with
      // that name.
      if(!finalString.contains("CENTRAL_LOCK")){
    	  finalString += ":CENTRAL_LOCK(num_backups=2)";
      }
      System.out.println("Done initializing jgroups_cluster.lock.protocolStack property. Using this property: " + finalString);
      return finalString;
  }
  
  /**
   * Only reads settings from the Manager property groups; no channel is opened here.
   */
  public DistributedLockManagerImpl() {
    Properties jgroups_cluster = Manager.getProperties("jgroups_cluster");

    String deb = jgroups_cluster.getProperty("debug");
    if (deb != null && (deb.equals("true"))) {
      debug = true;
    }
    String modify = jgroups_cluster.getProperty("jgroups.propertyUpgrade");
    // Only the exact value false, in any case, keeps the stack as configured; a missing value
    // takes the rewrite path.
    if("false".equalsIgnoreCase(modify)){
    	this.protocolStack = jgroups_cluster.getProperty(PROTOCOL_STACK_PARAM);
    } else {
	    // A blank stack is only reported, and the rewrite is skipped.
	    if (jgroups_cluster.getProperty(PROTOCOL_STACK_PARAM)!=null && !(jgroups_cluster.getProperty(PROTOCOL_STACK_PARAM).isEmpty())) {
			this.protocolStack = initProtocolStack(jgroups_cluster.getProperty(PROTOCOL_STACK_PARAM));
		} else {
			System.out.println("lock.protocolStack is blank: " + jgroups_cluster.getProperty(PROTOCOL_STACK_PARAM));
		}
    }
	this.protocolStack = JGroupsConfiguration.replacePropertyPlaceHolder(this.protocolStack);
    this.nodeName = Manager.getProperty(SERVER_NAME_PARAM);
    
    Properties lock_props = Manager.getProperties("lockManager");
    // Without distributedLockGroupName the group name stays null unless setGroupName is called
    // before the first init.
    if (lock_props!=null && lock_props.getProperty("distributedLockGroupName")!=null) {
    	this.groupName = lock_props.getProperty("distributedLockGroupName");
    }
  }

  public long getErrorRetryInterval() {
    return this.errorRetryInterval;
  }

  public String getGroupName() {
    return this.groupName;
  }

  public String getNodeName() {
    return this.nodeName;
  }

  public String getProtocolStack() {
    return this.protocolStack;
  }

  public long getRetryInterval() {
    return this.retryInterval;
  }

  public int getUnlockErrorRetryAttempts() {
    return this.unlockErrorRetryAttempts;
  }

  /**
   * Connects to the cluster if we are  not currently connected.
   * 
   * @throws LockException
   * @throws IOException
   */
  private synchronized void init() throws LockException, IOException {

    // Called at the start of every lock, unlock and getLocks attempt, so after the first success
    // it returns at once.
    if (this.isInitialized()) {
      // already connected
      return;
    }
    // Checked even when getLockProtocol builds a dynamic stack instead.
    if (this.protocolStack == null) {
      throw new LockException("The protocol stack cannot be null");
    }
    if (this.nodeName == null) {
      throw new LockException("The node name cannot be null");
    }
    if (log.isDebugEnabled()) {
      log.debug(" Initializing lock manager for " 
                + this.groupName 
                + " with protocol stack " + this.protocolStack);

    }
    try {
    	String lockProtocol = getLockProtocol();
		// The channel is built from getLockProtocol rather than directly from protocolStack, so
		// the dynamic cluster setting is read again on each initialization.
		this.channel = new JChannel(JGroupsConfiguration.getDomElementConfig(lockProtocol));
		this.channel.connect(this.groupName);
	    if (log.isDebugEnabled()) {
	        log.debug(" Initialized lock manager with lock protocol stack ");

	      }
	} catch (Exception e) {
		if (this.channel != null) {
		        this.channel.close();
	    }
		String message="The channel failed";
		log.error(message, e);
		// Every failure is rethrown as IOException, which lock and unlock treat as channel trouble
		// and answer with reinit.
		throw new IOException(e.getMessage());
	}
    this.lockManager = new LockService(this.channel);
    if (log.isDebugEnabled()) {
      log.debug(" Initialized lock manager for " 
                + this.groupName 
                + " with protocol stack " + protocolStack);

    }
    // Set last, so a failure anywhere above leaves the manager uninitialized and the next call
    // tries again.
    this.setInitialized(true);
  }

  private synchronized boolean isInitialized() {
    return this.initialized;
  }
  
  /* (non-Javadoc)
 * @see com.obbenor.woodstock.util.frame.lock.DistributedLockManager#lock(java.lang.String, java.lang.String)
 */
  @Override
  public void lock(String name, String owner)
      throws LockException, LockTimeoutException {
    // -1 is the one timeout value that never expires in the loop of the three-argument lock.
    this.lock(name, owner, -1);
  }
  
  /**
   * A missing dynamic.cluster.enable parses as false, which returns the configured protocolStack.
   * When enabled, the stack is generated from the ops node list for device type ASI, and its
   * placeholders are replaced here, as the constructor does for the static stack.
   */
  public String getLockProtocol() {
		Properties jgroups_cluster_Props = Manager.getProperties("jgroups_cluster");
		boolean dynamic_cluster_enable = Boolean.parseBoolean(jgroups_cluster_Props.getProperty("dynamic.cluster.enable"));
		
			if (dynamic_cluster_enable) {
				String property_name = "dynamic.cluster.lock.protocolStack";
				String sharedDeviceType = "ASI";

			    List<OpsNodeInfo> opsnodes = OpsNodeInfo.getOpsNodesJgroupInfo(sharedDeviceType);
				
				String lock_str = JGroupsConfiguration.getDynamicClusterString(property_name, opsnodes);
				
			  	lock_str = JGroupsConfiguration.replacePropertyPlaceHolder(lock_str);
			  	
			  	System.out.println("dynamic cluster lock.protocolstack String: "  + lock_str);
			  	
			    if (log.isDebugEnabled()) {
			        log.debug("dynamic cluster lock.protocolstack String: "  + lock_str );
			      }
				
				return  lock_str;
			}
		
	    if (log.isDebugEnabled()) {
	        log.debug("lock.protocolstack String: "  + this.protocolStack);
	      }
		
		return this.protocolStack;
	}
  /* (non-Javadoc)
 * @see com.obbenor.woodstock.util.frame.lock.DistributedLockManager#lock(java.lang.String, java.lang.String, long)
 */
  @Override
  public void lock(String lockName, String owner, long timeout)
      throws LockTimeoutException, LockException {
    if (log.isDebugEnabled()) {
      log.debug(owner 
                + " attempting to acquire lock on " 
                + lockName + " with timeout " + timeout);
    }
    boolean locked = false;
    // For timeout -1 this moment already lies in the past; the expiry test below excludes -1, so
    // that does no harm.
    long timeoutMoment = System.currentTimeMillis() + timeout;
    boolean timedOut = false;
    Lock lock = null;
    
    do {
      try {
        this.init();
        // try to get the lock
        synchronized (lockMap) {
        	Set<String> keys = lockMap.keySet();
        	for (String key : keys) {
        		// A key for this group and name with a different owner means another owner in this
        		// JVM holds the lock. The InterruptedException thrown here is caught below and
        		// turns into a retry sleep.
        		if (key.startsWith(groupName + lockName + KEY_SEPARATOR)){
        			// The owner is matched by the key's suffix.
        			if (!key.endsWith(owner)){
        				throw new InterruptedException("lock exists for another owner.");
        			}
        			else {
        				break;
        			}
        		}
        	}
        }// synchronized
        lock = this.lockManager.getLock(lockName);
        // Any non-positive timeout waits on the distributed lock for Long.MAX_VALUE milliseconds,
        // in effect without limit.
        if (timeout <= 0) {
          locked = lock.tryLock(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } else {
          locked = lock.tryLock(timeout, TimeUnit.MILLISECONDS);
        }
      } catch (InterruptedException ie) {
        // Reached both for the owner conflict above and for a real interrupt during tryLock.
        this.sleepForRetry(timeoutMoment, timeout);
      } catch (IOException ioe) {
        // this indicates that the channel has some kind of problem
        // try reconnecting
        if (log.isErrorEnabled()) {
          log.error("Channel appears to be having a problem. "
              + "Attempting to re-initialize", ioe);
        }
        boolean success = false;
        try {
          reinit();
          success = true;

        } catch (IOException initException) {
          success = false;
          if (log.isErrorEnabled()) {
            log.error("Error occurred re-initializing the channel", initException);
          }

        } catch (LockException e) {
          success = false;
          if (log.isErrorEnabled()) {
            log.error("Error occurred re-initializing the channel", e);
          }

        }
        // After a failed reinit the loop waits errorRetryInterval, and init runs again on the next
        // pass.
        if (!success) {
          // only thing to do is sleep
          try {
            Thread.sleep(this.errorRetryInterval);
          } catch (InterruptedException e) {
            if (log.isErrorEnabled()) {
              log.error("Lock sleep interrupted", e);
            }
          }
        }
      }
      // Every timeout except -1 ends the loop once the deadline has passed. So 0 or any other
      // negative value gives up after the first unsuccessful attempt, while -1 retries forever.
      if (!locked && timeout != -1 && System.currentTimeMillis() >= timeoutMoment) {
        timedOut = true;
      }
    } while (!locked && !timedOut);

    if (timedOut) {
      throw new LockTimeoutException("The timeout of "
                                     + timeout 
                                     + " expired attempting to lock " 
                                     + lockName + " for " + owner);

    }
    
    if (locked && lock != null) {
      synchronized(lockMap) {
        // The key is groupName + lockName + KEY_SEPARATOR + owner. unlock looks up the same
        // concatenation, so both must build it identically.
        lockMap.put(groupName + lockName + KEY_SEPARATOR + owner, lock);
      }
    	if (log.isDebugEnabled()) {
        log.debug(owner + " acquired lock on " + lockName);
      }
      return;
    }
    throw new LockException("Error attempting to lock " + lockName 
                            + " for " + owner);
  }

  /**
   * Sleeps if needed.
   * 
   * @param timeoutMoment
   * @param timeout
   */
  private void sleepForRetry(long timeoutMoment, long timeout) {
    long retrySleep;
    // Example with retryInterval 100 and 40 ms left before timeoutMoment: min(100, 40) gives a 40
    // ms sleep. If the deadline has already passed, the max with 0 avoids a negative value, which
    // Thread.sleep would reject.
    if (timeout <=0) {
      retrySleep =this.retryInterval;
    } else {
      retrySleep = Math.max(
          Math.min(this.retryInterval, 
                   timeoutMoment - System.currentTimeMillis()), 
          0);
    }
    try {
      Thread.sleep(retrySleep);
    } catch (InterruptedException e) {
      // The interrupt is only logged; the calling loop continues.
      if (log.isErrorEnabled()) {
        log.error("Lock sleep interrupted", e);
      }
    }
  }

  /**
   * A re-initializion method.
   * 
   * @throws LockException
   * @throws IOException
   */
  private synchronized void reinit() throws LockException, IOException {
    if (log.isDebugEnabled()) {
      log.debug(" Re-initializing lock manager for " 
                + this.groupName + " with protocol stack " 
                + this.protocolStack);

    }
    // Cleared before the channel is closed, so the init below does not return early and instead
    // builds a fresh channel and LockService.
    this.setInitialized(false);
    if(this.channel != null) {
      this.channel.close();
    }
    this.init();
    if (log.isDebugEnabled()) {
      log.debug(" Re-initialized lock manager for " 
                + this.groupName + " with protocol stack " 
                + this.protocolStack);

    }
  }

  /* (non-Javadoc)
 * @see com.obbenor.woodstock.util.frame.lock.DistributedLockManager#close()
 */
  @Override
  public synchronized void close() {
    // Only the channel is released; lockMap entries and the initialized flag stay as they are.
    if (this.channel != null) {
      this.channel.close();
      this.channel = null;
    }
  }

  public void setErrorRetryInterval(long errorRetryInterval) {
    this.errorRetryInterval = errorRetryInterval;
  }

  public void setGroupName(String groupName) {
    // The group name is also part of every lockMap key, so changing it between lock and unlock
    // stops unlock from finding the recorded lock.
    this.groupName = groupName;
  }

  /**
   * @param initialized the initialized to set
   */
  private synchronized void setInitialized(boolean initialized) {
    this.initialized = initialized;
  }

  public void setNodeName(String nodeName) {
    this.nodeName = nodeName;
  }

  public void setProtocolStack(String protocolStack) {
    // Takes effect only at the next init or reinit; a connected channel keeps its current stack.
    this.protocolStack = protocolStack;
  }

  public void setRetryInterval(long retryInterval) {
    this.retryInterval = retryInterval;
  }

  public void setUnlockErrorRetryAttempts(int unlockErrorRetryAttempts) {
    this.unlockErrorRetryAttempts = unlockErrorRetryAttempts;
  }

  @Override
  public String toString() {
    return super.toString();
  }

  /* (non-Javadoc)
 * @see com.obbenor.woodstock.util.frame.lock.DistributedLockManager#unlock(java.lang.String, java.lang.String)
 */
  @Override
  public void unlock(String name, String owner)
      throws LockException, LockNotReleasedException {

    // Counts channel failures only; the loop repeats solely after an IOException from init. With
    // the default of 6, the loop stops after the sixth failure because 6 > 6 is false, which gives
    // at most six attempts.
    int errorAttempts = 0;
    boolean unlocked = false;

    do {
      try {
        this.init();
        // try to unlock
        synchronized(lockMap) {
        	// The Lock must have been recorded by lock under the same group, name and owner. A
        	// missing entry throws LockException straight out of the loop, since only IOException
        	// is caught.
        	Lock lock = lockMap.get(groupName + name + KEY_SEPARATOR + owner);
        	if (lock!=null) {
        		// Runs while the map monitor is held, so the conflict scan in lock waits until the
        		// release finishes.
        		lock.unlock();
        		unlocked = true;
        	}
        	else {
        		throw new LockException("Lock not found! groupName:"+ groupName+" lockId:" + name+" ownerId:" + owner);
        	}
        }
      } catch (IOException ioe) {
        // this indicates that the channel has some kind of problem
        // try reconnecting
        errorAttempts++;
        boolean success = false;
        try {
          reinit();
          success = true;

        } catch (LockException initException) {
          if (log.isErrorEnabled()) {
            log.error("Failed to re-initialize the channel", initException);
            success = false;
          }
        } catch (IOException e) {
          if (log.isErrorEnabled()) {
            log.error("Failed to re-initialize the channel", e);
            success = false;
          }
        }
        if (!success) {
          // only thing to do is sleep
          try {
            Thread.sleep(this.errorRetryInterval);
          } catch (InterruptedException e) {
            if (log.isErrorEnabled()) {
              log.error("Lock sleep interrupted", e);
            }
          }
        }
      }
    } while (!unlocked && errorAttempts>0 
             && unlockErrorRetryAttempts > errorAttempts);
  
    // Reached only when every allowed attempt ended in a channel failure.
    if (!unlocked) {
      throw new LockException("Error attempting to unlock "
                              + name 
                              + " for " + owner);
    } 
    synchronized(lockMap) {
    	// The entry is removed only after a successful release, in a separate monitor block from
    	// the release itself.
    	lockMap.remove(groupName + name + KEY_SEPARATOR + owner);
    }    	
  }

  @Override
  public String getLocks() {
		try {
			// Any failure, including one from init, is printed and becomes a null result rather
			// than an exception.
			init();
			return lockManager.printLocks();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	    return null;
	}
}
