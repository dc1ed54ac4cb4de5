// Stand-in for an obfuscated library type that ipc.CrossProcessLock names: a null check.
package a8;

public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T check(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
