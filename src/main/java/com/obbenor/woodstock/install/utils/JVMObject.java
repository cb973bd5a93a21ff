package com.obbenor.woodstock.install.utils;

/**
 * What the installer needs to know of the JVM it runs on; one object per JVM, made by the
 * subclass for the JVM vendor (HPJvmObject, IBMJvmObject).
 */
public abstract class JVMObject
{
    /** The object of this JVM, set by the subclass's getObject(). */
    protected static JVMObject jvmObjectInstance = null;

    /**
     * The build of this JVM: the system property named by getDefaultBuildPropertyName().
     */
    public String getJvmBuild()
    {
        String build = System.getProperty(getDefaultBuildPropertyName());
        return build == null ? "" : build;
    }

    /**
     * Name of the system property holding the JVM build.
     */
    protected String getDefaultBuildPropertyName()
    {
        return "java.vm.version";
    }

    /**
     * True when this JVM's build is the one the matrix asks for.
     */
    public abstract boolean jvmBuildSupported(InstallMatrixUtil matrixUtil, String matrixJvmBuild);
}
