package me.imid.fuubo.utils;

import android.util.Patterns;

import java.util.regex.Pattern;

public class MyPatterns {

    /**
     * Web addresses, with or without a scheme.
     */
    public static final Pattern WEB_URL = Patterns.WEB_URL;
}
