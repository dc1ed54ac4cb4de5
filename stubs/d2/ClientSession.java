// Stand-in for an obfuscated library type that ipc.CrossProcessLock names: a session that
// keeps the last message set under each key.
package d2;

import a8.Message;

import java.util.HashMap;
import java.util.Map;

public class ClientSession {
    private final Map<String, Message> messages = new HashMap<>();

    public synchronized void set(String key, Message message) {
        messages.put(key, message);
    }

    public synchronized Message get(String key) {
        return messages.get(key);
    }
}
