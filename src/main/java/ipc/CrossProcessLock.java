/*
 * Wraps one pair of untyped fields that each constructor fills with different objects, so one type
 * serves several unrelated roles. These are a binder messenger, an exclusive file lock, a session
 * with a key to send under, a name-to-handler dispatch table, or counter pairs. Each method casts
 * the fields back to the types a particular constructor stored. So an instance must only be used
 * through the methods that match how it was built.
 */
package ipc;

import a8.DataMessage;
import a8.DefaultHandler;
import a8.HandlerA;
import a8.HandlerB;
import a8.HandlerD;
import a8.HandlerRegistration;
import a8.HandlerT;
import a8.HandlerV;
import a8.HandlerW;
import a8.HandlerY;
import a8.Message;
import a8.MessageHandler;
import a8.MessageTransport;
import a8.Preconditions;
import a8.ServiceBinder;
import d2.ClientSession;
import h7.MessengerCompatStub;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CrossProcessLock implements MessageTransport {
   /**
    * Holds a Messenger, FileChannel, ClientSession, ServiceBinder, handler map, counter or other
    * object, depending on the constructor; methods cast it without checking.
    */
   public final Object primary;
   public final Object secondary;

   // Wraps the binder either as a plain Messenger or as the compat messenger stub.
   public CrossProcessLock(IBinder binder) throws RemoteException {
      String descriptor = binder.getInterfaceDescriptor();
      Object stub;
      // A plain messenger leaves the secondary field null; only the compat descriptor fills it
      // instead.
      if ("android.os.IMessenger".equals(descriptor)) {
         this.primary = new Messenger(binder);
         stub = null;
      } else {
         // Any descriptor other than the two accepted ones is logged and rejected with
         // RemoteException, so no half-built instance escapes.
         if (!"com.google.android.gms.iid.IMessengerCompat".equals(descriptor)) {
            String message = String.valueOf(descriptor);
            if (message.length() != 0) {
               message = "Invalid interface descriptor: ".concat(message);
            } else {
               message = new String("Invalid interface descriptor: ");
            }

            Log.w("MessengerIpcClient", message);
            throw new RemoteException();
         }

         this.secondary = new MessengerCompatStub(binder);
         this.primary = null;
         return;
      }

      this.secondary = stub;
   }

   /**
    * Opens or creates the named file in the app's files directory and blocks in lock() until an
    * exclusive lock is held, which serializes callers across processes. Returns null on failure,
    * so callers must check it and later call release.
    */
   public static CrossProcessLock acquire(Context context, String fileName) {
      FileChannel channel = null;
      FileLock lock = null;
      try {
         File file = new File(context.getFilesDir(), fileName);
         channel = (new RandomAccessFile(file, "rw")).getChannel();
         lock = channel.lock();
         return new CrossProcessLock(channel, lock);
      } catch (IOException | Error | OverlappingFileLockException error) {
         Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", error);
      }

      // Reached only after a caught failure; it undoes whatever part of the channel and lock was
      // obtained before returning null.
      if (lock != null) {
         try {
            lock.release();
         } catch (IOException ignored) {
         }
      }

      if (channel != null) {
         try {
            channel.close();
         } catch (IOException ignored) {
         }
      }

      return null;
   }

   /**
    * Only valid on an instance built from a session and key; stores the message under that key and
    * returns the same session.
    */
   @Override
   public ClientSession send(Message message) {
      ((ClientSession)this.primary).set((String)this.secondary, message);
      return (ClientSession)this.primary;
   }

   /**
    * The lock is released before its channel is closed; an IOException from release skips the
    * close and is only logged.
    */
   public void release() {
      try {
         ((FileLock) this.secondary).release();
         ((FileChannel) this.primary).close();
      } catch (IOException error) {
         Log.e("CrossProcessLock", "encountered error while releasing, ignoring", error);
      }

   }

   /**
    * Messages that are not DataMessage pass through unchanged. A DataMessage named "5" goes to
    * whichever handler registered id 5, else to the default handler.
    */
   public Message dispatchMessage(ClientSession session, Message message) {
      Preconditions.check(session);
      if (message instanceof DataMessage) {
         DataMessage dataMessage = (DataMessage)message;
         ArrayList arguments = dataMessage.arguments;
         String name = dataMessage.name;
         MessageHandler handler;
         if (((Map)this.primary).containsKey(name)) {
            handler = (MessageHandler)((Map)this.primary).get(name);
         } else {
            handler = (DefaultHandler)this.secondary;
         }

         message = handler.handle(name, session, arguments);
      }

      return message;
   }

   /**
    * Keys are decimal strings of each registration id, so a later handler with the same id
    * replaces the earlier one.
    */
   public void register(MessageHandler handler) {
      for (HandlerRegistration registration : (List<HandlerRegistration>) handler.registrations) {
         String key = Integer.valueOf(registration.id).toString();
         ((Map)this.primary).put(key, handler);
      }

   }

    public CrossProcessLock(AppMeasurementDynamiteService appMeasurementDynamiteService, ServiceBinder serviceBinder) {
        this.secondary = appMeasurementDynamiteService;
        this.primary = serviceBinder;
    }

    public CrossProcessLock(FileChannel fileChannel, FileLock fileLock) {
        this.primary = fileChannel;
        this.secondary = fileLock;
    }

    public CrossProcessLock(ClientSession clientSession, String key) {
        this.primary = clientSession;
        this.secondary = key;
    }

    public CrossProcessLock(com.google.android.gms.ads.a_2 aVar, Bundle bundle) {
        this.primary = aVar;
        this.secondary = bundle;
    }

    /**
     * Picks a role by number: 6 gives two counters, 3 builds the dispatch table, and any other
     * value gives a concurrent map with a counter starting at zero.
     */
    public CrossProcessLock(int n) {
        switch (n) {
            default: {
                this.primary = new ConcurrentHashMap();
                this.secondary = new AtomicInteger(0);
                break;
            }
            case 6: {
                this.secondary = new AtomicInteger();
                this.primary = new AtomicInteger();
                break;
            }
            case 3: {
                // The map must exist before register is called, because register writes into it;
                // registration order decides which handler wins a shared id.
                this.primary = new HashMap();
                this.secondary = new DefaultHandler();
                this.register(new HandlerT());
                this.register(new HandlerV());
                this.register(new HandlerW());
                this.register(new HandlerY());
                this.register(new HandlerA());
                this.register(new HandlerB());
                this.register(new HandlerD());
            }
        }
    }
}
