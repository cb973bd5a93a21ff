// Stand-in for com.pelmevel.ycp.core.lock.Lockable (not served by any registry): a held lock that
// is given back by release().
package com.pelmevel.ycp.core.lock;

public interface Lockable {

	/**
	 * Gives the lock back.
	 */
	void release();
}
