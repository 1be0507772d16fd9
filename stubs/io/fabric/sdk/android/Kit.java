// Stand-in for Fabric's Kit (crash reporting is not served here): a component given to Fabric.with.
package io.fabric.sdk.android;

/**
 * This stub declares no abstract methods, unlike Fabric's Kit, so subclasses here need no
 * getIdentifier or getVersion.
 */
public abstract class Kit {
}
