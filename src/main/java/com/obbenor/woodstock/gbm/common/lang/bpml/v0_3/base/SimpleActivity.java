package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/**
 * An activity without child activities; its name is the one the user gave it.
 */
public abstract class SimpleActivity extends Activity {
    private String userName;

    public String getUserName() {
	return userName;
    }

    public void setUserName(String userName) {
	this.userName = userName;
    }
}
