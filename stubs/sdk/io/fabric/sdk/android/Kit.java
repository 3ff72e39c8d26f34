// Stand-in for the Fabric SDK's Kit (base of Fabric kits).
package io.fabric.sdk.android;

public abstract class Kit {
}
