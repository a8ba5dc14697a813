/*
 * Empty-by-default hooks the delegate calls: preInit at load, and the other two before and after
 * the start template's onCreate.
 */
package com.common.common.act.v2.template;

import android.os.Bundle;

import actbridge.GameHost;

/**
 * GameActivity模板
 */

public abstract class GameTemplate extends ActTemplate implements GameHost {
    public void preInit() {
    }

    public void preOnCreateBeforeSuper(Bundle savedInstanceState) {

    }

    public void preOnCreate(Bundle state) {
    }

}
