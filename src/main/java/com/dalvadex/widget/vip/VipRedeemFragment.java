/*
 * Builds the points page: the current points, an optional notice about points expiring tomorrow,
 * an HTML explanation from text "VA01", and the entries listed in config "switch"."functions".
 * Each known function name is mapped to a view id and a "type" parameter. The matching view is
 * made visible and opens the "points" link with that parameter. When both treasure and lottery are
 * configured, the lottery entry is hidden after the loop.
 */
package com.dalvadex.widget.vip;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipRedeemFragment extends VipDataFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(DHResourceUtils.getLayout("dalvadex_vip_fragment_redeem", inflater.getContext()), null, false);

        // getContent also sets the line spacing on this view. LinkMovementMethod lets clickable
        // spans in the text respond to taps.
        TextView textView = v.findViewById(DHResourceUtils.getId("dalvadex_vip_redeem_content", v.getContext()));
        textView.setText(getContent(textView));
        ((TextView) v.findViewById(DHResourceUtils.getId("dalvadex_vip_redeem_content", v.getContext()))).setMovementMethod(LinkMovementMethod.getInstance());

        ((TextView) v.findViewById(DHResourceUtils.getId("dalvadex_vip_redeem_explain", v.getContext()))).setText(getExplain());
        ((TextView) v.findViewById(DHResourceUtils.getId("dalvadex_vip_redeem_explain", v.getContext()))).setMovementMethod(ScrollingMovementMethod.getInstance());

        //根据后台配置的功能项显示对应入口
        JSONArray ja = null;
        // A missing "switch" object or "functions" array leaves every entry in its layout-defined
        // visibility.
        JSONObject obj = mConfig.optJSONObject("switch");
        if (obj != null) {
            ja = obj.optJSONArray("functions");
        }


        boolean haslotteryDraw = false;
        boolean hasTreasure = false;
        if (ja != null) {
            for (int i = 0, len = ja.length(); i < len; i++) {
                // A new map each iteration, so each click listener keeps its own "type" value.
                HashMap<String, String> params = new HashMap<>();
                String target = ja.optString(i);
                // Example: "lotteryDraw" shows view "dalvadex_vip_redeem_lottery", which opens
                // jumpUrl + "points?type=2". Names not listed here reach default and are skipped.
                switch (target) {
                    case "redeem":
                        target = "store";
                        params.put("type", "1");
                        break;
                    case "lotteryDraw":
                        target = "lottery";
                        params.put("type", "2");
                        haslotteryDraw = true;
                        break;
                    case "treasure":
                        target = "treasure";
                        params.put("type", "3");
                        hasTreasure = true;
                        break;
                    default:
                        continue;
                }
                // The view id is "dalvadex_vip_redeem_" plus the mapped name. A missing view is
                // skipped.
                View entry = v.findViewById(DHResourceUtils.getId("dalvadex_vip_redeem_" + target, v.getContext()));
                if (entry != null) {
                    entry.setVisibility(View.VISIBLE);
                    entry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getLink runs at click time, with the params captured for this entry.
                            String targetUrl = getLink("points", params);
                            Log.d("click url:" + targetUrl);
                            new VipURL(targetUrl).onClick(v);
                        }
                    });
                }
            }
            //同时配置了“宝藏积分”和“抽奖”时，隐藏“抽奖”入口
            if (hasTreasure && haslotteryDraw) {
                View lottery = v.findViewById(DHResourceUtils.getId("dalvadex_vip_redeem_lottery", v.getContext()));
                if (lottery != null) {
                    lottery.setVisibility(View.GONE);
                }
            }
        }

        return v;
    }

    protected CharSequence getExplain() {
        // A missing "VA01" text gives "", which renders as empty.
        return Html.fromHtml(getText("VA01"));
    }

    protected CharSequence getContent(TextView textView) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("当前积分：");
        // The points are read as a string, so they are shown exactly as the config holds them,
        // with "0" when the field is missing.
        String integral = getUser().optString("integral", "0");
        ssb.append(integral, new ForegroundColorSpan(0xFFE6B877), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String expireTomorrowIntegral = getUser().optString("expireTomorrowIntegral", "0");
        // Only the exact string "0" hides the notice, so a value such as "0.0" still shows it.
        if (!"0".equals(expireTomorrowIntegral)) {
            int start = ssb.length();
            ssb.append("\n您有 ");
            int end = ssb.length();
            // Each of the three notice pieces gets a 12 dip size, and the amount also gets the
            // gold color.
            ssb.setSpan(new AbsoluteSizeSpan(12, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = ssb.length();
            ssb.append(expireTomorrowIntegral);
            end = ssb.length();
            ssb.setSpan(new AbsoluteSizeSpan(12, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(0xFFE6B877), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = ssb.length();
            ssb.append(" 积分将于明日过期，请尽快使用！");
            end = ssb.length();
            ssb.setSpan(new AbsoluteSizeSpan(12, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            Log.d("过期积分：" + expireTomorrowIntegral);
        }
        // A 1.5x line spacing multiplier is applied to the view passed in, as a side effect of
        // building the text.
        textView.setLineSpacing(0, 1.5f);
        return ssb;
    }
}
