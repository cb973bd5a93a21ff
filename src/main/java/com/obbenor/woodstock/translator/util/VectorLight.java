package com.obbenor.woodstock.translator.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A light weight vector implementation offering the methods of java.util.Vector. The storage grows by a
 * configurable increment, or doubles when no increment is set.
 */
public class VectorLight implements Cloneable {

	/**
	 * A protected array of objects that holds all the data stored in the vector, including unused array positions
	 * beyond the number of elements.
	 */
	protected Object data[];
	/**
	 * number of elements in the vector
	 */
	protected int cnt;
	/**
	 * The amount the array needs to be increased when there is no more capacity. If zero, increase by a factor of 2.
	 */
	protected int sizeIncrement;

	/**
	 * Capacity must be non-negative. An increment of zero or less makes the array double on
	 * growth.
	 */
	public VectorLight(int capacity, int increment) {
		super();
		if (capacity < 0) {
			throw new IllegalArgumentException("Illegal Initial Capacity: " + capacity);
		}
		data = new Object[capacity];
		this.sizeIncrement = increment;
	}

	public VectorLight(int capacity) {
		this(capacity, 0);
	}

	public VectorLight() {
		this(10);
	}

	private void checkSize(int min) {
		int oldCnt = data.length;
		if (min > oldCnt) {
			Object arr[] = data;
			// With capacity 10 and no increment the array grows to 20, and with increment 5 it
			// grows to 15. If that step still falls short of min (for example, capacity 0 doubles
			// to 0), min is used instead.
			int newCnt = (sizeIncrement > 0) ? (oldCnt + sizeIncrement) : (oldCnt * 2);
			if (newCnt < min) {
				newCnt = min;
			}
			data = new Object[newCnt];
			// Only the cnt live elements are copied, and the slots beyond them start null.
			System.arraycopy(arr, 0, data, 0, cnt);
		}
	}

	public void setSize(int c) {
		if (c > cnt) {
			checkSize(c);
		} else {
			// Shrinking clears the dropped slots so they no longer hold references. Growing leaves
			// the new positions null.
			for (int i = c; i < cnt; i++) {
				data[i] = null;
			}
		}
		cnt = c;
	}

	public int size() {
		return cnt;
	}

	public boolean isEmpty() {
		return cnt == 0;
	}

	public void sort(Comparator c) {
		// Only the live range up to cnt is sorted, so trailing null slots never reach the
		// comparator.
		Arrays.sort(data, 0, cnt, c);
	}

	public void sort(int from, int to, Comparator c) {
		Arrays.sort(data, from, to, c);
	}

	public Object elementAt(int i) {
		if (i >= cnt) {
			throw new ArrayIndexOutOfBoundsException(i + " >= " + cnt);
		}
		try {
			return data[i];
		} catch (ArrayIndexOutOfBoundsException e) {
			// A negative index passes the cnt check and fails on the array access. It is rethrown
			// with a message naming that cause.
			throw new ArrayIndexOutOfBoundsException(i + " < 0");
		}
	}

	public Object lastElement() {
		if (cnt == 0) {
			throw new ArrayIndexOutOfBoundsException("-1");
		}
		return data[cnt - 1];
	}

	public void setElementAt(Object obj, int index) {
		if (index >= cnt) {
			throw new ArrayIndexOutOfBoundsException(index + " >= " + cnt);
		}
		data[index] = obj;
	}

	public void removeElementAt(int index) {
		if (index >= cnt) {
			throw new ArrayIndexOutOfBoundsException(index + " >= " + cnt);
		} else if (index < 0) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		// This is the number of elements after index that shift left by one. The freed last slot
		// is cleared afterwards.
		int j = cnt - index - 1;
		if (j > 0) {
			System.arraycopy(data, index + 1, data, index, j);
		}
		cnt--;
		data[cnt] = null;
	}

	public void addElement(Object o) {
		checkSize(cnt + 1);
		data[cnt++] = o;
	}

	public void removeAllElements() {
		for (int i = 0; i < cnt; i++) {
			data[i] = null;
		}
		cnt = 0;
	}
	/*********************************************************************************************
	 * BEGIN - ArrayList methods					
	 *********************************************************************************************/
	/**
	 * Returns the i-th element of the vector.
	 *
	 * @param i index of element
	 * @return element at the i-th position in the vector.
	 * @exception ArrayIndexOutOfBoundsException if i < 0 or bigger than the arraylist.
	 */
	public Object get(int i) {
		if (i >= cnt) {
			throw new ArrayIndexOutOfBoundsException(i);
		} else {
			return data[i]; // This will throw ArrayIndexOutOfBounds when i < 0
		}
	}

	/**
	 * Sets the element at the specified position to be the specified element. The previous element at that position is returned.
	 *
	 * @param index The position to insert object
	 * @param element The object to insert
	 * @exception ArrayIndexOutOfBoundsException if index < 0 or index is larger than arraylist.
	 */
	public Object set(int index, Object element) {
		if (index >= cnt) {
			throw new ArrayIndexOutOfBoundsException(index);
		}

		Object oldValue = data[index];
		data[index] = element;
		return oldValue;
	}

	/**
	 * Appends the specified element to the end of this arraylist.
	 *
	 * @param o Element to be inserted at the end of the vector.
	 * @return true (as per the general contract of Collection.add).
	 */
	public boolean add(Object o) {
		checkSize(cnt + 1);
		data[cnt++] = o;
		return true;
	}

	/**
	 * Remove the element at the specified position in this arraylist.
	 *
	 * @param i the index of the element to be removed.
	 * @return Element previously at the specified position.
	 * @exception ArrayIndexOutOfBoundsException if i < 0 or index is larger than arraylist.
	 */
	public Object remove(int i) {
		if (i >= cnt) {
			throw new ArrayIndexOutOfBoundsException(i);
		} else {
			Object oldValue = data[i];
			int numMoved = cnt - i - 1;
			if (numMoved > 0)
				System.arraycopy(data, i + 1, data, i, numMoved);
			data[--cnt] = null; // Let gc do its work

			return oldValue;
		}
	}

	/**
	 * Removes all of the elements from this vector. The vector will be empty after this call returns.
	 */
	public void clear() {
		removeAllElements();
	}
	/**********************************************************************************************
	 * END - ArrayList methods					
	 **********************************************************************************************/

	/**
	 * Clones the vector.
	 *
	 * @return A copy of this vector holding the same elements.
	 */
	public synchronized Object clone() {
		try {
			VectorLight v = (VectorLight) super.clone();
			// The copy's array is sized to cnt, so it has no spare capacity. Element references
			// are shared, not duplicated.
			v.data = new Object[cnt];
			v.cnt = cnt;
			v.sizeIncrement = sizeIncrement;
			System.arraycopy(data, 0, v.data, 0, cnt);
			return v;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	/**
	 * Returns the following format, [a, b, c], representing the non-null elements contained in the arraylist.
	 *
	 * @return Elements separated by a comma.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int maxIndex = cnt - 1;
		boolean first = true;
		for (int i = 0; i <= maxIndex; i++) {
			// Null elements are left out of the output.
			if (data[i] != null) {
				if (!first)
					sb.append(", ");
				sb.append(data[i].toString());
				first = false;
			}
		}
		sb.append("]");
		return sb.toString();
	}
}
