/*
 * Finds resource ids by name and type in the calling context's own package, so callers can reach
 * resources without compile-time R references. Every public getter goes through getResourceId, and
 * getString also resolves the id into text.
 */
package com.dalvadex.common.util;

import android.content.Context;

public final class ResourceHelper {
    private static final String ID_TYPE = "id";
    private static final String STRING_TYPE = "string";
    private static final String LAYOUT_TYPE = "layout";
    private static final String STYLE_TYPE = "style";
    private static final String DRAWABLE_TYPE = "drawable";

    public static int getIdRes(String resName, Context context) {
        return getResourceId(resName, ID_TYPE, context);
    }

    public static int getLayoutRes(String resName, Context context) {
        return getResourceId(resName, LAYOUT_TYPE, context);
    }

    private static int getStyleRes(String resName, Context context) {
        return getResourceId(resName, STYLE_TYPE, context);
    }

    public static int getDrawableRes(String resName, Context context) {
        return getResourceId(resName, DRAWABLE_TYPE, context);
    }

    public static int getStringRes(String resName, Context context) {
        return getResourceId(resName, STRING_TYPE, context);
    }

    public static String getString(String resName, Context context) {
        // A name that resolves to 0 makes Resources.getString throw NotFoundException, because 0
        // is never a valid resource id.
        return context.getResources().getString(getResourceId(resName, STRING_TYPE, context));

    }

    // Tries the lookup up to three times until a non-zero id is returned.
    private static int getResourceId(String resName, String resType, Context context) {
        int resId = 0;
        for (int cur_count = 0; (resId == 0) && (cur_count < 3); cur_count++) {
            // getIdentifier returns 0 when nothing matches, so a missing name still yields 0 after
            // the retries. For example, getIdRes("btn_ok", ctx) looks for an id named btn_ok in
            // the app's own package.
            resId = context.getResources().getIdentifier(resName,
                    resType, context.getPackageName());
        }
        return resId;
    }
}
