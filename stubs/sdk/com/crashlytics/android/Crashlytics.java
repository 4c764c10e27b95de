// Stand-in for the Crashlytics SDK (not served): a Fabric kit that does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Reports no crashes, unlike the real kit.
 */
public class Crashlytics extends Kit {
}
