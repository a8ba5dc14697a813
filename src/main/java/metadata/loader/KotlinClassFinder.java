/*
 * Opens a stream of class bytes for a fully qualified name, or returns null when nothing matches.
 */
package metadata.loader;

import java.io.InputStream;

import kotlin.reflect.jvm.internal.impl.name.FqName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface KotlinClassFinder {
    @Nullable
    InputStream openClassStream(@NotNull final FqName p0);
}
