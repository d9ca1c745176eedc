// Stand-in for Google's AdMob SDK, which can't be had here: no ads are fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Nothing to set up for the stand-in; the app id is accepted as given. */
    public static void initialize(Context context, String applicationId) {
    }
}
