// Stand-in for an obfuscated library handler that ipc.CrossProcessLock registers: registered
// under id(s) 1, 2; reports that it ran.
package a8;

import d2.ClientSession;

import java.util.ArrayList;

public class HandlerT extends MessageHandler {
    public HandlerT() {
        super(1, 2);
    }

    @Override
    public Message handle(String name, ClientSession session, ArrayList<?> arguments) {
        return new ResultMessage("HandlerT", name);
    }
}
