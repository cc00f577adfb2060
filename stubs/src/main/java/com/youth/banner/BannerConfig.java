// Stand-in for Banner 1.4 BannerConfig (indicator gravities and autoplay interval).
package com.youth.banner;

public class BannerConfig {
    public static final int LEFT = 5, CENTER = 6, RIGHT = 7;
    public static final int TIME = 2000;
}
