package com.game.platform;

import android.app.Application;

import com.dh.push.channel.alipush.DHPush2alipush;

/** The game's application: sets up the push SDK before any activity registers with it. */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DHPush2alipush.init(this);
    }
}
