// Stand-in for an obfuscated library handler that ipc.CrossProcessLock registers: registered
// under id(s) 5; reports that it ran.
package a8;

import d2.ClientSession;

import java.util.ArrayList;

public class HandlerY extends MessageHandler {
    public HandlerY() {
        super(5);
    }

    @Override
    public Message handle(String name, ClientSession session, ArrayList<?> arguments) {
        return new ResultMessage("HandlerY", name);
    }
}
