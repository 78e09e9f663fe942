package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the crash reporting host: keeps the kits it was started with and runs none.
 */
public class Fabric {
    private final Object[] kits;

    private Fabric(Object[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric(kits);
    }
}
