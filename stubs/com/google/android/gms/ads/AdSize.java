// Stand-in for Google Mobile Ads' AdSize (ad service, not rebuilt): a size that nothing fills.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static AdSize getCurrentOrientationBannerAdSizeWithWidth(Context context, int width) {
        return new AdSize();
    }
}
