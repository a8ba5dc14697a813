package com.common.common;

/**
 * The analytics and online-config facade under its com.common.common name; every method is
 * inherited from {@link com.common.common.utils.EventReporter}.
 */
public class EventReporter extends com.common.common.utils.EventReporter {
}
