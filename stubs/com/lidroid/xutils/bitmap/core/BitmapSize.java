// Stand-in for xUtils 2's BitmapSize: the largest size to decode; the app only passes 0 x 0 (as it comes).
package com.lidroid.xutils.bitmap.core;

public class BitmapSize {
    /**
     * Width and height are dropped; xUtils's BitmapSize keeps them for getWidth and getHeight.
     */
    public BitmapSize(int width, int height) {
    }
}
