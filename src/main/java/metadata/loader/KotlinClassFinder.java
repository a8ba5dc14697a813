package metadata.loader;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface KotlinClassFinder {
    /**
     * May return null, so callers must check before reading the stream.
     */
    @Nullable
    InputStream openClassStream(@NotNull final naming.QualifiedName p0);
}
