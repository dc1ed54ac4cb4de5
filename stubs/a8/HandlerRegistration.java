// Stand-in for an obfuscated library type that ipc.CrossProcessLock names: one id a handler
// is registered under.
package a8;

public class HandlerRegistration {
    public final int id;

    public HandlerRegistration(int id) {
        this.id = id;
    }
}
