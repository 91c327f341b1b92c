package com.dh.platform.widget.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHSPUtils;

/**
 * The launcher: asks for the privacy consent until it is given (in mainland China the notice,
 * elsewhere the alert), then starts the game's activity that the meta-data dh_gameActivity names.
 * Refusing ends the app.
 */
public class BaseSpashActivity extends Activity {
    static final String AGREED = "dh_privacy_agreed";

    public interface PermissionsListener {
        void onSuccess();

        void onFail();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The notice reads its text's key from the cache, which the SDK's init fills only later.
        CacheManager.put("user_agreed_version", DHFramework.getInstance().getConf(this).DATA.getString("user_agreed_version"));
        if ("true".equals(DHSPUtils.getInstance(this).getString(AGREED, ""))) {
            startGame();
            return;
        }
        final PermissionsListener listener = new PermissionsListener() {
            @Override
            public void onSuccess() {
                DHSPUtils.getInstance(BaseSpashActivity.this).setString(AGREED, "true");
                startGame();
            }

            @Override
            public void onFail() {
                finish();
            }
        };
        if (DHAPPUtils.isChina(this)) {
            UserAgreedDialog.show(this, new UserAgreedDialog.MessageListener() {
                @Override
                public void onBack(int code, String msg) {
                    if (code == 30) {
                        listener.onSuccess();
                    } else {
                        listener.onFail();
                    }
                }
            });
        } else {
            new UserAgreedAlert(listener).show(getFragmentManager(), "UserAgreedAlert");
        }
    }

    private void startGame() {
        String game = DHFramework.getInstance().getConf(this).DATA.getString("dh_gameActivity");
        Intent intent = new Intent().setClassName(this, String.valueOf(game));
        startActivity(intent);
        finish();
    }
}
