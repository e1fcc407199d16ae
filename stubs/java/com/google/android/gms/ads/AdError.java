// Stand-in for Google Mobile Ads (AdError): the type of a show failure; the stand-in never fails.
package com.google.android.gms.ads;

public class AdError {
}
