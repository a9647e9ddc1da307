package com.lanbenia.swordsman;

import android.app.Activity;

/**
 * Stand-in for the game screen: the game engine's player is not part of this project. DownloadActivity opens it once
 * the script DLL is checked, and DLL_VERSION tells it which script version to load.
 */
public class MainActivity extends Activity
{
	public static int DLL_VERSION;
}
