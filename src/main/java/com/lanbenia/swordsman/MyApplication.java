package com.lanbenia.swordsman;

import android.app.Application;

/**
 * The app's Application, named in the manifest.
 */
public class MyApplication extends Application
{
}
