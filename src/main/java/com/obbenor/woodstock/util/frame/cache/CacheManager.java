package com.obbenor.woodstock.util.frame.cache;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Named caches of objects, each filled by its ICacheLoader and holding at most max objects; the
 * one used longest ago goes first. A cache is set up by addCache or, on first use, from the
 * property set "cache": &lt;name&gt;.loader (the ICacheLoader class) and &lt;name&gt;.max.
 */
public class CacheManager {

	private static final String SET = "cache";
	private static final int DEFAULT_MAX = 100;

	private static final Hashtable<String, Entry> caches = new Hashtable<String, Entry>();
	private static final Set<String> externalCaches = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Per thread id, the [cacheName, key] pairs that its open transaction has changed.
	 */
	private static final Hashtable<Long, List<Object[]>> dirtyItems = new Hashtable<Long, List<Object[]>>();

	/**
	 * Keys of any kind in one order: Comparable keys of one class by their own order, others by
	 * class name and then text.
	 */
	private static final Comparator<Object> KEY_ORDER = new Comparator<Object>() {
		public int compare(Object a, Object b) {
			if (a.getClass() == b.getClass() && a instanceof Comparable)
				return ((Comparable) a).compareTo(b);
			int c = a.getClass().getName().compareTo(b.getClass().getName());
			return c != 0 ? c : String.valueOf(a).compareTo(String.valueOf(b));
		}
	};

	/**
	 * Sets up a cache unless one of that name exists.
	 *
	 * @param loaderClassName an ICacheLoader class with a public no-argument constructor
	 */
	public static void addCache(String cacheName, int max, String loaderClassName) {
		synchronized (caches) {
			if (caches.containsKey(cacheName))
				return;
			Entry e = newEntry(cacheName, max, loaderClassName);
			if (e != null)
				caches.put(cacheName, e);
		}
	}

	private static Entry newEntry(String cacheName, int max, String loaderClassName) {
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			Class c;
			try {
				c = Class.forName(loaderClassName.trim(), true, cl != null ? cl : CacheManager.class.getClassLoader());
			} catch (ClassNotFoundException cnfe) {
				c = Class.forName(loaderClassName.trim());
			}
			Entry e = new Entry();
			e.cacheName = cacheName;
			e.max = max > 0 ? max : DEFAULT_MAX;
			e.loader = (ICacheLoader) c.getDeclaredConstructor().newInstance();
			e.datamap = new TreeMap(KEY_ORDER);
			return e;
		} catch (Exception ex) {
			LogService.logException("[CacheManager] cannot set up cache " + cacheName + " with loader " + loaderClassName, ex);
			return null;
		}
	}

	/**
	 * The cache of that name, set up from the "cache" property set when it is not yet; null when
	 * there it has no loader either.
	 */
	private static Entry getEntry(String cacheName) {
		Entry e = caches.get(cacheName);
		if (e != null)
			return e;
		synchronized (caches) {
			e = caches.get(cacheName);
			if (e == null) {
				String loader = Manager.getProperty(SET, cacheName + ".loader", true);
				if (loader != null && loader.length() > 0) {
					e = newEntry(cacheName, Manager.getIntProperty(SET, cacheName + ".max", DEFAULT_MAX), loader);
					if (e != null)
						caches.put(cacheName, e);
				}
			}
		}
		return e;
	}

	/**
	 * As get(cacheName, key, true).
	 */
	public static Object get(String cacheName, Object key) {
		return get(cacheName, key, true);
	}

	/**
	 * The cached object of the key; when there is none, the loader's, which is kept if doCache
	 * is true and it is not null.
	 *
	 * @return null when the cache does not exist, the loader has nothing for the key or it
	 *         failed (logged)
	 */
	public static Object get(String cacheName, Object key, boolean doCache) {
		Entry e = getEntry(cacheName);
		if (e == null) {
			LogService.logError("[CacheManager] there is no cache named " + cacheName);
			return null;
		}
		if (key == null || !e.enabled) {
			synchronized (e) {
				e.requests++;
			}
			return load(e, key);
		}
		e.lock.lock();
		try {
			e.requests++;
			Wrapper w = (Wrapper) e.datamap.get(key);
			if (w != null) {
				e.hits++;
				moveToHead(e, w);
				return w.obj;
			}
			if (e.isSyncLoading()) {
				Object o = load(e, key);
				if (doCache && o != null)
					put(e, key, o);
				return o;
			}
		} finally {
			e.lock.unlock();
		}
		Object o = load(e, key);
		if (doCache && o != null) {
			e.lock.lock();
			try {
				Wrapper w = (Wrapper) e.datamap.get(key);
				if (w != null)
					return w.obj;
				put(e, key, o);
			} finally {
				e.lock.unlock();
			}
		}
		return o;
	}

	private static Object load(Entry e, Object key) {
		try {
			return e.loader.load(key);
		} catch (Exception ex) {
			LogService.logException("[CacheManager] loader of cache " + e.cacheName + " failed for key " + key, ex);
			return null;
		}
	}

	/**
	 * Puts the object first in the cache and drops the last ones beyond max. Holds e.lock.
	 */
	private static void put(Entry e, Object key, Object o) {
		Wrapper w = new Wrapper();
		w.key = key;
		w.obj = o;
		e.datamap.put(key, w);
		w.next = e.head;
		if (e.head != null)
			e.head.prev = w;
		e.head = w;
		if (e.tail == null)
			e.tail = w;
		e.count++;
		while (e.count > e.max && e.tail != null)
			unlink(e, e.tail);
	}

	private static void moveToHead(Entry e, Wrapper w) {
		if (e.head == w)
			return;
		w.prev.next = w.next;
		if (w.next != null)
			w.next.prev = w.prev;
		else
			e.tail = w.prev;
		w.prev = null;
		w.next = e.head;
		e.head.prev = w;
		e.head = w;
	}

	private static void unlink(Entry e, Wrapper w) {
		if (w.prev != null)
			w.prev.next = w.next;
		else
			e.head = w.next;
		if (w.next != null)
			w.next.prev = w.prev;
		else
			e.tail = w.prev;
		w.prev = null;
		w.next = null;
		e.datamap.remove(w.key);
		e.count--;
	}

	/**
	 * Drops the key from the cache, so that the next get loads it anew.
	 *
	 * @param key null to empty the whole cache
	 */
	public static void remove(String cacheName, Object key) {
		Entry e = caches.get(cacheName);
		if (e == null)
			return;
		e.lock.lock();
		try {
			if (key == null) {
				e.datamap.clear();
				e.head = null;
				e.tail = null;
				e.count = 0;
			} else {
				Wrapper w = (Wrapper) e.datamap.get(key);
				if (w != null)
					unlink(e, w);
			}
		} finally {
			e.lock.unlock();
		}
	}

	/**
	 * The state of the named cache (each cache set up when cacheName is null) as its Entry writes
	 * it out; empty when there is no such cache.
	 */
	public static String dump(String cacheName) {
		StringBuffer sb = new StringBuffer();
		List<Entry> entries = new ArrayList<Entry>();
		synchronized (caches) {
			if (cacheName == null)
				entries.addAll(new TreeMap<String, Entry>(caches).values());
			else if (caches.get(cacheName) != null)
				entries.add(caches.get(cacheName));
		}
		for (Entry e : entries) {
			e.lock.lock();
			try {
				sb.append(e.toString());
			} finally {
				e.lock.unlock();
			}
		}
		return sb.toString();
	}

	/**
	 * One line a cache set up in this JVM: its name, entries, maximum, requests and hits.
	 */
	public static String statistics() {
		StringBuffer sb = new StringBuffer();
		for (Entry e : new TreeMap<String, Entry>(caches).values()) {
			sb.append(e.cacheName).append(": count ").append(e.count).append('/').append(e.max).append(", requests ")
					.append(e.requests).append(", hits ").append(e.hits).append('\n');
		}
		return sb.toString();
	}

	/**
	 * The caches of this JVM in sum. With histogram, their entries by serialized size in bytes
	 * (below 2048, 4096, 8192, 16384, 32032, 65535, 131072, 262144, 524288, and above; an entry
	 * that does not serialize counts as 0). Else requests, 0, 0, hits, 0, 0, free and used
	 * entries, 0, 0, 0, 0: the caches keep no soft references and nothing on disk.
	 */
	public static long[] totals(boolean histogram) {
		long[] t = new long[histogram ? 10 : 12];
		long[] bounds = { 2048, 4096, 8192, 16384, 32032, 65535, 131072, 262144, 524288 };
		for (Entry e : new ArrayList<Entry>(caches.values())) {
			e.lock.lock();
			try {
				if (!histogram) {
					t[0] += e.requests;
					t[3] += e.hits;
					t[6] += Math.max(0, e.max - e.count);
					t[7] += e.count;
				}
				for (Wrapper w = e.head; histogram && w != null; w = w.next) {
					long size = sizeOf(w.obj);
					int i = 0;
					while (i < bounds.length && size >= bounds[i])
						i++;
					t[i]++;
				}
			} finally {
				e.lock.unlock();
			}
		}
		return t;
	}

	private static long sizeOf(Object o) {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(b)) {
			out.writeObject(o);
		} catch (java.io.IOException ex) {
			return 0;
		}
		return b.size();
	}

	/**
	 * Records a cache whose changes are handed on through the external cache handlers.
	 */
	public static void registerExternalCache(String cacheName) {
		externalCaches.add(cacheName);
	}

	public static boolean isExternalCache(String cacheName) {
		return externalCaches.contains(cacheName);
	}

	/**
	 * Records that the open transaction of a thread has changed the object of a key; it is dropped
	 * from the cache by removeDirtyItems when that transaction commits.
	 *
	 * @param key null for the whole cache
	 */
	public static void markItemDirty(String cacheName, Object key, long threadId) {
		Long id = Long.valueOf(threadId);
		synchronized (dirtyItems) {
			List<Object[]> items = dirtyItems.get(id);
			if (items == null) {
				items = new ArrayList<Object[]>();
				dirtyItems.put(id, items);
			}
			items.add(new Object[] { cacheName, key });
		}
	}

	/**
	 * Drops from their caches the objects that the thread's transaction changed, and forgets them.
	 */
	public static void removeDirtyItems(long threadId) {
		List<Object[]> items = dirtyItems.remove(Long.valueOf(threadId));
		if (items == null)
			return;
		for (Object[] item : items)
			remove((String) item[0], item[1]);
	}

	/**
	 * Forgets the objects that the thread's transaction changed, leaving the caches as they are
	 * (after a rollback the cached objects are still right).
	 */
	public static void clearDirtyItems(long threadId) {
		dirtyItems.remove(Long.valueOf(threadId));
	}
}
