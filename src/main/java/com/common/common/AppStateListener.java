/*
 * Callback contract with two no-argument hooks, onAppStart and onAppStop, for implementers.
 */
package com.common.common;

public interface AppStateListener {
    public void onAppStart();

    public void onAppStop();
}
