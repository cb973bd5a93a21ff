/*
 * Accepts files whose name starts with the given prefix and whose first line equals the VMID
 * string captured in the constructor. Any read error counts as a rejection.
 */
package com.obbenor.woodstock.util.frame.log;

import com.obbenor.woodstock.util.BaseUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.rmi.dgc.VMID;

public class NameStartFilter implements FilenameFilter {

	String startName;
	String vm;

	public NameStartFilter(String name, VMID vmid) {
		startName = name;
		vm = vmid.toString();
	}

	@Override
	public boolean accept(File dir, String name) {

		try {

			if (!name.startsWith(startName))
				return false;

			File file = new File(dir, name);

			BufferedReader input = new BufferedReader(new FileReader(file));

			String line = null;
			// An empty file, or a first line that differs even slightly from the VMID text, is
			// rejected; the file is closed before returning.
			if ((line = input.readLine()) == null || !line.equals(vm)) {
				input.close();
				return false;
			}

			input.close();
			return true;
		} catch (Exception e) {
			BaseUtil.noop();
			return false;
		}
	}
}
