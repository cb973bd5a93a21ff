package com.obbenor.woodstock.ops;

/**
 * The operations of a node that runs an application server (the engine/web JVM). The ops server
 * keeps the start request of such a node, so that its monitor can start the node again when it
 * goes down.
 */
public abstract class AppServerOps extends Ops {
}
