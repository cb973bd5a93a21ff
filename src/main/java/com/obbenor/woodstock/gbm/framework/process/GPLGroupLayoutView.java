package com.obbenor.woodstock.gbm.framework.process;

/**
 * Position of a group (a nested layout) in a layout; the id names the group.
 */
public class GPLGroupLayoutView extends GPLLayoutView {
}
