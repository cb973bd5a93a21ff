package com.obbenor.woodstock.install.antinstaller.validate.utils;

import com.obbenor.woodstock.install.utils.InstallMatrixUtil;

/**
 * What the installer needs to know of the operating system it installs on; one object per JVM,
 * made by the subclass for the system (install.utils.UnixObject and its subclasses).
 */
public abstract class OSObject
{
    /** The object of this JVM, set by the subclass's getObject(). */
    protected static OSObject osObjectInstance = null;

    /**
     * The number of this operating system in the support matrix.
     */
    public abstract int currOs();

    /**
     * The shell command that prints the free space (in blocks) of the file system of the folder.
     */
    protected abstract String getDiskSpaceCmd(String installDir);

    /**
     * Checks, or tells the user to check, the system patches the matrix asks for.
     */
    public abstract void verifyPatches(InstallMatrixUtil matrixUtil);
}
