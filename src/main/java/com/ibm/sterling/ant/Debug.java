/*
 * Ant task that prints one project property to standard output as name=value, the name coming from
 * the task's property attribute.
 */
package com.ibm.sterling.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class Debug extends Task {
    private String property;

    public void execute() throws BuildException {
        String value = getProject().getProperty(property);
        // If the property is unset, Ant returns null, so this prints name=null.
        System.out.println(property + "=" + value);
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getProperty()
    {
        return property;
    }
}
