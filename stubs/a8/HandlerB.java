// Stand-in for an obfuscated library handler that ipc.CrossProcessLock registers: registered
// under id(s) 7; reports that it ran.
package a8;

import d2.ClientSession;

import java.util.ArrayList;

public class HandlerB extends MessageHandler {
    public HandlerB() {
        super(7);
    }

    @Override
    public Message handle(String name, ClientSession session, ArrayList<?> arguments) {
        return new ResultMessage("HandlerB", name);
    }
}
