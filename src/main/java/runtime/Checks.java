/*
 * Static null and state checks for Java callers, each throwing with a message that names the value
 * at fault.
 */
package runtime;

/**
 * The null and state checks that the Java files make where Kotlin code checks by itself.
 */
public final class Checks {
    /**
     * Not instantiable; every member is static.
     */
    private Checks() {}

    public static void checkNotNull(Object value, String name) {
        if (value == null) throw new NullPointerException("Parameter specified as non-null is null: " + name);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        if (value == null) throw new NullPointerException(expression + " must not be null");
    }

    public static void throwUninitialized(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }

    public static void validate(Object value) {
        // Throws with no message, unlike the named checks above.
        if (value == null) throw new NullPointerException();
    }

    public static boolean areEqual(Object a, Object b) {
        // Two nulls count as equal; otherwise a's equals decides.
        return a == null ? b == null : a.equals(b);
    }
}
