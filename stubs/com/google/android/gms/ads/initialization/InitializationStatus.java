// Stand-in for the Google Mobile Ads SDK's InitializationStatus: carries only whether
// initialization finished, which in this stand-in is always true.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
    private final boolean complete;

    public InitializationStatus(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }

    @Override
    public String toString() {
        return "InitializationStatus{complete=" + complete + "}";
    }
}
