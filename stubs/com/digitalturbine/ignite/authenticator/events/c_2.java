/*
 * Stand-in for the Digital Turbine Ignite SDK's error event (obfuscated name c_2): it carries an
 * error code, which a() answers.
 */
package com.digitalturbine.ignite.authenticator.events;

public class c_2 {
    private final int code;

    public c_2(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
