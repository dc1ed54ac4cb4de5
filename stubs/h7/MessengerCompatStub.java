// Stand-in for an obfuscated library type that ipc.CrossProcessLock names: holds the binder of
// a compat messenger.
package h7;

import android.os.IBinder;

public class MessengerCompatStub {
    public final IBinder binder;

    public MessengerCompatStub(IBinder binder) {
        this.binder = binder;
    }
}
