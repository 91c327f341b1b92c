/*
 * Static helpers for the share layer. They resolve channel singletons by package naming
 * convention, drop a channel name from a list when its app is missing, and show a store-rating
 * dialog. rate fills any missing dialog text from string resources before showRateDialog builds
 * the dialog. The dialog's positive button opens the app's store page, with a caller-supplied URI
 * as fallback.
 */
package com.dh.share.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Window;

import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHHookUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.share.ShareChannel;

import java.util.HashMap;

public class ShareHelper {
    public static ShareChannel findChannel(String channel) {
        String className = "DHShare2" + channel;
        // For "ushare" this asks DHHookUtils for com.dh.share.channel.ushare.DHShare2ushare; any
        // result that is not a ShareChannel, null included, gives null.
        Object classSingleton = DHHookUtils.getClassSingleton("com.dh.share.channel." + channel + "." + className);
        if (classSingleton instanceof ShareChannel) {
            return (ShareChannel) classSingleton;
        }
        return null;
    }

    public static ShareChannel findChannelWithFallback(String channel, String className) {
        String classpath = "com.dh.share.channel." + channel + "." + className;
        Log.d(classpath);
        Object classSingleton = DHHookUtils.getClassSingleton(classpath);
        // The share package is tried first; only when it yields no ShareChannel is the same class
        // name looked up under com.dh.platform.channel.
        if (!(classSingleton instanceof ShareChannel)) {
            classSingleton = DHHookUtils.getClassSingleton("com.dh.platform.channel." + channel + "." + className);
        }
        if (classSingleton instanceof ShareChannel) {
            return (ShareChannel) classSingleton;
        }
        return null;
    }

    public static String[] removeChannelIfUninstalled(Activity activity, String[] channels, String packageName, String channel) {
        if (channels == null || channels.length <= 0) {
            return channels;
        }
        boolean found = false;
        for (String name : channels) {
            // The installed check runs only for entries equal to channel, and the loop stops at
            // the first one whose package is missing.
            if (name.equals(channel) && !DHAndroidUtils.isInstalled(activity, packageName)) {
                found = true;
                break;
            }
        }
        // When channel is absent or its app is installed, the same array object is returned
        // unchanged.
        if (!found) {
            return channels;
        }
        // E.g. ["qq","sina"] with channel "qq" and its package not installed gives ["sina"], with
        // the remaining names kept in order.
        String[] shares = new String[(channels.length - 1)];
        int count = 0;
        for (String share : channels) {
            if (!share.equals(channel)) {
                shares[count] = share;
                count++;
            }
        }
        return shares;
    }

    public static void rate(Activity activity, HashMap<String, String> hashMap) {
        String title = "";
        String positiveTxt = "";
        String negativeTxt = "";
        String msg = "";
        String failUri = "";
        // A null map leaves every value as the empty string, so all the defaults below apply.
        if (hashMap != null) {
            title = hashMap.get("title");
            positiveTxt = hashMap.get("positiveTxt");
            negativeTxt = hashMap.get("negativeTxt");
            msg = hashMap.get("msg");
            failUri = hashMap.get("failUri");
        }
        if (DHTextUtils.isEmpty(title)) {
            String appname = "";
            try {
                PackageManager packageManager = activity.getPackageManager();
                // The app's visible label fills the dh_rate_title format; if the package lookup
                // fails, the label stays empty but the title is still formatted.
                appname = packageManager.getPackageInfo(activity.getPackageName(), 0).applicationInfo.loadLabel(packageManager).toString().trim();
            } catch (PackageManager.NameNotFoundException e) {
                new DHException(e).log();
            }
            title = String.format(DHResourceUtils.getString("dh_rate_title", activity), appname);
        }
        if (DHTextUtils.isEmpty(positiveTxt)) {
            positiveTxt = DHResourceUtils.getString("dh_rate_positive", activity);
        }
        if (DHTextUtils.isEmpty(negativeTxt)) {
            negativeTxt = DHResourceUtils.getString("dh_rate_negative", activity);
        }
        // An empty msg or failUri is normalised to "", which showRateDialog treats as absent.
        if (DHTextUtils.isEmpty(msg)) {
            msg = "";
        }
        if (DHTextUtils.isEmpty(failUri)) {
            failUri = "";
        }
        showRateDialog(activity, title, positiveTxt, negativeTxt, msg, failUri);
    }

    private static void showRateDialog(final Activity activity, String title, String positiveTxt, String negativeTxt, String msg, final String failUri) {
        // Uses the platform Holo light dialog theme without an action bar; the window background
        // is made transparent below.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        builder.setTitle(title);
        if (!DHTextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }
        builder.setPositiveButton(positiveTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    // Targets the market details page for this app's own package name.
                    Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                    intent.setData(uri);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no market app: fall back to the given URI, else tell the user
                    if (!DHTextUtils.isEmpty(failUri)) {
                        intent.setData(Uri.parse(failUri));
                        try {
                            activity.startActivity(intent);
                            return;
                        } catch (ActivityNotFoundException ignored) {
                            // nothing handles the URI either: the toast below
                        }
                    }
                    DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_rate_not_found", activity));
                }
            }
        });
        builder.setNegativeButton(negativeTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel only dismisses the dialog; nothing is reported back to the caller.
                dialogInterface.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.show();
    }
}
