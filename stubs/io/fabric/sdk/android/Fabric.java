// Stands in for Fabric: with() only holds the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private final Kit[] kits;

    private Fabric(Kit[] kits) { this.kits = kits; }

    public static Fabric with(Context context, Kit... kits) { return new Fabric(kits); }
}
