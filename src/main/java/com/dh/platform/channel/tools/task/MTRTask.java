package com.dh.platform.channel.tools.task;

import android.app.Activity;

import com.dh.traceping.tools.task.TaskPriority;

/** A traceroute to a host, queued by priority. Declared only: its body comes with the diagnostics work, and till then queuing it fails. */
public class MTRTask {
    private TaskPriority priority = TaskPriority.DEFAULT;

    public MTRTask(Activity activity, String appid, String areaid, String uid, String host, int seconds) {
    }

    public MTRTask setPriority(TaskPriority priority) {
        this.priority = priority;
        return this;
    }

    public void enqueue() {
        throw new UnsupportedOperationException("traceroute is not in this build (" + priority + ")");
    }
}
