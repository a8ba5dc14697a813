/*
 * Lets a member expose its raw java.lang.reflect modifier bits. ModifierUtil turns those bits into
 * static, abstract and final checks and into a Kotlin Visibility. Its helpers read getModifiers()
 * again on every call, so nothing is cached.
 */
package reflect.model;

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities;
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility;
import kotlin.reflect.jvm.internal.impl.descriptors.java.JavaVisibilities;
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaModifierListOwner;

import java.lang.reflect.Modifier;

import org.jetbrains.annotations.NotNull;

public interface ModifiedMember extends JavaModifierListOwner {
    int getModifiers();

    public final class ModifierUtil {
        public static boolean isStatic(@NotNull final ModifiedMember modifiedMember) {
            return Modifier.isStatic(modifiedMember.getModifiers());
        }

        public static boolean isAbstract(@NotNull final ModifiedMember modifiedMember) {
            return Modifier.isAbstract(modifiedMember.getModifiers());
        }

        public static boolean isFinal(@NotNull final ModifiedMember modifiedMember) {
            return Modifier.isFinal(modifiedMember.getModifiers());
        }

        @NotNull
        public static Visibility getVisibility(@NotNull final ModifiedMember modifiedMember) {
            final int modifiers = modifiedMember.getModifiers();
            // Checks public, then private, then protected. Protected splits on the static bit, and
            // a member with none of the three access bits gets package visibility. Example:
            // modifiers 12 (protected 4 plus static 8) give ProtectedStaticVisibility, and 0 gives
            // PackageVisibility.
            return Modifier.isPublic(modifiers) ? Visibilities.Public.INSTANCE
                    : Modifier.isPrivate(modifiers) ? Visibilities.Private.INSTANCE
                    : Modifier.isProtected(modifiers) ? (Modifier.isStatic(modifiers) ? JavaVisibilities.ProtectedStaticVisibility.INSTANCE : JavaVisibilities.ProtectedAndPackage.INSTANCE)
                    : JavaVisibilities.PackageVisibility.INSTANCE;
        }
    }
}
