package com.game.platform;

import android.content.Intent;
import android.os.Bundle;

import com.cocos.lib.CocosActivity;
import com.dh.DALVADEXHelper;
import com.dh.framework.manager.DHActivityManager;

/**
 * The game's launcher activity: starts the bridge, and hands the SDK the results and permission
 * answers that come back to the game's window, and its return to the front.
 */
public class AppActivity extends CocosActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Platform.initPlatform(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DHActivityManager.onActivityResult(this, requestCode, resultCode, data);
        DALVADEXHelper.getInstance().getShare().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DALVADEXHelper.getInstance().getPush().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DALVADEXHelper.getInstance().getPush().onResume(this);
    }
}
