/*
 * Stand-in for the Five SDK's FiveAdInterface: what all Five ads are (the load listener gets one).
 */
package com.five_corp.ad;

public interface FiveAdInterface {
}
