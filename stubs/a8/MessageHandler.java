// Stand-in for an obfuscated library type that ipc.CrossProcessLock names: a handler with the
// ids it is registered under, and the method that handles a named message.
package a8;

import d2.ClientSession;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageHandler {
    public List<HandlerRegistration> registrations;

    protected MessageHandler(int... ids) {
        registrations = new ArrayList<>();
        for (int id : ids) {
            registrations.add(new HandlerRegistration(id));
        }
    }

    public abstract Message handle(String name, ClientSession session, ArrayList<?> arguments);
}
