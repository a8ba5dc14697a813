package actbridge;

/**
 * The host's own (super) handling of a lifecycle event, run by the template.
 */
public interface LifecycleCallback<T> {
    /**
     * Runs the host's own handling and hands its result back to the template.
     */
    T invoke();
}
