/*
 * Exercises GroupTable through its group value calls. table() registers one group on a fresh
 * table, and at() turns occurrence numbers into an Index whose last element picks the repeat. The
 * cases write, commit, count, delete, clear and read back values, persist a TemporaryStore into a
 * table, and write more instances than VirtualGroupStore.MEMORY_INSTANCES.
 */
package com.obbenor.woodstock.translator.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obbenor.woodstock.translator.translationobject.StorageGroupInfo;

import org.junit.Test;

public class GroupTableTest {

	private static GroupTable table() {
		GroupTable t = new GroupTable(null, 3, false, false, (byte) 3, false);
		t.setGroup(new StorageGroupInfo(2, "LINE", -1, 2, 2, 100));
		return t;
	}

	private static Index at(int... occ) {
		return Index.fromIntArray(occ);
	}

	@Test
	public void repeatsAreCountedAndDeletedInstancesMoveUp() {
		GroupTable t = table();
		for (int r = 0; r < 3; r++) t.setGroupValueAndCommitIt(2, at(0, r), 0, "ITEM" + r);
		assertEquals(3, t.countGroupInstances(2, 0, at(0, 0)));
		t.deleteGroupInstance(2, at(0, 1));
		assertEquals(2, t.countGroupInstances(2, 0, at(0, 0)));
		// ITEM0, ITEM1 and ITEM2 sat at repeats 0, 1 and 2. After repeat 1 is deleted the count
		// drops to 2, and ITEM2 is read at repeat 1.
		assertEquals("ITEM2", t.getGroupValue(2, at(0, 1), 0));
	}

	@Test
	public void eachRepeatOfAFieldIsPersistedToItsOwnInstance() {
		GroupTable t = new GroupTable(null, 1, false, false, (byte) 3, false);
		TemporaryStore ts = new TemporaryStore(1);
		ts.setCurrentSize(1);
		ts.useField(0, 4, 0, 3, null);
		ts.setField(0, 0, "A");
		ts.setField(0, 1, "B");
		// The second argument of setField becomes the repeat number: persisting under at(0) puts A
		// at at(0, 0) and B at at(0, 1) of group 4.
		ts.persistToMainStore(t, at(0));
		assertEquals("A", t.getGroupValue(4, at(0, 0), 0));
		assertEquals("B", t.getGroupValue(4, at(0, 1), 0));
	}

	@Test
	public void clearingDropsOnlyUncommittedData() {
		GroupTable t = table();
		t.setGroupValue(2, at(0, 0), 0, "open");
		t.setGroupValueAndCommitIt(2, at(0, 1), 0, "kept");
		t.clearGroupData(2, at(0, 0));
		t.clearGroupData(2, at(0, 1));
		// setGroupValue alone leaves the value uncommitted, so clearing drops it to null, while
		// the committed value survives the same clear.
		assertNull(t.getGroupValue(2, at(0, 0), 0));
		assertEquals("kept", t.getGroupValue(2, at(0, 1), 0));
	}

	@Test
	public void pagedOutInstancesComeBack() {
		// Differs from table() only in its fourth constructor argument, which this case switches
		// on.
		GroupTable t = new GroupTable(null, 3, false, true, (byte) 3, false);
		t.setGroup(new StorageGroupInfo(2, "LINE", -1, 2, 2, 100));
		// Five instances more than VirtualGroupStore.MEMORY_INSTANCES; the first must still read
		// back and the count must include all n.
		int n = VirtualGroupStore.MEMORY_INSTANCES + 5;
		for (int r = 0; r < n; r++) t.setGroupValueAndCommitIt(2, at(0, r), 1, "Q" + r);
		assertEquals("Q0", t.getGroupValue(2, at(0, 0), 1));
		assertEquals(n, t.countGroupInstances(2, 0, at(0, 0)));
		t.clear();
	}
}
