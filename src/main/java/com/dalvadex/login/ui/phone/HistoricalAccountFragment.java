/*
 * Shows the saved accounts in a spinner and logs in again with the chosen one by checking its
 * stored uid and token with the server. The adapter and the selection listener both read the user
 * list from UserInfoStore. The listener sets currentUser, and the login button sends that user's
 * credentials to LoginService.validateToken. A successful response goes to handleLoginResult with
 * the host's LoginListener. A failed request shows a toast and reports onLoginFail. Each row has a
 * delete button that removes that user and reloads the list. When no users are left, the screen
 * switches to phone login.
 */
package com.dalvadex.login.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.util.ResourceHelper;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.db.UserInfoStore;
import com.dalvadex.login.common.db.entities.UserInfo;
import com.dalvadex.login.common.listener.CallBackListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.sdk.DALVADEXPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class HistoricalAccountFragment extends BaseFragment implements View.OnClickListener {

    private Spinner accountSpinner;
    private SpAdapter spAdapter;
    /**
     * Account the login button uses. The spinner's selection callback sets it, and notifyThis
     * resets it to the first account after a delete.
     */
    UserInfo currentUser;
    private View view;
    CallBackListener callBackListener;
    LoginListener loginListener;

    /**
     * The argument bundle stays empty; the fragment gets all its state from UserInfoStore, not
     * from arguments.
     */
    public static HistoricalAccountFragment newInstance() {

        Bundle args = new Bundle();

        HistoricalAccountFragment fragment = new HistoricalAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both listeners are taken from the host here, before onCreateView, because bindViews
        // calls callBackListener straight away.
        callBackListener = getActivityCallback(CallBackListener.class);
        loginListener = getActivityCallback(LoginListener.class);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("onCreateView");
        // The layout and the view ids below are looked up by name at runtime through
        // ResourceHelper, not through generated R constants.
        View view = inflater.inflate(ResourceHelper.getLayoutRes("dalvadex_historical_account_fragment", mContext), container, false);
        bindViews(view);
        // Logs an event each time the history screen view is created.
        DHLogger.d("430028::SDK_CLIENT_SHOW_LOGIN_HISTORY_UI", "401", DHLogJson.Json().log("打开历史登录界面").toJson());
        return view;
    }

    private void bindViews(View contentView) {
        // With PhoneLoginActivity as host, size 1 picks the taller window, for example a landscape
        // height scale of 0.8611111 instead of 0.39814815.
        callBackListener.onChangeView(1);
        contentView.findViewById(ResourceHelper.getIdRes("dalvadex_btn_login", mContext)).setOnClickListener(this);
        contentView.findViewById(ResourceHelper.getIdRes("dalvadex_tv_btn_other", mContext)).setOnClickListener(this);
        contentView.findViewById(ResourceHelper.getIdRes("dalvadex_sp_im_btn", mContext)).setOnClickListener(this);
        accountSpinner = contentView.findViewById(ResourceHelper.getIdRes("dalvadex_sp_account", mContext));
        // The adapter loads its account list from the store when it is built.
        spAdapter = new SpAdapter(mContext, ResourceHelper.getLayoutRes("dalvadex_item_account_view", mContext));
        accountSpinner.setAdapter(spAdapter);
        // Only this listener sets currentUser from a selection, so the login button depends on it
        // being attached.
        accountSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
    }

    @Override
    public void onResume() {
        AnalysisUtils.getInstance("pg_switch", "").trackPage(mActivity);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The ids are resolved at runtime and are not compile-time constants, so an if/else chain
        // is used instead of a switch.
        if (id == ResourceHelper.getIdRes("dalvadex_btn_login", mContext)) {
            LoginService.getInstance().validateToken(DALVADEXPlatform.getInstance().getActivity(), currentUser.getUid(), currentUser.getToken(),
                    new DHHttpCallBack<String>(DALVADEXPlatform.getInstance().getActivity()) {
                        @Override
                        public void onSuccess(String s) {
                            super.onSuccess(s);
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // optInt gives 0 when resultCode is missing, so such a response
                                // skips the rewrite and passes through unchanged.
                                int resultCode = jsonObject.optInt("resultCode");
                                // for result code 11006 the datum is replaced by the stored uid
                                if (resultCode == 11006) {
                                    jsonObject.remove("datum");
                                    jsonObject.put("datum", currentUser.getUid());
                                    s = jsonObject.toString();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // With PhoneLoginActivity as host, false means this is not a cancel:
                            // no cancel callback fires and the activity finishes. The response is
                            // then handed to handleLoginResult together with loginListener.
                            callBackListener.onFinish(false);
                            LoginService.getInstance().handleLoginResult(mActivity, s, loginListener);
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            // On failure onFinish is not called, so the window stays open and the
                            // user can try again.
                            DHUIHelper.ShowToast(getActivity(), "网络异常");
                            loginListener.onLoginFail("网络异常");
                        }
                    });
            // This click event is logged as soon as the request is started, before its outcome is
            // known.
            DHLogger.d("430032::SDK_CLIENT_HISTORY_CLICK_LOGIN", "401", DHLogJson.Json().log("历史登录界面点击登录").toJson());
        } else if (id == ResourceHelper.getIdRes("dalvadex_tv_btn_other", mContext)) {  // 其他登录方式
            DHLogger.d("430031::SDK_CLIENT_HISTORY_CLICK_OTHER", "401", DHLogJson.Json().log("历史登录界面点击其他方式").toJson());
            // Opens phone login in normal mode (false, empty account id and token). It goes on the
            // back stack, so back returns to this list.
            callBackListener.onReplaceFragment(PhoneLoginFragment.newInstance(false, "", ""), true);
        } else if (id == ResourceHelper.getIdRes("dalvadex_sp_im_btn", mContext)) {
            // The arrow image opens the spinner's dropdown as if the spinner itself had been
            // tapped.
            accountSpinner.performClick();
        }
    }


    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The full list is read from the store again on every selection and indexed by
            // position. This relies on the store returning users in the same order the adapter
            // shows them.
            ArrayList<UserInfo> allUsers = (ArrayList<UserInfo>) UserInfoStore.getInstance().getAllUsers(mActivity);
            currentUser = allUsers.get(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Holds a list of the stored accounts. The list is replaced only when notifyThis reloads it
     * after a delete.
     */
    private class SpAdapter extends BaseAdapter {
        private ArrayList<UserInfo> accounts;
        private final int layoutResId;
        /**
         * Explicit outer reference, used to reach the fragment's mContext from the row views.
         */
        HistoricalAccountFragment fragment = HistoricalAccountFragment.this;

        public SpAdapter(Context ctx, int layoutResId) {
            this.layoutResId = layoutResId;
            this.accounts = (ArrayList<UserInfo>) UserInfoStore.getInstance().getAllUsers(mActivity);
            Log.d("db size : " + accounts.size());
        }

        /**
         * Re-reads the store after a delete. With users left, it refreshes the list and resets
         * currentUser and the shown account to the first one. With none left, it switches to phone
         * login and skips the refresh.
         */
        public void notifyThis() {
            accounts = (ArrayList<UserInfo>) UserInfoStore.getInstance().getAllUsers(mActivity);
            if (accounts.size() > 0) {
                this.notifyDataSetChanged();
                currentUser = accounts.get(0);
                accountSpinner.setSelection(0);
            } else {
                // The replacement is not put on the back stack, so back cannot return to an empty
                // history list.
                callBackListener.onReplaceFragment(PhoneLoginFragment.newInstance(false, "", ""), false);
            }

        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is. The delete listener is set again below on every
            // call, so it always deletes the account at this row's current position.
            if (convertView == null) {
                convertView = LayoutInflater.from(fragment.mContext).inflate(layoutResId, parent, false);
            }

            TextView accountTv = (TextView) DHUIHelper.findViewById(convertView, "dalvadex_item_account", fragment.mContext);
            ImageView ivDel = (ImageView) DHUIHelper.findViewById(convertView, "dalvadex_item_btn", fragment.mContext);
            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("del:" + accounts.get(position).getUid());
                    // Deletes by the row account's uid, then notifyThis reloads the store so the
                    // spinner and currentUser match what is left.
                    UserInfoStore.getInstance().deleteUser(fragment.mContext, accounts.get(position).getUid());
                    notifyThis();
                }
            });

            accountTv.setText(accounts.get(position).getAccountView());
            return convertView;
        }
    }

}
