// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK): a banner's width and
// height in dp; FULL_WIDTH takes the width of the parent.
package com.google.android.gms.ads;

public class AdSize {
    public static final int FULL_WIDTH = -1;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
