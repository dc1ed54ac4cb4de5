// Stand-in for an obfuscated library handler that ipc.CrossProcessLock registers: registered
// under id(s) 6; reports that it ran.
package a8;

import d2.ClientSession;

import java.util.ArrayList;

public class HandlerA extends MessageHandler {
    public HandlerA() {
        super(6);
    }

    @Override
    public Message handle(String name, ClientSession session, ArrayList<?> arguments) {
        return new ResultMessage("HandlerA", name);
    }
}
