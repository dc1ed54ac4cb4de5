// Stand-in for an obfuscated library type that ipc.CrossProcessLock only stores: an empty class.
package a8;

public class ServiceBinder {
}
