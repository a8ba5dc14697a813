/*
 * Supplies the descriptor of an enclosing class, or null. NoOuterClassProvider is a stateless
 * singleton whose findOuterClass returns null on every call.
 */
package metadata.loader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;

public interface OuterClassProvider {
    @Nullable
    ClassDescriptor findOuterClass();

    public static final class NoOuterClassProvider implements OuterClassProvider {
        @NotNull
        public static final NoOuterClassProvider INSTANCE;

        private NoOuterClassProvider() {
        }

        @Nullable
        @Override
        public ClassDescriptor findOuterClass() {
            return null;
        }

        static {
            // Created once when the class is loaded; the private constructor prevents any other
            // instance.
            INSTANCE = new NoOuterClassProvider();
        }
    }
}
