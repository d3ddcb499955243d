/* Stand-in for the StartApp SDK (com.startapp.android.publish): it reaches no ad server and shows no real ad. */
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.view.View;

/**
 * A plain view that stands where the banner would show.
 */
public class Banner extends View {

    public Banner(Context context, BannerListener listener) {
        super(context);
    }
}
