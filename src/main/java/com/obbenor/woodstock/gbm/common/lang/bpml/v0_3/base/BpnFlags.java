package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/**
 * What BpnCheckVisitor knows about message_to_child at one scope of a document loop.
 */
public class BpnFlags {
    public boolean msgToChildExists = false;

    public boolean msgToChildReleased = false;

    public boolean possibleUnerasedMsg = false;
}
