/*
 * Looks up push channel singletons by a package naming convention and rebroadcasts received push
 * messages to the app's own receivers, with the message fields carried as string extras.
 */
package com.dh.push.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dh.framework.utils.DHHookUtils;
import com.dh.push.DHPush2Base;
import com.dh.push.model.PushMessage;

public class PushHelper {
    public static DHPush2Base getChannel(String channel) {
        // For channel "foo" the class looked up is com.dh.push.channel.foo.DHPush2foo; any result
        // that is not a DHPush2Base, null included, gives null.
        Object classSingleton = DHHookUtils.getClassSingleton("com.dh.push.channel." + channel + ".DHPush2" + channel);
        if (classSingleton instanceof DHPush2Base) {
            return (DHPush2Base) classSingleton;
        }
        return null;
    }

    public static void sendMessageBroadcast(Context context, PushMessage pushMessage){
        Intent intent=new Intent();
        intent.setAction(pushMessage.getAction());
        // The package name is added as a category, so only receivers whose filter lists both the
        // message's action and this category get the broadcast.
        intent.addCategory(context.getPackageName());
        Bundle bundle=new Bundle();
        bundle.putString("messageid",pushMessage.getMessageId());
        bundle.putString("title",pushMessage.getTitle());
        bundle.putString("content",pushMessage.getContent());
        bundle.putString("description",pushMessage.getDescription());
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }
}
