package com.obbenor.woodstock.install.utils;

/**
 * The support matrix of the installer (which systems and JVM builds it installs on), handed to
 * the system and JVM objects when they check the machine.
 */
public class InstallMatrixUtil
{
}
