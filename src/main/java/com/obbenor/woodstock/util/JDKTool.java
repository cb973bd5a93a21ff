/*
 * Command-line utility that prints properties of the running JVM. main checks each argument
 * against the flag list and passes the index of the first matching flag to processArg, which
 * prints the matching system property on its own line.
 */
package com.obbenor.woodstock.util;

public class JDKTool {

	private final static int VERSION_FLAG = 0;

	private final static int VENDOR_FLAG = 1;

	private final static int VM_NAME_FLAG = 2;

	/**
	 * Array positions must match the *_FLAG constants, because main passes the index itself as the
	 * flag.
	 */
	private static String[] ARG_LIST = { "-jdkversion", "-jdkvendor", "-jdkvmname" };

	/**
	 * Provides JDK runtime version info
	 */
	public static void main(String[] args) {
		for (int i = 0; i < args.length; i++) {
			int argType = -1;
			for (int j = 0; j < ARG_LIST.length; j++) {
				// An argument that holds a flag selects it; unrecognised arguments print nothing.
				if (args[i].contains(ARG_LIST[j])) {
					argType = j;
					processArg(argType);
					break;
				}
			}
		}
	}

	private static void processArg(int argType) {
		String JDKVersion = System.getProperty("java.version");
		String JDKVendor = System.getProperty("java.vendor");
		String JDKVMName = System.getProperty("java.vm.name");

		switch (argType) {
		case VERSION_FLAG: {
			System.out.println(JDKVersion);
			break;
		}
		case VENDOR_FLAG: {
			System.out.println(JDKVendor);
			break;
		}
		case VM_NAME_FLAG: {
			System.out.println(JDKVMName);
			break;
		}

		}
	}
}
