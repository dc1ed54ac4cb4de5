// Stand-in for Google's AppMeasurementDynamiteService (no served package holds it):
// ipc.CrossProcessLock only stores an instance, so an empty class is enough.
package com.google.android.gms.measurement.internal;

public class AppMeasurementDynamiteService {
}
