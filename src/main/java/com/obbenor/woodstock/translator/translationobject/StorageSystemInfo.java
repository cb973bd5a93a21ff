package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * The storage of a map: its highest group id, its deepest nesting and its storage groups.
 */
public class StorageSystemInfo {

	private int maxGroupId;
	private int maxNestLevel;
	private StorageGroupInfo[] storageGroupInfo = new StorageGroupInfo[0];

	/**
	 * max group id and max nest level (short), the number of groups (short) and each group.
	 */
	public void loadFromStream(LEDataInputStream in) throws IOException {
		maxGroupId = in.readShort();
		maxNestLevel = in.readShort();
		int n = in.readUnsignedShort();
		storageGroupInfo = new StorageGroupInfo[n];
		for (int i = 0; i < n; i++) {
			storageGroupInfo[i] = StorageGroupInfo.read(in);
		}
	}

	public int getMaxGroupId() {
		return maxGroupId;
	}

	public int getMaxNestLevel() {
		return maxNestLevel;
	}

	public StorageGroupInfo[] getStorageGroupInfo() {
		return storageGroupInfo;
	}
}
