// Stand-in for an obfuscated library handler that ipc.CrossProcessLock registers: registered
// under id(s) 4; reports that it ran.
package a8;

import d2.ClientSession;

import java.util.ArrayList;

public class HandlerW extends MessageHandler {
    public HandlerW() {
        super(4);
    }

    @Override
    public Message handle(String name, ClientSession session, ArrayList<?> arguments) {
        return new ResultMessage("HandlerW", name);
    }
}
