/*
 * Stand-in for the Cocos engine's game activity (the engine is a host and is not rebuilt): a
 * plain Activity.
 */
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
}
