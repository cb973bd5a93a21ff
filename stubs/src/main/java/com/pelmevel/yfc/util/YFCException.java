// Stand-in for com.pelmevel.yfc.util.YFCException (not served by any registry): the unchecked
// exception of the cache framework.
package com.pelmevel.yfc.util;

public class YFCException extends RuntimeException {

	static final long serialVersionUID = 1L;

	public YFCException(String message) {
		super(message);
	}

	public YFCException(Throwable cause) {
		super(cause);
	}
}
