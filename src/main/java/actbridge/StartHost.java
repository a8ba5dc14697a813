package actbridge;

/**
 * 启动页宿主，注册到ActivityDelegate
 */
public interface StartHost {
}
