package actbridge;

/**
 * 游戏页宿主，注册到ActivityDelegate，回调经它送到游戏
 */
public interface GameHost {
}
