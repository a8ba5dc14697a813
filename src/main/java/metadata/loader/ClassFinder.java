/*
 * Finds the Kotlin binary class for a ClassId, returning null when none is found.
 */
package metadata.loader;

import kotlin.reflect.jvm.internal.impl.load.kotlin.KotlinJvmBinaryClass;
import kotlin.reflect.jvm.internal.impl.name.ClassId;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ClassFinder {
    @Nullable
    KotlinJvmBinaryClass findKotlinClass(@NotNull final ClassId p0);
}
