package com.obbenor.woodstock.util.frame.ie;

/**
 * An exporter of resources to a file (profile.ie.Export), as the tools that drive one know it.
 */
public interface IExport {
}
