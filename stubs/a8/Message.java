// Stand-in for an obfuscated library type that ipc.CrossProcessLock names: the base of every
// message it sends and dispatches.
package a8;

public class Message {
}
