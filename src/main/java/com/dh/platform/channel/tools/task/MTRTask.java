/*
 * Queues traceroute probes, one host each, on a single worker thread, and writes one log entry per
 * probe. Each task takes a sequence number when it is built. compareTo orders waiting tasks by
 * priority and then by that number, so the PriorityBlockingQueue hands the worker the earliest
 * task of the most urgent priority. run traps every failure, so a failed probe still logs a failed
 * state and the worker goes on to the next task.
 */
package com.dh.platform.channel.tools.task;

import android.app.Activity;

import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.platform.channel.tools.network.SelfTest;
import com.dh.traceping.tools.task.TaskPriority;

import org.json.JSONObject;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A traceroute to a host (the SelfTest MTR probe), run on one queue that takes DEFAULT tasks
 * before LOW ones (in order within a priority), and logged as 000000::SDK_CLIENT_NETWORK_MTR with
 * the app, area and user it was asked for.
 */
public class MTRTask implements Runnable, Comparable<MTRTask> {
    /**
     * Shared by all tasks; incrementAndGet gives each task a distinct, rising number even when
     * tasks are built on several threads.
     */
    private static final AtomicLong ORDER = new AtomicLong();
    /**
     * One core thread and one maximum thread mean probes run one at a time. A task passed to
     * execute while no thread exists may start at once; only tasks that arrive while another runs
     * wait in the queue and get sorted.
     */
    private static final ThreadPoolExecutor QUEUE = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>());

    private final String appid;
    private final String areaid;
    private final String uid;
    private final String host;
    private final int seconds;
    private final long order = ORDER.incrementAndGet();
    private TaskPriority priority = TaskPriority.DEFAULT;

    public MTRTask(Activity activity, String appid, String areaid, String uid, String host, int seconds) {
        this.appid = appid;
        this.areaid = areaid;
        this.uid = uid;
        this.host = host;
        this.seconds = seconds;
    }

    /**
     * Call this before enqueue: the queue places a task when it is inserted, and a later change
     * does not move it.
     */
    public MTRTask setPriority(TaskPriority priority) {
        this.priority = priority;
        return this;
    }

    public void enqueue() {
        QUEUE.execute(this);
    }

    @Override
    public int compareTo(MTRTask other) {
        int byPriority = priority.compareTo(other.priority);
        // Enum compareTo follows declaration order. Example: waiting tasks A (DEFAULT, 5), B (LOW,
        // 3) and C (DEFAULT, 7) run as A, C, B.
        return byPriority != 0 ? byPriority : Long.compare(order, other.order);
    }

    @Override
    public void run() {
        JSONObject report = new JSONObject();
        String state;
        try {
            state = SelfTest.MTR.test(new JSONObject().put("host", host), report) ? "正常" : "异常";
        } catch (Throwable t) {
            state = "异常";
            try {
                report.put("result", String.valueOf(t));
            } catch (Exception ignored) {
                // the key is not null
            }
        }
        // The log text carries the host, the state, the seconds value and the probe's result text;
        // the result is empty when neither the probe nor the catch set it.
        DHLogger.e("000000::SDK_CLIENT_NETWORK_MTR", "401", DHLogJson.Json()
                .log("类型：MTR " + host + "\r\n状态：" + state + "\r\n时限：" + seconds + "s\r\n详细信息\r\n" + report.optString("result"))
                .data("appid", appid).data("areaid", areaid).data("uid", uid).toJson());
    }
}
