/*
 * Shared singleton that writes one business event to the client log, as type "401".
 */
package com.dh.log;

import android.content.Context;

import com.dh.log.base.util.DHLogJson;

/**
 * Business events (such as "Event_Pay") written through the client event log.
 */
public final class DHLogAgent {
    private static final DHLogAgent INSTANCE = new DHLogAgent();

    private DHLogAgent() {
    }

    public static DHLogAgent getInstance() {
        return INSTANCE;
    }

    public void onEvent(Context context, String eventId, String label, String params, String userId, String areaId, String roleId) {
        // The event id gets the code prefix 000000; the label goes into "log", the user id into
        // "base" as account_id, and params, area and role into "data". Null values become empty
        // strings.
        DHLogger.d("000000::" + eventId, "401", DHLogJson.Json().log(label)
                .data("params", params).base("account_id", userId)
                .data("area_id", areaId).data("role_id", roleId).toJson());
    }
}
