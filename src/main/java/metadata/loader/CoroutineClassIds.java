package metadata.loader;

import org.jetbrains.annotations.NotNull;

public final class CoroutineClassIds {
    @NotNull
    private static final naming.QualifiedName continuationClassId;

    public static final naming.QualifiedName getContinuationClassId() {
        return CoroutineClassIds.continuationClassId;
    }

    static {
        // Set once in the static initializer, so the getter never returns null.
        continuationClassId = new naming.QualifiedName("kotlin.coroutines.experimental.Continuation");
    }
}
