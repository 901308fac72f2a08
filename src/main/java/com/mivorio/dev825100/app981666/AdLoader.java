/*
 * Stand-in for the ad service, which is not part of this build: it shows no ad and keeps the
 * screens' ad layout empty and hidden.
 */
package com.mivorio.dev825100.app981666;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.mivorio.dev825100.app981666.ads.AdPosition;

public final class AdLoader {
    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout) {
        loadAd(activity, adLayout, AdPosition.CONTENT);
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdPosition position) {
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
    }
}
