// Stand-in for an obfuscated Google Mobile Ads type that ipc.CrossProcessLock only names as a
// constructor parameter type: an empty class.
package com.google.android.gms.ads;

public class a_2 {
}
