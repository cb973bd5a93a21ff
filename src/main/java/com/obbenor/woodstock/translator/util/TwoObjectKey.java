/*
 * Pairs two objects, either of which may be null, into one key whose equals and hashCode compare
 * both parts, so equal pairs find the same map entry.
 */
package com.obbenor.woodstock.translator.util;

/**
 * A map key made of two objects, equal when both are equal.
 */
public final class TwoObjectKey {

	private final Object first;
	private final Object second;

	public TwoObjectKey(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TwoObjectKey)) return false;
		TwoObjectKey k = (TwoObjectKey) o;
		return (first == null ? k.first == null : first.equals(k.first))
			&& (second == null ? k.second == null : second.equals(k.second));
	}

	@Override
	public int hashCode() {
		// A null part counts as 0: a null first part and a second part hashing to 7 give 0 * 31 +
		// 7 = 7.
		return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
	}

	@Override
	public String toString() {
		return first + "/" + second;
	}
}
