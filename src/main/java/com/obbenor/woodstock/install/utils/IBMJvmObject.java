package com.obbenor.woodstock.install.utils;

/**
 * @see JVMObject
 */
class IBMJvmObject extends JVMObject
{    
    private IBMJvmObject()                        /* singleton  */
    {
        //Nothing to Do
    }
    
    public static synchronized IBMJvmObject getObject()
    {
        if (jvmObjectInstance == null)
            jvmObjectInstance = new IBMJvmObject();
        return (IBMJvmObject) jvmObjectInstance;
    }
    
    /*
     * The build is supported when the JVM build starts with the matrix build.
     */
    public boolean jvmBuildSupported(InstallMatrixUtil matrixUtil, String matrixJvmBuild)
    {
        return getJvmBuild().indexOf(matrixJvmBuild) == 0;
    }

    /* 
     * Name of the system property holding the default build value.
     */
    protected String getDefaultBuildPropertyName(){
        return "java.fullversion";
    }

}
