package com.obbenor.woodstock.gbm.framework.process;

/**
 * Position of one node in a layout; the id is the node's activity id.
 */
public class GPLNodeView extends GPLLayoutView {
}
