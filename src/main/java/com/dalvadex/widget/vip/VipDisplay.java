/*
 * Opens the VIP centre as its own Activity, carrying the role's extras, and supplies the fragment
 * that fetches the VIP data and fills two child pages. One VipDisplay and one static Page are
 * shared across the process, and hide reaches the centre only through that Page's current host.
 * The Page posts login and role fields to the server. On a usable answer it puts the home and
 * redeem fragments into two containers; otherwise it writes a message into the layout's text view.
 */
package com.dalvadex.widget.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.platform.DHPlatform;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.server.DHUrl;

import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The VIP centre of the role: VipCenterActivity hosts DIALOG, which asks the server (URL table
 * "vipUrl") for the VIP data of the login and role and shows the level page and the points page.
 */
public final class VipDisplay {
    private static final VipDisplay INSTANCE = new VipDisplay();
    /**
     * A single shared Page, so dismiss finishes whichever Activity this one instance is attached
     * to at the time of the call.
     */
    public static final Page DIALOG = new Page();

    private VipDisplay() {
    }

    public static VipDisplay get() {
        return INSTANCE;
    }

    public void show(Activity activity, Bundle role) {
        activity.startActivity(new Intent(activity, VipCenterActivity.class).putExtras(role));
    }

    public void hide(Activity activity) {
        DIALOG.dismiss();
    }

    /** The VIP centre's content: the server's data for the role, in the level and points pages. */
    public static class Page extends Fragment {
        private Bundle role = new Bundle();

        public void setBundle(Bundle bundle) {
            // A null bundle becomes an empty one, so role.getString below never runs on null.
            role = bundle == null ? new Bundle() : bundle;
            // The arguments get their own copy, so later changes to the caller's bundle do not
            // reach them.
            setArguments(new Bundle(role));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View view = inflater.inflate(DHResourceUtils.getLayout("dalvadex_vip_display", getActivity()), container, false);
            // Precondition: a login result exists, because its accountid and token are read
            // without a check.
            DHPlatformLoginResult login = DHPlatform.getInstance().getSDKCfg().getLoginResult();
            ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
            params.put("appid", CacheManager.getString("dh_appId"));
            params.put("userid", String.valueOf(login.accountid));
            params.put("token", String.valueOf(login.token));
            // A missing role key is sent as an empty value, because getString is given a default.
            for (String key : new String[]{"roleId", "areaId", "roleName"}) {
                params.put(key, String.valueOf(role.getString(key, "")));
            }
            DHHttpUtils.post(getActivity(), DHUrl.queryUrl(getActivity(), "vipUrl", null), params, new DHHttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    JSONObject answer = DHJsonUtils.fromJson(result);
                    JSONObject config = answer == null ? null : answer.optJSONObject("data");
                    // Unparsable text shows the raw response, and parsed JSON without a data
                    // object shows its msg. A detached fragment also only shows the message,
                    // because the child transaction needs an Activity.
                    if (config == null || getActivity() == null) {
                        failed(view, answer == null ? result : answer.optString("msg"));
                        return;
                    }
                    // commitAllowingStateLoss lets the swap run even when the answer arrives after
                    // the fragment's state was saved.
                    getChildFragmentManager().beginTransaction()
                            .replace(DHResourceUtils.getId("dalvadex_vip_display_home", getActivity()), new VipHomeFragment().setParent(Page.this, config))
                            .replace(DHResourceUtils.getId("dalvadex_vip_display_redeem", getActivity()), new VipRedeemFragment().setParent(Page.this, config))
                            .commitAllowingStateLoss();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    failed(view, strMsg);
                }
            });
            return view;
        }

        /**
         * The layout must contain the message TextView; view is the one inflated in onCreateView.
         */
        private void failed(View view, String msg) {
            ((TextView) view.findViewById(DHResourceUtils.getId("dalvadex_vip_display_message", view.getContext()))).setText(msg);
        }

        /** Closes the VIP centre. */
        public void dismiss() {
            Activity host = getActivity();
            // Null while the Page is detached, in which case there is no Activity to finish.
            if (host != null) {
                host.finish();
            }
        }
    }
}
