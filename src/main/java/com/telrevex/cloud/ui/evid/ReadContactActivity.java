/*
 * Shows the phone's contacts in a searchable list sorted by pinyin, with a side letter bar that
 * jumps to a group. Tapping a contact's dial area opens SaveEvidPayTipActivity with the called and
 * main calling numbers. initView sets up the list and listeners, then loads contacts through an
 * Observable composed with ApiClient.applySchedulers(). The loaded list is kept in contacts, and
 * every filter builds the adapter's data from it without changing it. During loading, a preference
 * is cleared, and it is filled with the number of a contact whose name equals one fixed name.
 * Dialing requires a main calling number, and results from the two child screens come back through
 * onActivityResult.
 */
package com.telrevex.cloud.ui.evid;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.CallRecordedBean;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.center.CallingNumberListActivity;
import com.telrevex.cloud.widget.SearchLayout;
import com.telrevex.cloud.widget.SideBar;
import com.zenvatro.log.Logger;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;

import common.util.ActivityUtils;
import common.util.PinyinHelper;
import common.util.PrefUtils;
import common.util.ToastUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ReadContactActivity extends BaseActivity {

    /**
     * These request codes are matched in onActivityResult to tell the pay screen and the number
     * picker apart.
     */
    private static final int REQUEST_PAY = 0x16;
    private static final int REQUEST_CALLING_NUMBER = 3;
    @BindView(R.id.layout_search)
    SearchLayout mSearchLayout;
    @BindView(R.id.layout_search_empty)
    View layoutSearchEmpty;
    @BindView(R.id.recycler_view_address_list)
    RecyclerView recyclerViewAddressList;
    @BindView(R.id.side_bar)
    SideBar sideBar;
    @BindView(R.id.tv_toast_letter)
    TextView tvToastLetter;

    private ContactAdapter adapter;
    /**
     * This is the full sorted list from the last load, and it is null until loading finishes.
     */
    private List<CallRecordedBean> contacts;

    private void updateTitle() {
        // This runs in onResume, so a number chosen in CallingNumberListActivity appears in the
        // title on return.
        String mainCallingNumber = CallingNumberListActivity.getMainCallingNumber();
        getTitleBar().setTitle(String.format(Locale.CHINESE, "主叫号码：%s", mainCallingNumber));
    }

    private void initRecyclerView() {
        mSearchLayout.setHint("请输入要搜索的姓名");
        layoutSearchEmpty.setVisibility(View.GONE);
        recyclerViewAddressList.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewAddressList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerViewAddressList.setAdapter(adapter = new ContactAdapter());
    }

    ///获取通讯录并更新bean
    private void loadContacts(io.reactivex.ObservableEmitter emitter) throws Exception {
        // Reads the number and name of each phone entry. A null cursor returns early, without
        // emitting a list or completing.
        List<CallRecordedBean> list = new ArrayList<>();
        ContentResolver cr = getContentResolver();// 获取手机联系人
        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        try {

            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, null, null, null);
            if (cursor == null) {
                return;
            }
            // The stored number is cleared before the scan, so it is empty unless the matching
            // contact is found again.
            PrefUtils.putString("file_common",
                    "pass_through_num_write_contact", "");
            while (cursor.moveToNext()) {
                String num = cursor.getString(0);// 取得电话号码(可能存在空)
                String phoneName = cursor.getString(1);// 取得电话名称（可能存在空）
                // Spaces and hyphens are removed, so "12 34-56" becomes "123456", and a null
                // number becomes an empty string.
                num = TextUtils.isEmpty(num) ? "" : num.replaceAll(" ", "").replaceAll("-", "");
                // Nameless entries get the pinyin "#", and named ones get the upper-cased pinyin
                // of the name.
                String pinyin = TextUtils.isEmpty(phoneName) ? "#"
                        : PinyinHelper.getInstance().toPinyin(phoneName).toUpperCase();
                String startLetter = pinyin.substring(0, 1);
                // A first character outside A–Z, such as "9", puts the entry under "#".
                startLetter = startLetter.matches("[A-Z]$") ? startLetter : "#";
                list.add(new CallRecordedBean(num, phoneName, pinyin, startLetter));
                // If several entries have this name, the last one read is stored.
                if ("公证云电话录音".equals(phoneName)) {
                    Logger.debug("WRITE_CONTACT_NAME:", "name=", phoneName, ";num=", num);
                    PrefUtils.putString("file_common",
                            "pass_through_num_write_contact", num);
                }
            }
            cursor.close();
            // Sorting by pinyin with compareTo places pinyin that starts with "#" or a digit ahead
            // of the letters. This is why scrollToLetter sends "#" to position 0.
            Collections.sort(list, (o1, o2) -> o1.pinYin.compareTo(o2.pinYin));
            // Only one list is emitted. If an exception occurs, it is logged and nothing is
            // emitted, but onComplete still runs.
            emitter.onNext(list);
        } catch (Exception e) {
            Logger.error(e);
        }
        emitter.onComplete();
    }

    private void onContactsLoaded(Object obj) throws Exception {
        // The cast holds because loadContacts emits only a List<CallRecordedBean>.
        contacts = (List<CallRecordedBean>) obj;
        // An empty query shows the full list.
        filterContacts("");
    }

    private void scrollToLetter(String s) {
        if (adapter != null && adapter.getItemCount() > 0) {
            // Other letters scroll to the first row with that start letter, and a letter with no
            // match leaves the list where it is.
            if (s.equals("#")) {
                recyclerViewAddressList.scrollToPosition(0);
            } else {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    // The search uses the adapter's data, so while a filter is active the
                    // positions are within the filtered list.
                    if (s.equals(adapter.getData().get(i).startLetter)) {
                        recyclerViewAddressList.scrollToPosition(i);
                        return;
                    }
                }
            }
        }
    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        // The query is upper-cased so it can match a pinyin prefix. Returning false leaves the
        // editor's default action handling in place.
        filterContacts(v.getText().toString().toUpperCase());
        return false;
    }

    private void loadContactsAsync() {
        Observable.create(emitter -> loadContacts(emitter))
                .compose(ApiClient.applySchedulers())
                .subscribe(o -> onContactsLoaded(o));
    }

    private void filterContacts(String toshow) {
        // Until contacts load, or when there are none, searching does nothing and the empty view
        // stays hidden.
        if (contacts == null || contacts.size() == 0) return;
        if (TextUtils.isEmpty(toshow)) {
            layoutSearchEmpty.setVisibility(View.GONE);
            adapter.setData(contacts);
        } else {
            List<CallRecordedBean> filtered = new ArrayList<>();
            for (CallRecordedBean bean : contacts) {
                // A row matches if the name contains the query or the pinyin starts with it; for
                // example, "ZH" matches any pinyin beginning with ZH.
                if ((bean.phoneName != null && bean.phoneName.contains(toshow)) || bean.pinYin.startsWith(toshow)) {
                    filtered.add(bean);
                }
            }
            adapter.setData(filtered);
            layoutSearchEmpty.setVisibility(filtered.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void bindListeners() {
        sideBar.setTextView(tvToastLetter);
        sideBar.setOnLetterChangedListener(s -> scrollToLetter(s));
        mSearchLayout.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the pay screen also closes this screen. A successful result from the number
        // picker sets this activity's result to OK.
        if (resultCode == RESULT_CANCELED && requestCode == REQUEST_PAY) {
            finish();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CALLING_NUMBER) {
            setResult(RESULT_OK);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initRecyclerView();
        bindListeners();
        loadContactsAsync();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.call_address_list_fragment;
    }

    class ContactAdapter extends BaseRecyclerAdapter<CallRecordedBean> {

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            return getLayoutInflater().inflate(R.layout.call_address_list_item, parent, false);
        }

        void dialNumber(String calledNumber) {
            // A null or empty main number sends the user to pick one first, and the call returns
            // without building an EvidBean.
            String callPhone = CallingNumberListActivity.getMainCallingNumber();
            if (callPhone == null || callPhone.length() == 0) {
                ToastUtils.show("您还未绑定主叫号码");
                ActivityUtils.startForResult(getActivity(), CallingNumberListActivity.class, REQUEST_CALLING_NUMBER);
                return;
            }
            EvidBean savingBean = new EvidBean();
            savingBean.calledNumber = calledNumber;
            savingBean.callPhone = callPhone;
            // REQUEST_PAY is passed so that onActivityResult can recognise a cancel from this
            // screen.
            SaveEvidPayTipActivity.start(getActivity(), REQUEST_PAY, 300, savingBean);
        }

        private void onDialClick(CallRecordedBean bean, View v) {
            dialNumber(bean.phone);
        }

        @Override
        public void onBindItem(RecyclerHolder holder, CallRecordedBean item, int position) {
            TextView tvLetter = holder.getTextView(R.id.tv_letter);
            TextView tvName = holder.getTextView(R.id.tv_name);
            TextView tvNumber = holder.getTextView(R.id.tv_number);
            View layoutDial = holder.getView(R.id.layout_dial);
            // A letter header is shown on the first row and wherever the start letter changes, so
            // the letters A, A, B show headers at rows 0 and 2.
            if (position == 0) {
                tvLetter.setVisibility(View.VISIBLE);
                tvLetter.setText(item.startLetter);
            } else if (TextUtils.equals(item.startLetter, getItem(position - 1).startLetter)) {
                tvLetter.setVisibility(View.GONE);
            } else {
                tvLetter.setVisibility(View.VISIBLE);
                tvLetter.setText(item.startLetter);
            }
            tvName.setText(item.phoneName);
            tvNumber.setText(item.phone);
            // The listener is set again on every bind, so a reused row dials its current item.
            layoutDial.setOnClickListener(itemView -> onDialClick(item, itemView));
        }
    }

}
