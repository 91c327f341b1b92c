/*
 * Runs a configurable set of network self-tests on a pool thread and reports to a dialog through
 * messages handled on the main thread. The keys of the JSON config pick which SelfTest constants
 * run, and each key maps to an array of entries tested in turn. onClick bumps a run counter, marks
 * the run live and submits run(). run() posts what=1 before each test type, what=2 with that
 * type's text report after it, and what=3 with the overall pass flag at the end. handleMessage
 * updates the page, logs reports while live, and finishes only the run whose counter still
 * matches. onBreak and onClose cancel the task and drop any pending summary.
 */
package com.dh.platform.channel.tools.network;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.widget.Toast;

import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.platform.channel.tools.network.ui.SelfTestDialog;
import com.dh.platform.channel.tools.network.ui.SelfTestHandler;
import com.dh.platform.channel.tools.network.ui.SelfTestInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binding the Handler to the main looper lets handleMessage touch the dialog while run() works on
 * a pool thread.
 */
public class SelfTester extends Handler implements SelfTestHandler, Runnable {

	private final JSONObject mConf;
	private final List<SelfTest> mTest;
	private final ExecutorService mWork;

	private volatile Toast mTips;
	private volatile Future<?> mTask;
	private volatile SelfTestInterface mPage;

	private volatile boolean mLive;
	/**
	 * Counts started runs; each worker and its final summary carry this value, so results from an
	 * older run can be recognised and ignored.
	 */
	private volatile int mRun;
	/**
	 * Time of the last close press that showed the alert toast, used for the two-second
	 * double-close window.
	 */
	private volatile long mTime;

	public SelfTester(JSONObject config) {
		super(Looper.getMainLooper());
		mConf = config;
		mTest = new ArrayList<SelfTest>();
		mWork = Executors.newCachedThreadPool();

		// Tests run in the config's key iteration order; a key that names no SelfTest constant is
		// skipped.
		Iterator<String> scan = config.keys();
		SelfTest[] list = SelfTest.values();
		while (scan.hasNext()) {
			String name = scan.next();
			for (SelfTest test : list) {
				if (test.name().equals(name)) {
					mTest.add(test);
				}
			}
		}
	}

	public SelfTester(Activity activity, JSONObject config) {
		this(config);
		new SelfTestDialog().show(activity, this);
	}

	@Override
	public void run() {
		boolean done = true;
		StringBuilder msg = new StringBuilder();
		// A worker of a stopped run ends at its next test type once a new run started.
		int run = mRun;

		int totp = mTest.size();
		for (int i = 0; i < totp && mLive && run == mRun; i++) {
			SelfTest test = mTest.get(i);
			if (Thread.currentThread().isInterrupted()) {
				break;
			}

			int next = i + 1;
			String name = test.name();
			// arg1 is the 1-based position and arg2 the total, so the second of three types sends
			// arg1=2, arg2=3.
			obtainMessage(1, next, totp, name).sendToTarget();
			try {
				long tag = System.currentTimeMillis();
				msg.setLength(0);
				JSONArray list = mConf.getJSONArray(name);
				int size = list.length();
				for (int n = 0; n < size; n++) {
					JSONObject item = new JSONObject();
					long stamp = System.currentTimeMillis();
					boolean ret = false;
					Throwable err = null;
					JSONObject conf = list.optJSONObject(n);
					try {
						// plain entries are treated as a host name
						if (conf == null) {
							conf = new JSONObject();
							conf.put("host", list.get(n));
						}
						ret = test.test(conf, item);
					} catch (Throwable e) {
						err = e;
						// A JSONException counts as a pass; any other throwable marks the entry as
						// failed.
						ret = (e instanceof JSONException);
					}

					if (msg.length() > 0)
						msg.append("\r\n\r\n");
					msg.append("基础信息\r\n");
					msg.append("类型：").append(name).append(" ")
							.append(list.get(n)).append("\r\n");
					msg.append("状态：").append(ret ? "正常" : "异常").append("\r\n");
					msg.append("耗时：")
							.append(System.currentTimeMillis() - stamp)
							.append("ms\r\n");
					if (item.has("code"))
						msg.append("响应码：").append(item.opt("code"))
								.append("\r\n");
					msg.append("\r\n详细信息");
					if (err != null) {
						msg.append("\r\n").append(err);
					}
					if (item.has("result"))
						msg.append("\r\n").append(item.opt("result"));
					// done stays true only if every entry of every type passed.
					done &= ret;
				}
				long zone = System.currentTimeMillis();
				// If a type finished in under 600 ms, a full extra 600 ms is slept, so a 200 ms
				// type takes about 800 ms; an interrupt from cancel is caught here and the loop
				// condition then ends the run.
				if ((zone - tag) < 600) {
					try {
						Thread.sleep(600);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
				// A key whose value is not an array throws JSONException from getJSONArray, which
				// does not clear done.
				done &= (e instanceof JSONException);
			}

			Pair<String, String> args = new Pair<String, String>(name,
					msg.toString());
			obtainMessage(2, next, totp, args).sendToTarget();
		}

		// The run number goes in arg1 so handleMessage can compare it with mRun.
		obtainMessage(3, run, 0, done).sendToTarget();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			mPage.setMessage(String.format(
					getString("dh_network_self_test_tips"), msg.arg1, msg.arg2,
					msg.obj));
			break;

		case 2:
			// Reports that arrive after a stop are not logged.
			if (mLive) {
				@SuppressWarnings("unchecked")
				Pair<String, String> args = (Pair<String, String>) msg.obj;
				DHLogger.e("000000::SDK_CLIENT_NETWORK_" + args.first, "401",
						DHLogJson.Json().log(args.second).toJson());
			}
			break;

		case 3:
			// Only the run that is still live may post its summary, so a late result, or one of a
			// stopped run, cannot overwrite the message set by onBreak or end a new run.
			if (mLive && msg.arg1 == mRun) {
				mLive = false;
				mPage.state(false);
				mPage.setButton(getString("dh_network_self_test_button_again"));
				Boolean done = (Boolean) msg.obj;
				if (done != null) {
					mPage.setMessage(getString(done ? "dh_network_self_test_summary_ok"
							: "dh_network_self_test_summary_no"));
				}
			}
			break;
		}
	}

	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String def) {
		Context ctx = DHFramework.getInstance().getContext();
		String pkg = ctx.getPackageName();
		Resources res = ctx.getResources();

		// Tries the lookup up to three times and falls back to def when the identifier stays 0.
		for (int i = 0, vid = 0; vid == 0 && i < 3; i++) {
			vid = res.getIdentifier(key, "string", pkg);
			if (vid == 0)
				continue;
			return res.getString(vid);
		}
		return def;
	}

	@Override
	public void onStart(SelfTestInterface dialog) {
		mPage = dialog;

		mPage.setTitle(getString("dh_network_self_test_title"));
		mPage.setBreak(getString("dh_network_self_test_button_kill"));
		mPage.setButton(getString("dh_network_self_test_button_start"));

		if (!mTest.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (SelfTest v : mTest) {
				if (sb.length() > 0)
					sb.append('/');
				sb.append(v.name());
			}
			String snip = String.format(
					getString("dh_network_self_test_message"), sb);

			mPage.setMessage(snip);
		} else {
			// With no matching tests the page is put in its null state and shows the
			// missing-config text.
			mPage.state(null);
			mPage.setMessage(getString("dh_network_self_test_missing"));
		}
	}

	@Override
	public void onClick(SelfTestInterface dialog) {
		mPage = dialog;
		// Incrementing before submitting makes an older worker still in its loop stop at its next
		// type check, and its summary fail the mRun match.
		mRun++;
		mLive = true;
		mPage.state(true);
		dialog.setButton(getString("dh_network_self_test_button_wait"));
		mTask = mWork.submit(this);
	}

	@Override
	public void onBreak(SelfTestInterface dialog) {
		mPage = dialog;
		mLive = false;
		mPage.state(false);
		// Drops a queued summary; one posted later is ignored because mLive is now false.
		removeMessages(3);
		if (mTask != null) {
			try {
				mTask.cancel(true);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		mPage.setButton(getString("dh_network_self_test_button_again"));
		mPage.setMessage(getString("dh_network_self_test_summary_kill"));
	}

	@Override
	public void onClose(SelfTestInterface dialog) {
		mPage = dialog;
		if (mLive) {
			// a second close within two seconds stops the running test
			long time = System.currentTimeMillis();
			// The first close while live only shows the alert and returns; a second within 2000 ms
			// stops the run and closes. mTime starts at 0, so the first press always shows the
			// alert.
			if ((time - mTime) >= 2000) {
				try {
					mTime = time;
					Toast toast = mTips;
					String text = getString("dh_network_self_test_alert");
					if (toast != null) {
						toast.setText(text);
					} else {
						toast = mTips = Toast.makeText(dialog.getContext(),
								text, Toast.LENGTH_SHORT);
					}
					toast.show();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				return;
			} else {
				mLive = false;
				removeMessages(3);
				if (mTask != null) {
					try {
						mTask.cancel(true);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}
		try {
			mPage.close();
			// After shutdown the pool accepts no new tasks, so submit in onClick would throw
			// RejectedExecutionException.
			mWork.shutdown();
			if (mTips != null) {
				mTips.cancel();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void start(Activity activity) {
		// The config comes from the cached "networkCheck" value.
		start(activity, CacheManager.getString("networkCheck"));
	}

	public static void start(Activity activity, String config) {
		try {
			// A null or empty config gives an empty object, so the dialog opens with the
			// missing-config text; a parse failure is printed and no dialog is shown.
			if (config != null && !config.isEmpty()) {
				new SelfTester(activity, new JSONObject(config));
			} else {
				new SelfTester(activity, new JSONObject());
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}

}
