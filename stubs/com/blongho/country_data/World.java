package com.blongho.country_data;

import android.content.Context;

import com.gov.in.R;

/**
 * Stand-in for the world country data library (not served here). Its flag art isn't here
 * either, so every country gets the app's one placeholder flag.
 */
public final class World {
    private World() {
    }

    /**
     * The library loads its country data here; the stand-in has none to load.
     */
    public static void init(Context context) {
    }

    /**
     * The flag drawable of a country, by ISO 3166 alpha-2 code (null for an unknown country).
     * Never 0.
     */
    public static int getFlagOf(String isoAlpha2) {
        return R.drawable.globe;
    }
}
