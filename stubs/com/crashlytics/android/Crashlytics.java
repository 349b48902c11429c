// Stand-in for the Crashlytics kit, which no registry serves: Fabric.with only logs it.
package com.crashlytics.android;

public class Crashlytics {
}
