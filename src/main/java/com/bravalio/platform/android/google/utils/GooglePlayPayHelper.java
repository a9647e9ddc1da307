package com.bravalio.platform.android.google.utils;

/**
 * A Google Play purchase in progress; Constant keeps the list of them.
 */
public class GooglePlayPayHelper {
}
