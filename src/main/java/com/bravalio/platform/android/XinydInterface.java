package com.bravalio.platform.android;

/**
 * The SDK's callbacks; Constant holds one listener of each.
 */
public interface XinydInterface {
    interface onCloseMafiaForumActivityListener {
    }

    interface onCloseHelperActivityListener {
    }

    interface onXinydLoginListener {
    }
}
