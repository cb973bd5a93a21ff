package com.obbenor.woodstock.translator.engine;

/**
 * A failure of a translation. Unchecked, since the engine and its handlers throw it from anywhere;
 * a failure caused by another exception keeps it as the target exception.
 */
public class TranslationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private Throwable target;

	public TranslationException(String msg) {
		super(msg);
	}

	public TranslationException(Throwable target) {
		super(target == null ? null : target.toString(), target);
		this.target = target;
	}

	public TranslationException(String msg, Throwable target) {
		super(msg, target);
		this.target = target;
	}

	/**
	 * The exception that caused this one, or null.
	 */
	public Throwable getTargetException() {
		return target;
	}
}
