/*
 * Holds one mutable, process-wide debug flag, off until code sets it.
 */
package com.obbenor.woodstock.install.utils;

public class IInstallG {

    public static boolean DEBUG = false;

}
