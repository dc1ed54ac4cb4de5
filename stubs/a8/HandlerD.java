// Stand-in for an obfuscated library handler that ipc.CrossProcessLock registers: registered
// under id(s) 8; reports that it ran.
package a8;

import d2.ClientSession;

import java.util.ArrayList;

public class HandlerD extends MessageHandler {
    public HandlerD() {
        super(8);
    }

    @Override
    public Message handle(String name, ClientSession session, ArrayList<?> arguments) {
        return new ResultMessage("HandlerD", name);
    }
}
