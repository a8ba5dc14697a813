package com.common.game.unity;

import com.common.common.UserApp;

/**
 * Unity游戏的Application基类，应用的GameApp继承它。
 */
public class GameApp extends UserApp {
}
