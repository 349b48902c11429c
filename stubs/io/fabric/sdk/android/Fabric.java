// Stand-in for Fabric, which no registry serves: it only logs which kits were started.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.d("Fabric", "kit started: " + kit.getClass().getSimpleName());
        }
    }
}
