/*
 * Describes six boolean flags of a declaration. FlagDefaults supplies static fallbacks that return
 * false whatever set is passed in. DefaultFlagSet is a singleton whose methods each delegate to
 * one of those fallbacks, so every flag it reports reads false.
 */
package metadata.loader;

import org.jetbrains.annotations.NotNull;

public interface FlagSet {
    boolean isInline();

    boolean isTailrec();

    boolean isOperator();

    boolean isSuspend();

    boolean isExpect();

    boolean isInfix();

    /**
     * Static helpers act as default method bodies, and none of them reads its argument.
     */
    public static final class FlagDefaults {
        public static boolean isInline(@NotNull final FlagSet flagSet) {
            return false;
        }

        public static boolean isTailrec(@NotNull final FlagSet flagSet) {
            return false;
        }

        public static boolean isOperator(@NotNull final FlagSet flagSet) {
            return false;
        }

        public static boolean isSuspend(@NotNull final FlagSet flagSet) {
            return false;
        }

        public static boolean isExpect(@NotNull final FlagSet flagSet) {
            return false;
        }

        public static boolean isInfix(@NotNull final FlagSet flagSet) {
            return false;
        }
    }

    public static final class DefaultFlagSet implements FlagSet {
        /**
         * Created eagerly in the static initializer; the private constructor keeps this the only
         * instance.
         */
        @NotNull
        public static final DefaultFlagSet INSTANCE;

        private DefaultFlagSet() {
        }

        @Override
        public boolean isInline() {
            return FlagSet.FlagDefaults.isInfix(this);
        }

        @Override
        public boolean isTailrec() {
            return FlagSet.FlagDefaults.isOperator(this);
        }

        @Override
        public boolean isOperator() {
            return FlagSet.FlagDefaults.isTailrec(this);
        }

        @Override
        public boolean isSuspend() {
            return FlagSet.FlagDefaults.isInline(this);
        }

        @Override
        public boolean isExpect() {
            return FlagSet.FlagDefaults.isExpect(this);
        }

        @Override
        public boolean isInfix() {
            return FlagSet.FlagDefaults.isSuspend(this);
        }

        static {
            INSTANCE = new DefaultFlagSet();
        }
    }
}
