package unnamed;

import java.lang.reflect.Method;

public abstract class ExceptionStrategy {
    /**
     * Looks up the suppression methods once by reflection. Each stays null when Throwable lacks
     * it.
     */
    public static final class ThrowableMethods {
        public static final ThrowableMethods INSTANCE = new ThrowableMethods();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            Method method;
            Method[] methods = Throwable.class.getMethods();
            Intrinsics.h(methods, "throwableMethods");
            int length = methods.length;
            int getterIndex = 0;
            int adderIndex = 0;
            while (true) {
                method = null;
                if (adderIndex >= length) {
                    break;
                }
                Method method2 = methods[adderIndex];
                if (Intrinsics.d(method2.getName(), "addSuppressed")) {
                    Class[] parameterTypes = method2.getParameterTypes();
                    Intrinsics.h(parameterTypes, "it.parameterTypes");
                    // Only the overload whose single parameter is Throwable counts.
                    if (Intrinsics.d(ArrayUtils.singleOrNull(parameterTypes), Throwable.class)) {
                        method = method2;
                        break;
                    }
                }
                adderIndex++;
            }
            addSuppressedMethod = method;
            method = null;
            int length2 = methods.length;
            while (true) {
                if (getterIndex >= length2) {
                    break;
                }
                Method method3 = methods[getterIndex];
                // Matched by name alone; the first match wins.
                if (Intrinsics.d(method3.getName(), "getSuppressed")) {
                    method = method3;
                    break;
                }
                getterIndex++;
            }
            getSuppressedMethod = method;
        }
    }

    /**
     * Does nothing when addSuppressed was not found. Any failure, including null arguments, is
     * rethrown unchanged.
     */
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Intrinsics.i(cause, "cause");
            Intrinsics.i(exception, "exception");
            Method method = ThrowableMethods.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, new Object[]{exception});
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public PlatformComponent createDefault() {
        return new FallbackPlatformComponent();
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
