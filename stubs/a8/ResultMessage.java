// Stand-in result type for the obfuscated a8 handlers that ipc.CrossProcessLock registers:
// says which handler ran and which name it handled.
package a8;

public class ResultMessage extends Message {
    public final String handler;
    public final String name;

    public ResultMessage(String handler, String name) {
        this.handler = handler;
        this.name = name;
    }

    @Override
    public String toString() {
        return handler + " handled " + name;
    }
}
