package com.dalvadex.widget.vip;

import android.app.Activity;
import android.os.Bundle;

/** The VIP centre of the role. Declared only: its window comes with the VIP work, and till then showing or hiding it fails. */
public final class VipDisplay {
    private static final VipDisplay INSTANCE = new VipDisplay();

    private VipDisplay() {
    }

    public static VipDisplay get() {
        return INSTANCE;
    }

    public void show(Activity activity, Bundle role) {
        throw new UnsupportedOperationException("the VIP centre is not in this build");
    }

    public void hide(Activity activity) {
        throw new UnsupportedOperationException("the VIP centre is not in this build");
    }
}
