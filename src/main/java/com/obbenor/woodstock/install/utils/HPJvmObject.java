package com.obbenor.woodstock.install.utils;

/**
 * @see JVMObject
 */
class HPJvmObject extends JVMObject
{    
    private HPJvmObject()                        /* singleton  */
    {
        //Nothing to Do
    } 
    
    public static synchronized HPJvmObject getObject()
    {
        if (jvmObjectInstance == null)
            jvmObjectInstance = new HPJvmObject();
        return (HPJvmObject) jvmObjectInstance;
    }
    
    /*
     * The build is supported when the JVM build starts with the matrix build.
     */
    public boolean jvmBuildSupported(InstallMatrixUtil matrixUtil, String matrixJvmBuild)
    {
        return getJvmBuild().indexOf(matrixJvmBuild) == 0;
    }

}
