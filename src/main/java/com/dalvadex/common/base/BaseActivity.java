package com.dalvadex.common.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the SDK's own windows. Its onCreate sets no content view, so that subclasses can still
 * request window features.
 */
public abstract class BaseActivity extends FragmentActivity {
}
