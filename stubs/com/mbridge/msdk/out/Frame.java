/*
 * Stand-in for the Mintegral SDK's Frame: a group of native ads (only named by a listener method).
 */
package com.mbridge.msdk.out;

public class Frame {
}
