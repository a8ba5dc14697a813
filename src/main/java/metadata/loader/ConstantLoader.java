/*
 * Adds constant loading to annotation loading: for a property proto, its container and the
 * expected KotlinType, it returns a value of type C. The plain and the delegated lookups may each
 * return null.
 */
package metadata.loader;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.ProtoContainer;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConstantLoader<A, C> extends AnnotationLoader<A>
{
    @Nullable
    C loadPropertyConstant(@NotNull final ProtoContainer p0, @NotNull final ProtoBuf.Property p1, @NotNull final KotlinType p2);

    @Nullable
    C loadDelegatedPropertyConstant(@NotNull final ProtoContainer p0, @NotNull final ProtoBuf.Property p1, @NotNull final KotlinType p2);
}
