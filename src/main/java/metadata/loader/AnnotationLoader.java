/*
 * Generic contract for reading annotations of type A from Kotlin protobuf metadata. Each method
 * takes the proto of one kind of declaration and returns a non-null list of annotations.
 * Declarations that belong to a class or package also take a ProtoContainer for context. Callable,
 * receiver and value-parameter lookups also take an AnnotatedCallableKind that says which form of
 * the member is meant.
 */
package metadata.loader;

import java.util.List;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.NameResolver;
import kotlin.reflect.jvm.internal.impl.protobuf.MessageLite;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.AnnotatedCallableKind;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.ProtoContainer;

import org.jetbrains.annotations.NotNull;

public interface AnnotationLoader<A> {
    @NotNull
    List<A> loadCallableAnnotations(@NotNull final ProtoContainer p0, @NotNull final MessageLite p1, @NotNull final AnnotatedCallableKind p2);

    @NotNull
    List<A> loadTypeAnnotations(@NotNull final ProtoBuf.Type p0, @NotNull final NameResolver p1);

    @NotNull
    List<A> loadExtensionReceiverParameterAnnotations(@NotNull final ProtoContainer p0, @NotNull final MessageLite p1, @NotNull final AnnotatedCallableKind p2);

    @NotNull
    List<A> loadEnumEntryAnnotations(@NotNull final ProtoContainer p0, @NotNull final ProtoBuf.EnumEntry p1);

    @NotNull
    List<A> loadPropertyAnnotations(@NotNull final ProtoContainer p0, @NotNull final ProtoBuf.Property p1);

    @NotNull
    List<A> loadClassAnnotations(@NotNull final ProtoContainer.Class p0);

    @NotNull
    List<A> loadPropertyDelegateFieldAnnotations(@NotNull final ProtoContainer p0, @NotNull final ProtoBuf.Property p1);

    @NotNull
    List<A> loadTypeParameterAnnotations(@NotNull final ProtoBuf.TypeParameter p0, @NotNull final NameResolver p1);

    @NotNull
    List<A> loadValueParameterAnnotations(@NotNull final ProtoContainer p0, @NotNull final MessageLite p1, @NotNull final AnnotatedCallableKind p2, final int p3, @NotNull final ProtoBuf.ValueParameter p4);
}
