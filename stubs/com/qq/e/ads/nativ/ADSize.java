// Stand-in for the GDT ad SDK's ADSize (com.qq.e): the size asked of a native express ad, which
// the stand-in never fills.
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public ADSize(int width, int height) {
    }
}
