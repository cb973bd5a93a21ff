/*
 * Holds a location as an int array that can be longer than the depth in use. Only the first depth
 * levels count for equals, hashCode and toString. setDepth and setElement grow the array on
 * demand. GroupTable builds its keys by reading up to getMaxDepth levels.
 */
package com.obbenor.woodstock.translator.storage;

/**
 * A location in the group tree of the data: the occurrence (zero based) of each group level from the
 * root down to the current depth.
 */
public final class Index implements Cloneable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int[] elements;
	private int depth;

	public Index(int maxDepth) {
		// The array is kept at least one long, so an index of max depth 0 still has one slot;
		// depth starts at 0.
		elements = new int[Math.max(maxDepth, 1)];
	}

	/**
	 * An index of the given occurrences, its depth their number.
	 */
	public static Index fromIntArray(int[] occurrences) {
		Index index = new Index(occurrences.length);
		System.arraycopy(occurrences, 0, index.elements, 0, occurrences.length);
		index.depth = occurrences.length;
		return index;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		if (depth > elements.length) grow(depth);
		// Levels newly brought into use are zeroed, so deepening from 1 to 3 makes levels 1 and 2
		// occurrence 0 instead of leftover values.
		for (int i = this.depth; i < depth; i++) elements[i] = 0;
		this.depth = depth;
	}

	public int getMaxDepth() {
		return elements.length;
	}

	public int getElement(int level) {
		return elements[level];
	}

	public void setElement(int level, int occurrence) {
		// Growing the array here leaves depth unchanged: setting level 4 on an index of depth 2
		// keeps depth 2.
		if (level >= elements.length) grow(level + 1);
		elements[level] = occurrence;
	}

	private void grow(int size) {
		int[] e = new int[size];
		System.arraycopy(elements, 0, e, 0, elements.length);
		elements = e;
	}

	@Override
	public Index clone() {
		try {
			Index i = (Index) super.clone();
			// Copies the array so that setElement on the clone leaves the original untouched.
			i.elements = elements.clone();
			return i;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Index)) return false;
		Index i = (Index) o;
		if (i.depth != depth) return false;
		for (int l = 0; l < depth; l++) {
			if (i.elements[l] != elements[l]) return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int h = depth;
		// Hashes the same levels that equals compares, so equal indexes hash alike.
		for (int l = 0; l < depth; l++) h = h * 31 + elements[l];
		return h;
	}

	/**
	 * The occurrences one based, e.g. "1:2:1".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int l = 0; l < depth; l++) {
			if (l > 0) sb.append(':');
			sb.append(elements[l] + 1);
		}
		return sb.toString();
	}
}
