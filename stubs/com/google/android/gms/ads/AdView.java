// Stand-in for the ad service's banner view, which is not rebuilt here: only the calls that
// SpeedTestMaterialFragment makes, and they show no ads.
package com.google.android.gms.ads;

public class AdView {
    /**
     * Empty here; the ads library's resume() resumes an ad paused by pause().
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
