// Stand-in for an obfuscated library type that ipc.CrossProcessLock implements: sends a
// message and returns the session it went to.
package a8;

import d2.ClientSession;

public interface MessageTransport {
    ClientSession send(Message message);
}
