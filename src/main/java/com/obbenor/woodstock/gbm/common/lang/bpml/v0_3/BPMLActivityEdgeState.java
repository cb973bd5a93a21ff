package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3;

import com.obbenor.woodstock.gbm.framework.domain.IActivityEdgeState;

/**
 * The BPML data of one edge (its GPLEDGESTATE block, e.g. the rule a choice branch takes), kept
 * as BPML text.
 */
public class BPMLActivityEdgeState extends BPMLActivity implements IActivityEdgeState {

	public BPMLActivityEdgeState() {
		super("EdgeState");
	}
}
