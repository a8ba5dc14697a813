package com.common.route.logcat;

public interface LogcatProvider {
    /**
     * Has no return value, so a failure is not reported to the caller.
     */
    void showLogcatView();

    void hideLogcatView();
}
