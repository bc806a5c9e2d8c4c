// Stand-in for the Mobile Ads banner size: only the size the screens ask for.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize e = new AdSize();
}
