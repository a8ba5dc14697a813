/*
 * Holds one FqName for the experimental coroutines Continuation type, built once in the static
 * initializer and returned unchanged by the getter.
 */
package metadata.loader;

import kotlin.reflect.jvm.internal.impl.name.FqName;

import org.jetbrains.annotations.NotNull;

public final class CoroutineClassIds {
    @NotNull
    private static final FqName continuationClassId;

    public static final FqName getContinuationClassId() {
        return CoroutineClassIds.continuationClassId;
    }

    static {
        continuationClassId = new FqName("kotlin.coroutines.experimental.Continuation");
    }
}
