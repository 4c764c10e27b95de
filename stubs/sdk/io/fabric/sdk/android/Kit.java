// Stand-in for the Fabric SDK (not served): a kit that Fabric.with accepts.
package io.fabric.sdk.android;

/**
 * Unlike Fabric's generic Kit, this declares no abstract methods to implement.
 */
public abstract class Kit {
}
