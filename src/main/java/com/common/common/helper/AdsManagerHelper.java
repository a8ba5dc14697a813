package com.common.common.helper;

import com.common.common.utils.LogUtils;

/**
 * The ad layer's hook for the game's progress, fed by the statistics events "start",
 * "game_start" and "game_continue".
 */
public class AdsManagerHelper {
    private static final AdsManagerHelper instance = new AdsManagerHelper();

    /**
     * The last game entered. It is null before the first onEnterGame, and modeLevel then logs
     * "null".
     */
    private String gameName;

    private AdsManagerHelper() {
    }

    public static AdsManagerHelper getInstance() {
        return instance;
    }

    /**
     * Both methods are synchronized, so a name written on one thread is seen by modeLevel on
     * another.
     */
    public synchronized void onEnterGame(String gameName) {
        this.gameName = gameName;
        LogUtils.debug("COM-AdsManagerHelper", "onEnterGame " + gameName);
    }

    public synchronized void modeLevel(String eventId, String level) {
        LogUtils.debug("COM-AdsManagerHelper", eventId + " game:" + gameName + " level:" + level);
    }
}
