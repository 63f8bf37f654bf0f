/*
 * A plain stand-in for the Fabric kit base class, so the app runs under Robolectric.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
