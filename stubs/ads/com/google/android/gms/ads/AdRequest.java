package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest, which the registry does not serve. Ad services are
 * not rebuilt: a request built here carries nothing and loads no ad. Only the members that the
 * app calls are here.
 */
public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
