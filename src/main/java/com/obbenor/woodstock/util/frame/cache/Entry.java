/*
 * Holds the state of one named cache. The fields are a TreeMap of data, a chain of Wrapper nodes
 * reachable from head and tail, a count with a max limit, request and hit counters, and optional
 * size limits. Most fields are public and none of this class's methods acquire the public lock, so
 * any locking is left to the code that uses an Entry. toString gives an XML-like snapshot that
 * includes the head and tail nodes through Wrapper.toString.
 */
package com.obbenor.woodstock.util.frame.cache;

import java.util.HashMap;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

public class Entry {

	public String cacheName = null;
	public TreeMap datamap = new TreeMap();
	public Wrapper head = null;
	public Wrapper tail = null;
	public int count = 0;
	/**
	 * Starts at 100 unless the owning code changes it.
	 */
	public int max = 100;
	public ICacheLoader loader;
	public HashMap weakReferenceHash = new HashMap();
	/**
	 * requests and hits start at zero and are only plain longs, with no atomic update here.
	 */
	public long requests = 0;
	public long hits = 0;
	public boolean enabled = true;

	/**
	 * Starts true, so isSyncLoading reports synchronous loading until setForceSyncLoading(false)
	 * is called.
	 */
	private boolean forceSyncLoading = true;	// Defaulting to be Synchronized mode
	/**
	 * Final, so every user of this Entry locks the same ReentrantLock object.
	 */
	public final ReentrantLock lock = new ReentrantLock();

    public long objectsize = 0;
    /**
     * Zero by default; it only changes through setMaxobjectsize.
     */
    private long maxobjectsize = 0;
    private boolean sizedBasedLRU = false;
    private boolean isDBhandeledCache = false;

    /**
     * Only the head and tail nodes are printed, not the nodes between them, and a null head or
     * tail appears as "null".
     */
    public String toString(){
      StringBuffer sb = new StringBuffer("<entry>\n");
      sb.append("   <cacheName = \"").append(cacheName).append("\"/>\n");
      sb.append("   <loader = \"").append(loader).append("\"/>\n");
      sb.append("   <count = \"").append(count).append("\"/>\n");
      sb.append("   <max = \"").append(max).append("\"/>\n");
      sb.append("   <head> \n");
      sb.append("         ").append(head);
      sb.append("   </head>\n");
      sb.append("   <tail>\n");
      sb.append("          ").append(tail);
      sb.append("   </tail>\n");
      sb.append("   <enabled = \"").append(enabled).append("\"/>\n");
      sb.append("   <objectsize = \"").append(objectsize).append("\"/>\n");
      sb.append("   <maxobjectsize = \"").append(maxobjectsize).append("\"/>\n");
      sb.append("   <sizedBasedLRU = \"").append(sizedBasedLRU).append("\"/>\n");
      sb.append("   <isDBCache = \"").append(isDBhandeledCache).append("\"/>\n");
      sb.append("</entry>\n");
      return sb.toString();
    }

    public long getMaxobjectsize() {
    	return maxobjectsize;
    }
    public void setMaxobjectsize(long maxobjectsize) {
    	this.maxobjectsize = maxobjectsize;
    }
    public boolean isSizedBasedLRU() {
    	return sizedBasedLRU;
    }
    public void setSizedBasedLRU(boolean sizedBasedLRU) {
    	this.sizedBasedLRU = sizedBasedLRU;
    }

    /**
	 * @return the isDBhandeledCache
	 */
	public boolean isDBhandeledCache() {
		return isDBhandeledCache;
	}
	/**
	 * @param isDBhandeledCache the isDBhandeledCache to set
	 */
	public void setDBhandeledCache(boolean isDBhandeledCache) {
		this.isDBhandeledCache = isDBhandeledCache;
	}

	public void setForceSyncLoading(boolean b) {
		this.forceSyncLoading = b;
	}

	public boolean isSyncLoading() {
			return forceSyncLoading;
	}
}
