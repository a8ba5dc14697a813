package com.common.pay;

/**
 * 异步结果回调。
 */
public interface ResultCallback<T> {
    /**
     * Generic, so one callback type serves any kind of result.
     */
    void result(T value);
}
