// Stand-in for Google Mobile Ads (LoadAdError): the type of a load failure; the stand-in never fails.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
