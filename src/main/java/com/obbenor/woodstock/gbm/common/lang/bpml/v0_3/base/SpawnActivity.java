/*
 * Keeps the spawned activity's name as given, unchecked; accept hands this activity to the
 * visitor's SpawnActivity overload.
 */
package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** A spawn: starts the named activity alongside. */
public class SpawnActivity extends SimpleActivity {
    private String spawnName;

    public String getSpawnName() {
	return spawnName;
    }

    public void setSpawnName(String spawnName) {
	this.spawnName = spawnName;
    }

    public void accept(BaseActivityVisitor visitor) throws Exception {
	visitor.visit(this);
    }
}
