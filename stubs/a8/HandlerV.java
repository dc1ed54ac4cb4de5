// Stand-in for an obfuscated library handler that ipc.CrossProcessLock registers: registered
// under id(s) 3; reports that it ran.
package a8;

import d2.ClientSession;

import java.util.ArrayList;

public class HandlerV extends MessageHandler {
    public HandlerV() {
        super(3);
    }

    @Override
    public Message handle(String name, ClientSession session, ArrayList<?> arguments) {
        return new ResultMessage("HandlerV", name);
    }
}
