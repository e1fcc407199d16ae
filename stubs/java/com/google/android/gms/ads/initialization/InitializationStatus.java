// Stand-in for Google Mobile Ads (InitializationStatus): handed to the listener when initialisation completes.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
