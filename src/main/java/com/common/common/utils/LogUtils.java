package com.common.common.utils;

/**
 * Second name of the framework's logging; every method is inherited from {@link LogHelper}.
 */
public class LogUtils extends LogHelper {
}
