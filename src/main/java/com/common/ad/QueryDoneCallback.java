package com.common.ad;

/**
 * 购买查询（及其订阅状态查询）结束。
 */
public interface QueryDoneCallback {
    /**
     * Called once when the query and any subscription check are over.
     */
    void onDone();
}
