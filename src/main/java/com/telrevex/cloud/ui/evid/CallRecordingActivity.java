/*
 * Runs a call-recording screen. A dial keypad and backspace key edit a number field, which both
 * filters the list of past recorded calls and starts a new call through SaveEvidPayTipActivity.
 * Event 6 from the event bus stores a session id and the expected incoming number, then starts
 * polling the call status every five seconds. A PhoneStateListener stops polling when that number
 * rings and restarts it each time the line goes idle. Poll results stop the timer, show dialogs or
 * reload the list, and the listener is unregistered in onBackPressed and onDestroy.
 */
package com.telrevex.cloud.ui.evid;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.CallRecordedBean;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EventCenter;
import com.telrevex.cloud.ui.center.CallingNumberListActivity;
import com.zenvatro.widget.SpaceItemDecoration;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.log.Logger;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import common.util.ActivityUtils;
import common.util.FileUtil;
import common.util.PrefUtils;
import common.util.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CallRecordingActivity extends BaseActivity {
    @BindView(R.id.recycler_view)
    RecyclerView       mRecyclerView;
    @BindView(R.id.recycler_view_key)
    RecyclerView       mKeyView;
    @BindView(R.id.input_number)
    EditText           mNumberView;
    @BindView(R.id.key_layout)
    View               mKeyLayout;
    @BindView(R.id.main_call_mobile)
    TextView           mCallMobile;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout mRefreshLayout;

    /**
     * Full list from the last successful load; filterRecords always searches this list, while the
     * adapter may be showing only a filtered subset.
     */
    private List<CallRecordedBean> recordedList;
    private RecordedAdapter        recordedAdapter;
    /**
     * Set by events 6 and 15 and cleared by a success or fail status; when it is null or empty,
     * startPolling and queryRecordStatus return at once, and onBackPressed only refreshes the list
     * while it is set.
     */
    private String                 sessionId;
    MessageDialog                dialog;
    /**
     * Stored with dashes and spaces removed so the phone listener can compare it directly with the
     * normalised ringing number.
     */
    private String                 incomingNumber;
    private String                 callCode;
    /**
     * True while the delete key is held, which keeps backspaceRunnable rescheduling itself.
     */
    private boolean pressed;

    private static final int STATUS_NONE     = 0;
    private static final int STATUS_ONE      = 1;
    private static final int STATUS_TWO      = 2;
    private static final int STATUS_THREE      = 3;
    /**
     * The fifteenth poll still sends its request but stops the interval; with a 5 s delay and 5 s
     * period the last poll lands about 75 s after polling starts (5 + 14 × 5).
     */
    private static final int MAX_POLL_COUNT    = 15;

    @Override
    protected int getLayoutId() {
        return R.layout.call_recording_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        int padding = FileUtil.dp2px(this, 15);
        // Three columns lay the twelve keypad keys out in four rows.
        mKeyView.setLayoutManager(new GridLayoutManager(this, 3));
        mKeyView.setAdapter(new KeypadAdapter());
        mKeyView.addItemDecoration(
            new SpaceItemDecoration(padding * 2, padding));
        mKeyView.setPadding(padding, padding, padding, padding);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        recordedAdapter = new RecordedAdapter();
        mRecyclerView.setAdapter(recordedAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadRecordList();
            }
        });
        // Fills callerNumber, which confirmCallerNumber reads below, so it has to run first.
        updateCallMobile();
        // The first record load goes through the refresh listener registered above, so that
        // listener must exist before this call.
        mRefreshLayout.startRefresh();

        registerEvent();

        listenPhoneState();
        confirmCallerNumber();

        // Attached last, so filtering only reacts to edits made by the user.
        mNumberView.addTextChangedListener(numberWatcher);
    }

    /**
     * Returns early when no caller number is bound. When the server reports channel C02, it asks
     * the user to confirm the bound number or switch it; switching uses request code 3, which
     * onActivityResult answers by re-reading the number. Errors are ignored.
     */
    private void confirmCallerNumber() {
        if (null == callerNumber || callerNumber.length() == 0) {
            return;
        }

        ApiClient.create(ApiService2.class).getCallChannel().compose(ApiClient.applySchedulers())
            .subscribe(new ApiObserver<String>() {
                @Override
                public void onSuccess(String str) {
                    if ("C02".equals(str)) {
                        new MessageDialog()
                            .setTitle("号码确认")
                            .setMessage(String.format("当前主叫号码为 %s 请确认为当前手机号，否则无法开始取证",
                                callerNumber))
                            .setPositiveButton("确认使用", null)
                            .setNegativeButton("切换号码", (dialog, which) -> ActivityUtils
                                .startForResult(getActivity(), CallingNumberListActivity.class, 3))
                            .show(getActivity());
                    }
                }

                @Override
                public void onError(int e, String msg) {

                }
            });
    }

    /**
     * Request code 0; when granted, onRequestPermissionsResult opens ReadContactActivity, and when
     * denied it shows a toast.
     */
    @Override
    protected void onRightClick(View menuView) {
        FileUtil.requestPermissions(this,
            "是否授权通讯录读取权限，仅用于显示通讯录，及快捷拨号通话取证", 0,
            Manifest.permission.READ_CONTACTS);
    }

    /**
     * Replaces recordedList with the response's recordList array and shows it unfiltered, even if
     * the number field currently holds a filter key. finishRefreshing ends the indicator that
     * startRefresh began.
     */
    private void loadRecordList() {
        ApiClient.create(ApiService2.class).getCallRecords().compose(ApiClient.applySchedulers())
            .subscribe(new ApiObserver<JsonObject>() {
                @Override
                public void onSuccess(JsonObject json) {
                    Type type = new TypeToken<ArrayList<CallRecordedBean>>() {

                    }.getType();
                    recordedList = new Gson()
                        .fromJson(json.get("recordList"), type);
                    recordedAdapter.setData(recordedList);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    mRefreshLayout.finishRefreshing();
                }
            });
    }

    /**
     * Touch-down deletes one character at once and starts the repeat. Release or cancel clears
     * pressed and drops the pending repeat. Returning true consumes the whole gesture.
     */
    @OnTouch(R.id.iv_delete)
    boolean onTouch(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                pressed = true;
                backspaceRunnable.run();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                pressed = false;
                mNumberView.removeCallbacks(this.backspaceRunnable);
                break;
            }
        }
        return true;
    }

    /**
     * Removes the last character and, while pressed holds, reposts itself every 150 ms; holding
     * for 0.5 s deletes at 0, 150, 300 and 450 ms, which is four characters. On an empty field it
     * returns without reposting, so the repeat ends.
     */
    private Runnable backspaceRunnable = new Runnable() {
        @Override
        public void run() {
            final CharSequence s = mNumberView.getText();
            final int length = s.length();
            if (length <= 0) {
                return;
            }

            // setText resets the cursor, so it is moved back to the new end; the change also fires
            // numberWatcher and refilters the list.
            mNumberView.setText(s.subSequence(0, length - 1));
            mNumberView.setSelection(length - 1);

            if (pressed) {
                mNumberView.postDelayed(this, 150);
            }
        }
    };

    @OnClick({R.id.btn_switch_phone, R.id.open_layout, R.id.close_key, R.id.call_layout})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_switch_phone: {
                ActivityUtils.startForResult(this, CallingNumberListActivity.class, 3);
                break;
            }
            case R.id.open_layout: {
                mKeyLayout.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.call_layout: {
                if (!ToastUtils.showIf(mNumberView.length() == 0, "请输入号码")) {
                    startCall(mNumberView.getText().toString());
                }
                break;
            }
            case R.id.close_key: {
                mKeyLayout.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Copy of the bound caller number refreshed by updateCallMobile; startCall re-reads the number
     * itself instead of using this copy.
     */
    private String callerNumber;

    private void updateCallMobile() {
        String calling = CallingNumberListActivity.getCallingNumber();
        callerNumber = calling;
        mCallMobile
            .setText(null == calling || calling.length() == 0 ? "未绑定" : callerNumber);
    }

    /**
     * Fixed keys in keypad order: 1-2-3, 4-5-6, 7-8-9, *-0-#. Each key is a 60 dp square text view
     * built in code, not inflated from a layout.
     */
    private class KeypadAdapter extends BaseRecyclerAdapter<String> {

        KeypadAdapter() {
            setData(new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"});
        }

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            final int key_size = FileUtil.dp2px(getActivity(), 60);
            TextView view = new TextView(getActivity());
            view.setBackgroundResource(R.drawable.border_round_white_bg);
            view.setTextSize(20);
            view.setTextColor(0xff333333);
            view.setLayoutParams(new RecyclerView.LayoutParams(key_size, key_size));
            view.setGravity(Gravity.CENTER);
            return view;
        }

        @Override
        public void onBindItem(RecyclerHolder holder, String key, int position) {
            ((TextView) holder.itemView).setText(key);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
                                long id) {
            // Appends at the end whatever the cursor position, then moves the cursor there; the
            // append also triggers filtering.
            mNumberView.append(getItem(position));
            mNumberView.setSelection(mNumberView.length());
        }
    }

    /**
     * Shows phone and time for each record; tapping a row calls that phone through startCall.
     */
    class RecordedAdapter extends BaseRecyclerAdapter<CallRecordedBean> {

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            return getLayoutInflater().inflate(R.layout.call_recorded_item, parent, false);
        }

        @Override
        public void onBindItem(RecyclerHolder holder, CallRecordedBean recordedBean, int position) {
            TextView phone = holder.getTextView(R.id.tv_phone);
            TextView time = holder.getTextView(R.id.tv_time);
            phone.setText(recordedBean.phone);
            time.setText(recordedBean.time);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
                                long id) {
            String phone = getItem(position).phone;
            startCall(phone);
        }
    }

    /**
     * Needs a bound caller number; without one it prompts and opens the number list with request
     * code 3. Otherwise it packs the called and calling numbers into an EvidBean and hands it to
     * SaveEvidPayTipActivity.
     */
    private void startCall(String calledNumber) {
        String callPhone = CallingNumberListActivity.getCallingNumber();
        if (null == callPhone || callPhone.length() == 0) {
            ToastUtils.show("您还未绑定主叫号码");
            ActivityUtils.startForResult(this, CallingNumberListActivity.class, 3);
            return;
        }

        EvidBean evidBean = new EvidBean();
        evidBean.calledNumber = calledNumber;
        evidBean.callPhone = callPhone;
        SaveEvidPayTipActivity.start(this, 1, 300, evidBean);
    }

    /**
     * Event 6 opens a session: it saves sessionId and the bind number, sets C00, shows the
     * pending-call dialog, may ask to save the number to contacts, and starts polling. Event 15
     * replaces sessionId with subsId, sets C02 and stops polling; polling resumes at the next idle
     * call state.
     */
    @Override
    public void onEvent(int code, Object data) {
        super.onEvent(code, data);

        if (code == 6) {
            JsonObject json = (JsonObject) data;
            sessionId = ApiObserver.getString(json, "sessionId");
            incomingNumber = ApiObserver.getString(json, "bindNum");

            callCode = "C00";
            showDialog("即将来电", String.format(
                Locale.CHINESE, "（%s）即将来电\n接听后请等待对方接入通话",
                incomingNumber));

            // Normalised after the dialog, so the dialog shows the raw number; for example "12-34
            // 56" becomes "123456".
            if (null != incomingNumber) {
                incomingNumber = incomingNumber.replaceAll("-", "").replaceAll(" ", "");
            }

            // Runs after normalisation because it compares and stores incomingNumber in its
            // stripped form.
            requestWriteContactsPermission();

            startPolling(5);//开始轮询
        } else if (code == 15) {
            sessionId = ApiObserver.getString((JsonObject) data, "subsId");
            callCode = "C02";
            stopPolling();
        }
    }

    /**
     * Asks for WRITE_CONTACTS with request code 2 only when there is an incoming number that
     * differs from the one saved under pass_through_num_write_contact. A grant adds the number as
     * a contact.
     */
    private void requestWriteContactsPermission() {
        String incoming = PrefUtils.getString("file_common",
            "pass_through_num_write_contact");
        if (!TextUtils.isEmpty(incomingNumber) && !TextUtils.equals(incoming, incomingNumber)) {
            FileUtil.requestPermissions(this,
                "是否授权号码写入通讯录权限，仅用于将我方来电写入到手机通讯录，防止误会挂掉取证电话的来电："
                    + incomingNumber, 2, Manifest.permission.WRITE_CONTACTS);
        }
    }

    /**
     * Replaced by each startPolling call, so the poll limit counts from zero for every new run.
     */
    private AtomicInteger pollCount;
    Disposable pollDisposable;
    /**
     * Cancels any running interval first, so repeated calls from event 6 or each idle state never
     * stack timers. The first tick comes after 5 s, then one every duration seconds, delivered on
     * the main thread.
     */
    private void startPolling(int duration) {
        stopPolling();
        if (null == sessionId || sessionId.length() == 0) {
            return;
        }

        pollCount = new AtomicInteger(0);
        pollDisposable = Observable.interval(5, duration, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(aLong -> {
                queryRecordStatus();
                Logger.info("aLong=" + aLong);
            });
    }

    /**
     * A null disposable is skipped and the field is always cleared, so calling this twice does
     * nothing extra.
     */
    private void stopPolling() {
        if (null != pollDisposable) {
            pollDisposable.dispose();
        }
        pollDisposable = null;
    }

    /**
     * Runs only with a session id. Reaching MAX_POLL_COUNT stops the interval, but this poll's
     * request is still sent.
     */
    private void queryRecordStatus() {
        if (null == sessionId || sessionId.length() == 0) {
            return;
        }
        pollCount.incrementAndGet();
        if (pollCount.get() >= MAX_POLL_COUNT) {
            stopPolling();
        }
        ApiClient.create(ApiService2.class).getCallStatus(sessionId)
            .compose(ApiClient.applySchedulers())
            .subscribe(new ApiObserver<JsonObject>() {

                private void onConfirm(DialogInterface dialog, int which) {
                    onBackPressed();
                }

                @Override
                public void onSuccess(JsonObject result) {
                    String status = ApiObserver.getString(result, "status");
                    String desc = ApiObserver.getString(result, "desc");
                    switch (status) {
                        case "recording":
                            stopPolling();
                            break;
                        case "todo":
                            if ("C02".equals(callCode)) {
                                dismissDialog();
                                dialog = new MessageDialog()
                                    .setTitle("存证中")
                                    .setMessage("双方已完成本次通话，点击查看证据")
                                    .setSingleButton("查看", (dialog, which) -> onConfirm(dialog, which));
                                dialog.show(getActivity());
                                stopPolling();
                                refreshList();
                            }
                            break;
                        case "success":
                            // Clearing the session makes later idle-triggered startPolling calls
                            // return early and stops onBackPressed from refreshing.
                            sessionId = null;
                            stopPolling();
                            ToastUtils.show("通话录音成功");
                            refreshList();
                            break;
                        case "fail":
                            sessionId = null;
                            stopPolling();
                            // The message depends on which event opened the current session.
                            if ("C02".equals(callCode)) {
                                showDialog("拨号启动失败", String.format(
                                    "非常抱歉，因为：%s，不能成功拨号，请致电%s反馈", desc,
                                    "400-555-0100"));
                            } else {
                                showDialog("拨打主叫号码失败", "原因：" + desc);
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onError(int e, String msg) {
                    super.onError(e, msg);
                    // A failed request ends polling until event 6 or the next idle call state
                    // starts it again.
                    stopPolling();
                }
            });
    }

    /**
     * Closes any open dialog first, so the dialog field only ever tracks one dialog.
     */
    private void showDialog(String title, String content) {
        dismissDialog();
        dialog = new MessageDialog()
            .setTitle(title)
            .setMessage(content)
            .setSingleButton(null, null);
        dialog.show(getActivity());
    }

    private void dismissDialog() {
        if (null != dialog) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Posts event 12 with data 14 to other subscribers and reloads this screen's list.
     */
    private void refreshList() {
        EventCenter.getInstance().post(12, 14);
        mRefreshLayout.startRefresh();
    }

    @Override
    public void onBackPressed() {
        // An open session means a call may have changed the records, so the list is reloaded
        // before the screen closes.
        if (null != sessionId) {
            refreshList();
        }
        TelephonyManager tm = (TelephonyManager) getActivity()
            .getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm && null != phoneStateListener) {
            // Unregisters the call-state listener; onDestroy also does this for other routes.
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onBackPressed();
    }

    private void listenPhoneState() {
        TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(
            Service.TELEPHONY_SERVICE);
        if (null != mTelephonyManager) {
            mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            Logger.debug("onCallStateChanged,state=", state, ";incomingNumber=", incomingNumber,
                ";mInComingNum=" + CallRecordingActivity.this.incomingNumber);
            switch (state) {
                // State 0 is CALL_STATE_IDLE. Every idle report restarts polling with a fresh
                // count, and does nothing when there is no session.
                case 0: {
                    runOnUiThread(() -> startPollingAfterIdle());
                    break;
                }
                // State 1 is CALL_STATE_RINGING. The ringing number is normalised like
                // incomingNumber, with null treated as empty; only a match with the expected
                // number stops polling and closes the pending-call dialog.
                case 1: {
                    String tmp = null == incomingNumber ? ""
                        : incomingNumber.replaceAll("-", "").replaceAll(" ", "");
                    if (TextUtils.equals(CallRecordingActivity.this.incomingNumber, tmp)) {
                        stopPolling();
                        dismissDialog();
                    }
                    break;
                }
            }
        }

        private void startPollingAfterIdle() {
            startPolling(5);//挂断后开始轮询
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the listener because the activity can close without passing through
        // onBackPressed.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm && null != phoneStateListener) {
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
        dismissDialog();
        stopPolling();
    }

    /**
     * A denial shows a toast only for request 0; a denied request 2 is silent. After a grant,
     * request 0 opens ReadContactActivity with code 3, so a picked contact also refreshes the
     * caller number, and request 2 adds incomingNumber as a contact.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FileUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = FileUtil.isAllGranted(permissions, grantResults);
        if (!granted) {
            if (requestCode == 0) {
                ToastUtils.show("没有读取通讯录权限");
            }
            return;
        }
        switch (requestCode) {
            case 0: {
                ActivityUtils
                    .startForResult(getActivity(), ReadContactActivity.class, 3);
                break;
            }
            case 2: {
                FileUtil.addContact(getApplicationContext(), "示例电话录音", incomingNumber);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Ignores any result that is not OK. Code 126 forwards event 5; code 3 re-reads the bound
     * caller number after either number picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (requestCode == 126) {
            EventCenter.getInstance().post(5);
        } else if (requestCode == 3) {
            updateCallMobile();//切换号码后刷新
        }
    }

    /**
     * Every change from the keypad, backspace or typing reaches filterRecords.
     */
    private TextWatcher numberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            filterRecords(s.toString());
        }
    };

    /**
     * Does nothing when no records are loaded. An empty key restores the full list only when the
     * adapter shows a different count. Any other key filters through doFilter and shows the
     * result.
     */
    private void filterRecords(String key) {
        if (null == recordedList || recordedList.size() == 0) {
            return;
        }
        if (null == key || key.length() == 0) {
            if (recordedList.size() != recordedAdapter.getItemCount()) {
                recordedAdapter.setData(recordedList);
            }
            return;
        }
        Observable.create(emitter -> doFilter(key, emitter))
            .compose(ApiClient.applySchedulers())
            .subscribe(this::showFiltered);
    }

    /**
     * Keeps records whose phone contains the key and sorts them by match position, latest first.
     * With key 12, "5512" (index 2) comes before "1234" (index 0).
     */
    private void doFilter(String key,
                          ObservableEmitter<Object> emitter) throws Exception {
        List<CallRecordedBean> filtered = new ArrayList<>();
        for (CallRecordedBean bean : recordedList) {
            if (bean.phone.contains(key)) {
                filtered.add(bean);
            }
        }

        Collections.sort(filtered,
            (o1, o2) -> o2.phone.indexOf(key) - o1.phone.indexOf(key));
        emitter.onNext(filtered);
        emitter.onComplete();
    }

    private void showFiltered(Object o) throws Exception {
        //noinspection unchecked
        List<CallRecordedBean> result = (List<CallRecordedBean>) o;
        recordedAdapter.setData(result);
    }
}
