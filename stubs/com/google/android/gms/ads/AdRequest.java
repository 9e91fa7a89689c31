// Stand-in for the ad service's request: it carries nothing, as no ad server is reached (see README).
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
