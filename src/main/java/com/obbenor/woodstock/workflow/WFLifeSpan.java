package com.obbenor.woodstock.workflow;

import java.io.Serializable;

/**
 * A life span a user gave to a piece of process data, in minutes.
 */
public class WFLifeSpan implements Serializable {
	static final long serialVersionUID = 1L;

	public long lifeSpan;

	public WFLifeSpan(long lifeSpan) {
		this.lifeSpan = lifeSpan;
	}
}
