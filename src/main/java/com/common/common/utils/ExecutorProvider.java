package com.common.common.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One shared thread pool per app type name; its threads are named after the type.
 */
public class ExecutorProvider {
    /**
     * Plain HashMap: it is read and written only inside the synchronized getInstance.
     */
    private static final Map<String, ExecutorProvider> providers = new HashMap<>();
    private final String name;
    private ExecutorService executor;

    private ExecutorProvider(String name) {
        this.name = name;
    }

    /**
     * The same name always gets the same provider, and so the same pool, for the life of the
     * process.
     */
    public static synchronized ExecutorProvider getInstance(String appTypeName) {
        ExecutorProvider provider = providers.get(appTypeName);
        if (provider == null) {
            provider = new ExecutorProvider(appTypeName);
            providers.put(appTypeName, provider);
        }
        return provider;
    }

    public synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // One counter per pool, so threads are named COM-<name>-1, COM-<name>-2, and so on for
            // each type.
            final AtomicInteger count = new AtomicInteger();
            // Cached pool: threads are made on demand with no upper bound, and idle ones are
            // reused.
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "COM-" + name + "-" + count.incrementAndGet());
                }
            });
        }
        return executor;
    }
}
