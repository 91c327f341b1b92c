/*
 * Renders the VIP home page from the user's experience and the config's "experience" bands, each
 * of which has a label, min and max. A first pass finds the highest label, and a second pass walks
 * the bands in order. Reaching the top label marks the user as top level. Otherwise the band
 * containing the experience sets the points needed and the progress fraction. The results fill the
 * account and level text, the summary line, the progress bar and the "experience/max" proportion
 * text. The explain view opens the "my" link.
 */
package com.dalvadex.widget.vip;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipHomeFragment extends VipDataFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // These defaults remain if no band matches or the config has no "experience" array.
        boolean isSVIP = false;
        long needed = 0;
        double progress = 0;
        // Missing user fields read as 0 through optInt and optLong.
        int svipLevel = getUser().optInt("svipLevel");
        long experience = getUser().optLong("experience");

        long min = 0;
        long max = 0;

        JSONArray ja = mConfig.optJSONArray("experience");
        if (ja != null) {
            //遍历列表取最大等级
            int maxLevel = 0;
            // maxLevel starts at 0, so when every label is 0 or negative, the first entry read
            // counts as the top level.
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = ja.optJSONObject(i);
                if (obj != null) {
                    int curLevel = obj.optInt("label");
                    if (curLevel > maxLevel) {
                        maxLevel = curLevel;
                    }
                }
            }

            Log.d("maxlevel:" + maxLevel);
            // Walks the bands in array order, so an entry with the top label ends the search even
            // when a later band would contain the experience. Example: [{label 3}, {label 1, min
            // 0, max 99}] marks the user as top level at once.
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = ja.optJSONObject(i);
                if (obj != null) {
                    int label = obj.optInt("label");
                    if (label == maxLevel) {
                        isSVIP = true;
                        progress = 1;
                        break;
                    }

                    min = obj.optLong("min");
                    max = obj.optLong("max");
                    if (min <= experience && experience <= max) {
                        // With min 100, max 199 and experience 150: needed is 50 and progress is
                        // 50/99, about 0.505, so the bar shows 50. If min equals max, progress is
                        // NaN and the bar shows 0.
                        needed = max - experience + 1;
                        double value = experience - min;
                        progress = value / (max - min);
                        break;

                    }
                }
            }


        }


        // If no band matched, needed and progress stay 0. max keeps the last band read and is shown in
        // the proportion text.
        View v = inflater.inflate(DHResourceUtils.getLayout("dalvadex_vip_fragment_home", inflater.getContext()), null, false);
        ((TextView) v.findViewById(DHResourceUtils.getId("dalvadex_vip_home_content", v.getContext()))).setText(
                new SpannableStringBuilder()
                        .append("示例ID：")
                        .append(getUser().optString("accountId"), new ForegroundColorSpan(0xFFE6B877), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        .append("\nSVIP等级：")
                        .append("V" + svipLevel, new ForegroundColorSpan(0xFFE6B877), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE));


        // "Next level" is shown as svipLevel + 1 with no upper bound check.
        if (isSVIP) {
            ((TextView) v.findViewById(DHResourceUtils.getId("dalvadex_vip_home_summary", v.getContext()))).setText("当前已达最高等级");
        } else {

            ((TextView) v.findViewById(DHResourceUtils.getId("dalvadex_vip_home_summary", v.getContext()))).setText(new SpannableStringBuilder()
                    .append("还需要")
                    .append(String.valueOf(needed), new ForegroundColorSpan(0xFFE6B877), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    .append("点成长值升级")
                    .append("V" + (svipLevel + 1), new ForegroundColorSpan(0xFFE6B877), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            );
        }


        ((ProgressBar) v.findViewById(DHResourceUtils.getId("dalvadex_vip_home_progress", v.getContext()))).setProgress((int) (progress * 100));

        // At the top level the proportion view is hidden. Otherwise it shows, for example,
        // "150/199" for experience 150 in a band with max 199.
        if (isSVIP) {
            v.findViewById(DHResourceUtils.getId("dalvadex_vip_home_proportion", v.getContext())).setVisibility(View.GONE);

        } else {
            ((TextView) v.findViewById(DHResourceUtils.getId("dalvadex_vip_home_proportion", v.getContext()))).setText(new SpannableStringBuilder(""
                    + experience + "/" + max));
        }
        // getLink runs at click time, so it uses the config held then.
        v.findViewById(DHResourceUtils.getId("dalvadex_vip_home_explain", v.getContext())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new VipURL(getLink("my")).onClick(v);
            }
        });
        return v;
    }
}
