/*
 * Stand-in for the MoPub kit.
 */
package com.mopub.common;

import io.fabric.sdk.android.Kit;

public class MoPub extends Kit {
}
