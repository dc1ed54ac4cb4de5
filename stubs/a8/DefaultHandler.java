// Stand-in for an obfuscated library type that ipc.CrossProcessLock names: the fallback for
// names no handler is registered under; it has no registrations.
package a8;

import d2.ClientSession;

import java.util.ArrayList;

public class DefaultHandler extends MessageHandler {
    public DefaultHandler() {
        super();
    }

    @Override
    public Message handle(String name, ClientSession session, ArrayList<?> arguments) {
        return new ResultMessage("DefaultHandler", name);
    }
}
