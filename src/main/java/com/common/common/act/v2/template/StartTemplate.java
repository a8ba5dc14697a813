/*
 * Start template whose finish() becomes a no-op once enableSoftFinish is called; nothing here ever
 * resets the flag.
 */
package com.common.common.act.v2.template;

import actbridge.StartHost;

/**
 * 启动页模板，启用软结束后finish不再生效
 */

public abstract class StartTemplate extends ActTemplate implements StartHost {
    private boolean softFinishAct = false;

    public void enableSoftFinish() {
        softFinishAct = true;
    }


    @Override
    public void finish() {
        if (!softFinishAct) {
            super.finish();
        }
    }
}
