package com.obbenor.woodstock.interfaces;

import java.util.Map;

/**
 * The ops server's view of the cluster, as the engine's tools ask for it.
 */
public interface IOpsServerFacade {

	/** The nodes of the cluster: node name to its node information. */
	Map delegateAllNodesInfo() throws Exception;
}
