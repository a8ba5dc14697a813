package metadata.loader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ClassFinder {
    /**
     * May return null; callers must handle a missing binary class.
     */
    @Nullable
    KotlinBinaryClass findKotlinClass(@NotNull final naming.ClassIdentifier p0);
}
