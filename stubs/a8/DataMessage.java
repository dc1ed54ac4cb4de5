// Stand-in for an obfuscated library type that ipc.CrossProcessLock names: a message with a
// name and arguments, which CrossProcessLock.dispatchMessage routes to a handler by name.
package a8;

import java.util.ArrayList;

public class DataMessage extends Message {
    public final String name;
    public final ArrayList<?> arguments;

    public DataMessage(String name, ArrayList<?> arguments) {
        this.name = name;
        this.arguments = arguments;
    }
}
