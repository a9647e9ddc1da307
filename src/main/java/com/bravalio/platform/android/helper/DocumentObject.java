package com.bravalio.platform.android.helper;

/**
 * A help document; Constant holds the one to open.
 */
public class DocumentObject {
}
