package com.allavel.weather.tools;

public interface Constants {
    /**
     * Path of the start page inside the bundled assets, used as a file URI path.
     */
    String URL_INDEX_HTML = "/android_asset/index.html";

    /**
     * Width in CSS pixels that the start page is laid out for.
     */
    int PAGE_WIDTH = 1280;
}
