/*
 * Stand-in for Fabric (io.fabric.sdk.android), the kit loader of Twitter, Crashlytics and MoPub:
 * it records the kits it is given.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class Fabric {

    static final Set<String> sKits = new LinkedHashSet<>();

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            sKits.add(kit.getClass().getName());
        }
        Log.d("FabricStandIn", "kits " + sKits);
    }
}
