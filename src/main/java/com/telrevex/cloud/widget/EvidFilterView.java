/*
 * Provides an evidence-list filter bar with three entry points: a group picker, a detailed filter
 * sheet and a sub-account picker, each opened as a full-width popup under the clicked tab. The
 * current filter lives in the outer fields. Each popup reads those fields when it is built and
 * writes them back when the user confirms a choice. buildFilterBean then turns the flags into
 * numeric code arrays and hands a FilterEvidBean to the registered FilterListener. Group and
 * account lists are fetched on first click through ApiService2, cached, and given a synthetic
 * "all" entry at index 0.
 */
package com.telrevex.cloud.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.FilterEvidBean;
import com.telrevex.cloud.bean.GroupBean;
import com.telrevex.cloud.bean.SubAccountBean;
import com.telrevex.cloud.dialog.InputDialog;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.log.Logger;
import common.util.ActivityUtils;
import common.util.FileUtil;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;

import common.util.DateUtils;
import common.util.ToastUtils;
import common.util.ActivityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Root view of the bar; it also acts as the click listener for its three tabs, so every tab click
 * is routed through onClick.
 */
public class EvidFilterView extends FrameLayout implements View.OnClickListener {

    // 以下为筛选条件<启始>
    private View groupView, filterView, accountView;
    /**
     * Labels on the three tabs; selectGroup, selectAccount and the filter OK button rewrite them
     * to show the active choice.
     */
    private TextView groupText, filterText, accountText;
    private ProgressBar accountProgress, groupProgress;
    /**
     * Cached server lists, filled on the first successful request. Once non-empty, they are reused
     * without another request.
     */
    private List<SubAccountBean> accounts;
    private List<GroupBean> groups;

    /**
     * Evidence-type flags, all on by default. Each one is copied into a FilterPopup toggle and
     * only written back when that popup's OK button passes validation.
     */
    private boolean callEnabled = true, photoEnabled = true, recordEnabled = true, webEnabled = true,
            liveEnabled = true, screenEnabled = true;
    /**
     * Status, certificate and letter flags. Every one except the expire flag starts on, so a fresh
     * filter has no expired status. setSaveOrApplyView can preset them.
     */
    private boolean statusNoEnabled = true, statusSaveEnabled = true, statusSaveApplyEnabled = true,
            statusExpireEnabled = false, certificateNoEnabled = true, certificateApplyEnabled = true,
            letterNoApplyEnabled = true, letterApplyEnabled = true;
    /**
     * Null or empty ids and keyword are passed to FilterEvidBean as they stand. The synthetic
     * "all" entries carry an empty id.
     */
    private String groupId, accountId, keyword;
    /**
     * Positions in the popup lists, counting the synthetic "all" row as 0. The adapters use them
     * only to colour the selected row blue.
     */
    private int groupIndex = 0, accountIndex = 0;
    /**
     * Epoch milliseconds picked in the filter popup; 0 means unbounded, since both the popup and
     * its validation test for greater than 0.
     */
    private long startTime, endTime;
    // 以上为筛选条件<结束>

    private FilterListener filterListener;

    /**
     * Tri-state mode passed to each new FilterPopup. Null shows every status, true keeps only the
     * "no" status, and false hides only that one.
     */
    private Boolean saveOrApply;

    public EvidFilterView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public EvidFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EvidFilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by all three constructors. It inflates the bar into this layout, wires the three tabs
     * to onClick and starts with the account tab hidden until a caller shows it.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.evid_filter_view, this);
        accountProgress = (ProgressBar) ActivityUtils.findView(this, R.id.progress_account);
        groupProgress = (ProgressBar) ActivityUtils.findView(this, R.id.progress_group);
        groupText = (TextView) ActivityUtils.findView(this, R.id.tv_group);
        filterText = (TextView) ActivityUtils.findView(this, R.id.tv_filter);
        accountText = (TextView) ActivityUtils.findView(this, R.id.tv_account);
        groupView = ActivityUtils.findView(this, R.id.group);
        groupView.setOnClickListener(this);
        filterView = ActivityUtils.findView(this, R.id.filter);
        filterView.setOnClickListener(this);
        accountView = ActivityUtils.findView(this, R.id.account);
        accountView.setOnClickListener(this);
        setAccountViewVisible(GONE);
    }

    /**
     * Packs the boolean filter state into two code arrays. With disableNotify it only returns the
     * bean. Otherwise it notifies the listener and returns null, or returns null straight away
     * when no listener is set. With the defaults, evidStatus is [0,1,2,4,5,6,7] (no 3, because
     * expire starts off) and evidTypes is [4,5,14,6,1,8,15].
     */
    private FilterEvidBean buildFilterBean(boolean callListener, boolean disableNotify) {
        final List<Integer> idList = new ArrayList<>();
        // Codes follow this fixed order, so certificate-apply maps to 4 before certificate-no maps
        // to 5, and letter-apply maps to 6 before letter-no maps to 7.
        if (statusNoEnabled) idList.add(0);
        if (statusSaveEnabled) idList.add(1);
        if (statusSaveApplyEnabled) idList.add(2);
        if (statusExpireEnabled) idList.add(3);
        if (certificateApplyEnabled) idList.add(4);
        if (certificateNoEnabled) idList.add(5);
        if (letterApplyEnabled) idList.add(6);
        if (letterNoApplyEnabled) idList.add(7);
        final int[] evidStatus = new int[idList.size()];
        int i = 0;
        for (int id : idList) {
            evidStatus[i++] = id;
        }
        // The same list is reused to collect the type codes, so it must be emptied after the
        // status array is copied.
        idList.clear();

        if (callEnabled) idList.add(4);
        if (photoEnabled) idList.add(5);
        // The record flag contributes two type codes, 14 and 6, so turning it off removes both.
        if (recordEnabled) {
            idList.add(14);
            idList.add(6);
        }
        if (webEnabled) idList.add(1);
        if (liveEnabled) idList.add(8);
        if (screenEnabled) idList.add(15);
        final int[] evidTypes = new int[idList.size()];
        i = 0;
        for (int id : idList) {
            evidTypes[i++] = id;
        }

        // This mode is used by showAccountPopup, which needs the bean's values for its request
        // without triggering a listener call.
        if (disableNotify) {
            return new FilterEvidBean(accountId, groupId, evidTypes, evidStatus, startTime, endTime, keyword);
        } else {
            // Without a listener nothing is built or logged, and the caller gets null in this mode
            // just as it does after a notification.
            if (filterListener == null) return null;
            Logger.debug(groupId, evidTypes, evidStatus, startTime, endTime, keyword);
            FilterEvidBean filterEvidBean = new FilterEvidBean(accountId, groupId, evidTypes, evidStatus, startTime, endTime, keyword);
            filterListener.onFilterChanged(callListener, filterEvidBean);
            return null;
        }

    }

    /**
     * Re-sends the unchanged filter with callListener false, while user selections pass true.
     */
    public void refreshFilter() {
        buildFilterBean(false, false);
    }

    /**
     * Returns true for an empty argument list. Used by the OK validation to require at least one
     * selected view per group.
     */
    private boolean allUnselected(View... views) {
        for (View v : views) {
            if (v.isSelected()) return false;
        }
        return true;
    }

    /**
     * Shows the popup only when the anchor's context is an Activity that is not finishing; any
     * other context silently skips showing.
     */
    private void showPopup(View anchor, PopupWindow window) {
        final Context context = anchor.getContext();
        boolean valid = false;
        if (context instanceof Activity) {
            valid = !((Activity) context).isFinishing();
        }
        if (!valid) return;
        // Outside touches are enabled here, after each popup constructor disabled them. From this
        // point the popups' touch interceptors stop consuming events.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.update();
        window.setBackgroundDrawable(new ColorDrawable());

        // From API 24 on, the height is set so the window runs from 1dp under the anchor to the
        // bottom of the screen. For example, a 1920px screen, an anchor bottom at 300px and 1dp =
        // 3px give 1920 − 300 − 3 = 1617px. Older versions keep the popup's MATCH_PARENT height
        // with a 0.6dp offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            final int px = FileUtil.dp2px(context, 1);
            window.setHeight(anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom - px);
            window.showAsDropDown(anchor, 0, px);
        } else {
            window.showAsDropDown(anchor, 0, FileUtil.dp2px(context, 0.6f));
        }
    }

    @Override
    public void onClick(View v) {
        // A new popup is built on every click. The filter popup therefore always starts from the
        // current outer state, and any changes left unconfirmed are discarded.
        switch (v.getId()) {
            case R.id.group:
                showGroupPopup(v);
                break;
            case R.id.filter:
                FilterPopup filterPopup = new FilterPopup(getContext());
                // This must run after construction, because it overrides the toggle states and
                // visibility that the constructor set.
                filterPopup.setSaveOrApply(saveOrApply);
                showPopup(v, filterPopup.popup);
                break;
            case R.id.account:
                showAccountPopup(v);
                break;
        }
    }

    /**
     * Disabling only greys the tab and blocks clicks; it does not clear any group already chosen.
     */
    public void setGroupViewEnable(boolean enable) {
        if (enable) {
            groupView.setEnabled(true);
            groupText.setTextColor(getResources().getColor(R.color.text_11));
            groupView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            groupView.setEnabled(false);
            groupText.setTextColor(0xff666666);
            groupView.setBackgroundColor(0xffe5e5e5);
        }
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE).
     */
    public void setAccountViewVisible(int visible) {
        accountView.setVisibility(visible);
    }

    /**
     * Presets the status flags for a mode and stores the mode for later FilterPopups. The expire
     * flag is never touched here. Null keeps the current flags but still clears any earlier mode.
     */
    public void setSaveOrApplyView(Boolean saveOrApply) {
        this.saveOrApply = saveOrApply;
        if (saveOrApply == null) return;
        if (saveOrApply) {
            statusNoEnabled = true;
            statusSaveEnabled = statusSaveApplyEnabled = certificateNoEnabled = certificateApplyEnabled = letterNoApplyEnabled = letterApplyEnabled = false;
        } else {
            statusNoEnabled = false;
            statusSaveEnabled = statusSaveApplyEnabled = certificateNoEnabled = certificateApplyEnabled = letterNoApplyEnabled = letterApplyEnabled = true;
        }
    }

    /**
     * Uses the cached list when it has entries. Otherwise it fetches the list, shows a progress
     * bar, blocks repeat clicks until the request finishes, and opens the popup on success.
     */
    private void showGroupPopup(View anchor) {
        if (groups != null && groups.size() > 0) {
            showPopup(anchor, new GroupPopup(getContext(), groups).popup);
            return;
        }
        anchor.setClickable(false);
        groupProgress.setVisibility(VISIBLE);
        ApiClient.create(ApiService2.class)
                .getGroupList()
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onFinish() {
                        // onFinish restores the tab after either success or failure, so a failed
                        // request leaves the tab clickable for another try.
                        groupProgress.setVisibility(GONE);
                        anchor.setClickable(true);
                    }

                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        // Replaces the cache with the server's "groupList" array. The "all" row is
                        // then prepended to this same list, so cached indexes match adapter
                        // positions.
                        groups = new Gson().fromJson(jsonObject.get("groupList"), new TypeToken<ArrayList<GroupBean>>() {
                        }.getType());

                        int count = 0;
                        for (GroupBean bean : groups) {
                            count += bean.count;
                        }
                        // The "all" row gets an empty id and the sum of all counts; for example,
                        // groups with counts 3 and 5 produce an "all" row showing 8.
                        groups.add(0, new GroupBean("", "全部分组", count));

                        showPopup(anchor, new GroupPopup(getContext(), groups).popup);
                    }
                });
    }

    /**
     * Same lazy-load pattern as showGroupPopup. The account request, however, carries the current
     * group, type, status, time and keyword filter, so the counts reflect the filter at the time
     * of the first load.
     */
    private void showAccountPopup(View anchor) {
        if (accounts != null && accounts.size() > 0) {
            showPopup(anchor, new AccountPopup(getContext(), accounts).popup);
            return;
        }

        anchor.setClickable(false);
        // Builds the bean in its no-notify mode only to read request values. The listener is not
        // called here.
        final FilterEvidBean bean = buildFilterBean(false, true);

        accountProgress.setVisibility(VISIBLE);
        ApiClient.create(ApiService2.class)
                .getSonUserList(
                        bean.getGroupId(),
                        bean.getEvidTypes(),
                        bean.getEvidStatus(),
                        bean.applyNotaryStatus,
                        bean.getExpire(),
                        bean.getStartTime(),
                        bean.getEndTime(),
                        bean.keyword
                )
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onFinish() {
                        anchor.setClickable(true);
                        accountProgress.setVisibility(GONE);
                    }

                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        accounts = new Gson().fromJson(jsonObject.get("sonUserList"), new TypeToken<ArrayList<SubAccountBean>>() {
                        }.getType());
                        int count = 0;
                        for (SubAccountBean b : accounts) {
                            count += b.obtainNum;
                        }
                        // The "all" row uses an empty id and the sum of every account's obtainNum,
                        // mirroring the group list.
                        accounts.add(0, new SubAccountBean("", "全部账号", "", count));
                        showPopup(anchor, new AccountPopup(getContext(), accounts).popup);
                    }
                });
    }

    /**
     * callListener is true for user selections and false for refreshFilter.
     */
    public interface FilterListener {
        void onFilterChanged(boolean callListener, FilterEvidBean bean);
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Group list popup: a dimmed full-screen container holding the list, a thin divider and a
     * fixed 48dp "add group" button at the bottom.
     */
    private class GroupPopup {

        PopupWindow popup;
        GroupAdapter adapter;

        public GroupPopup(Context context, List<GroupBean> list) {
            final FrameLayout layout = new FrameLayout(context);
            final int margin = FileUtil.dp2px(context, 48);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The bottom margin reserves the 48dp strip that the add button occupies, so the list
            // never runs under it.
            lp.bottomMargin = margin;

            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            adapter = new GroupAdapter(context);
            recyclerView.setAdapter(adapter);
            recyclerView.setBackgroundColor(Color.TRANSPARENT);
            recyclerView.setLayoutParams(lp);
            adapter.setData(list);
            layout.addView(recyclerView);

            // A 0.6dp divider sits exactly on top of the button strip, because it shares the same
            // bottom margin.
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FileUtil.dp2px(context, 0.6f));
            lp.gravity = Gravity.BOTTOM;
            lp.bottomMargin = margin;
            View divider = new View(context);
            divider.setLayoutParams(lp);
            divider.setBackgroundResource(R.color.line_color);
            layout.addView(divider);

            TextView addTextView = new TextView(context);
            addTextView.setText("+ 新增分组");
            addTextView.setGravity(Gravity.CENTER);
            addTextView.setBackgroundColor(Color.WHITE);
            addTextView.setTextColor(0xff276faa);
            // Opens the name dialog. Creation goes through onCreateConfirm and createGroup.
            addTextView.setOnClickListener(v -> showCreateDialog(context, v));
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, margin);
            lp.gravity = Gravity.BOTTOM;
            addTextView.setLayoutParams(lp);
            layout.addView(addTextView);

            // The translucent black container fills the window. A click that lands outside the
            // list area dismisses the popup through onBackgroundClick.
            FrameLayout container = new FrameLayout(context);
            container.setBackgroundColor(0x7f000000);
            container.setOnClickListener(this::onBackgroundClick);
            container.addView(layout, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            popup = new PopupWindow(container);
            popup.setTouchable(true);
            popup.setOutsideTouchable(false);
            popup.setFocusable(true);
            // While outside touches are disabled, the interceptor forwards each event to the
            // content view itself and consumes it if the window is focusable. Once showPopup
            // enables outside touches, it returns false and normal dispatch applies.
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean consume = !popup.isOutsideTouchable();
                    if (consume) {
                        View view = popup.getContentView();
                        if (view != null) {
                            view.dispatchTouchEvent(event);
                        }
                    }
                    return popup.isFocusable() && consume;
                }
            });
            // Both dimensions are MATCH_PARENT here; showPopup may later replace the height with
            // the space left below the anchor.
            popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }

        private void onBackgroundClick(View v) {
            popup.dismiss();
        }

        private void showCreateDialog(Context context, View view) {
            new InputDialog(context, "新增分组")
                    .cancelable(false)
                    .setInput("", "请输入分组名称")
                    .setNegativeButton(null, (dialog, which) -> dialog.dismiss())
                    .setPositiveButton("新增", this::onCreateConfirm)
                    .show();
        }

        /**
         * Empty names and the literal name "默认分组" are refused with a toast, returning before the
         * dialog is dismissed or any request is sent.
         */
        private void onCreateConfirm(DialogInterface dialog, int which) {
            InputDialog inputDialog = (InputDialog) dialog;
            String text = inputDialog.getInputText();
            if (TextUtils.isEmpty(text) || "默认分组".equals(text)) {
                ToastUtils.show("请输入分组名称");
                return;
            }
            dialog.dismiss();
            createGroup(text);
        }

        /**
         * On success, the new group is appended, with count 0, to both the cache and the adapter.
         * The server id comes from the "groupId" field of the response.
         */
        private void createGroup(String name) {
            ApiClient.create(ApiService2.class)
                    .addGroup(name)
                    .compose(ApiClient.applySchedulers())
                    .subscribe(new ApiObserver<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject jsonObject) {
                            String groupId = ApiObserver.getString(jsonObject, "groupId");
                            GroupBean bean = new GroupBean(groupId, name, 0);
                            groups.add(bean);
                            adapter.addData(bean);
                        }
                    });
        }

        /**
         * Takes the adapter position, which equals the cache index because both lists start with
         * the "all" row.
         */
        private void deleteGroup(final int groupIndex, String groupId) {
            ApiClient.create(ApiService2.class)
                    .deleteGroup(groupId)
                    .compose(ApiClient.applySchedulers())
                    .subscribe(new ApiObserver<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject jsonObject) {
                            // The row is removed from the adapter and the cache at the same index,
                            // keeping the two in step.
                            adapter.removeItem(groupIndex);
                            groups.remove(groupIndex);
                            // If the deleted group was the active one, the selection falls back to
                            // the "all" row. The listener is notified only when one is set,
                            // matching onItemClick.
                            if (groupIndex == EvidFilterView.this.groupIndex) {
                                EvidFilterView.this.groupIndex = 0;
                                if (filterListener != null) {
                                    final GroupBean bean = adapter.getItem(EvidFilterView.this.groupIndex);
                                    selectGroup(EvidFilterView.this.groupIndex, bean.getId(), bean.getText());
                                }
                            }
                        }
                    });
        }

        /**
         * Adapter for group rows. It also serves as the click listener for every row's delete
         * icon, which identifies its row through the view tag.
         */
        private class GroupAdapter extends BaseRecyclerAdapter<GroupBean> implements View.OnClickListener {
            LayoutInflater inflater;

            GroupAdapter(Context context) {
                inflater = LayoutInflater.from(context);
            }

            @Override
            public View onCreateItemView(ViewGroup parent, int viewType) {
                return inflater.inflate(R.layout.group_popup_window_item, parent, false);
            }

            @Override
            public void onBindItem(RecyclerHolder holder, GroupBean item, int position) {
                TextView title = holder.findView(R.id.title);
                TextView number = holder.findView(R.id.number);
                final GroupBean bean = getItem(position);
                title.setText(bean.getText());

                View delete = holder.getView(R.id.delete);
                // The tag stores the bound position, so the click handler must read it from the
                // tag rather than from the holder.
                delete.setTag(position);
                delete.setOnClickListener(this);
                // Positions 0 and 1 never show a delete icon, so the "all" row and the first
                // server group cannot be deleted from this list.
                if (position == 0 || position == 1) {
                    delete.setVisibility(GONE);
                } else {
                    delete.setVisibility(VISIBLE);
                }

                title.setTextColor(inflater.getContext().getResources().getColor(
                        groupIndex == position ? R.color.blue_bg : R.color.black_bg
                ));
                number.setText(bean.count + "个证据");
            }

            @Override
            public void onClick(View v) {
                // The position saved as a tag in onBindItem identifies which group to delete.
                final int index = (int) v.getTag();
                final GroupBean bean = getItem(index);
                MessageDialog messageDialog = new MessageDialog().setTitle("删除分组");
                messageDialog.setMessage("当前分组<" + bean.getText() + ">删除后，所属证据将移动到默认分组");
                // Deletion only starts after confirmation, and the dialog is shown on the Activity
                // taken from the inflater's context.
                messageDialog.setPositiveButton("确认删除", ((dialog, which) -> confirmDelete(index, bean, dialog, which)))
                        .show((Activity) inflater.getContext());
            }

            private void confirmDelete(int index, GroupBean bean, DialogInterface dialog, int which) {
                deleteGroup(index, bean.getId());
            }

            /**
             * The selection is applied only when a listener exists; the popup is dismissed either
             * way.
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (filterListener != null) {
                    final GroupBean bean = getItem(position);
                    selectGroup(position, bean.getId(), bean.getText());
                }
                popup.dismiss();
            }
        }

        /**
         * Commits the chosen group and notifies the listener with callListener true.
         */
        private void selectGroup(int index, String groupId, String text) {
            EvidFilterView.this.groupId = groupId;
            EvidFilterView.this.groupIndex = index;
            groupText.setText(text);
            buildFilterBean(true, false);
        }
    }

    /**
     * Sub-account popup with the same dimmed container layout as GroupPopup, minus the add button,
     * though the list still keeps the 48dp bottom margin.
     */
    private class AccountPopup {

        PopupWindow popup;
        AccountAdapter adapter;

        public AccountPopup(Context context, List<SubAccountBean> list) {
            final FrameLayout layout = new FrameLayout(context);
            final int margin = FileUtil.dp2px(context, 48);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = margin;

            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            adapter = new AccountAdapter(context);
            recyclerView.setAdapter(adapter);
            recyclerView.setBackgroundColor(Color.TRANSPARENT);
            recyclerView.setLayoutParams(lp);
            adapter.setData(list);
            layout.addView(recyclerView);

            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FileUtil.dp2px(context, 0.6f));
            lp.gravity = Gravity.BOTTOM;
            lp.bottomMargin = margin;
            View divider = new View(context);
            divider.setLayoutParams(lp);
            divider.setBackgroundResource(R.color.line_color);
            layout.addView(divider);

            FrameLayout container = new FrameLayout(context);
            container.setBackgroundColor(0x7f000000);
            container.setOnClickListener(this::onBackgroundClick);
            container.addView(layout, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            popup = new PopupWindow(container);
            popup.setTouchable(true);
            popup.setOutsideTouchable(false);
            popup.setFocusable(true);
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean consume = !popup.isOutsideTouchable();
                    if (consume) {
                        View view = popup.getContentView();
                        if (view != null) {
                            view.dispatchTouchEvent(event);
                        }
                    }
                    return popup.isFocusable() && consume;
                }
            });
            popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }

        private void onBackgroundClick(View v) {
            popup.dismiss();
        }

        private class AccountAdapter extends BaseRecyclerAdapter<SubAccountBean> {
            LayoutInflater inflater;

            AccountAdapter(Context context) {
                inflater = LayoutInflater.from(context);
            }

            @Override
            public View onCreateItemView(ViewGroup parent, int viewType) {
                // Reuses the group row layout and hides its delete icon once per created view, so
                // accounts cannot be deleted.
                View view = inflater.inflate(R.layout.group_popup_window_item, parent, false);
                View delete = ActivityUtils.findView(view, R.id.delete);
                delete.setVisibility(GONE);
                return view;
            }

            @Override
            public void onBindItem(RecyclerHolder holder, SubAccountBean item, int position) {
                TextView title = holder.findView(R.id.title);
                TextView number = holder.findView(R.id.number);
                final SubAccountBean bean = getItem(position);
                title.setText(String.format("%s %s", bean.getRealName(), bean.userAccount));
                // Row 0 shows only its account field. Every other row shows "real-name account",
                // with "--" standing in for an empty part; for example, an empty name and the
                // account "a1" give "-- a1".
                if (position == 0) {
                    title.setText(valueOrDash(bean.userAccount));
                } else {
                    title.setText(String.format("%s %s", valueOrDash(bean.realName), valueOrDash(bean.userAccount)));
                }

                title.setTextColor(inflater.getContext().getResources().getColor(
                        accountIndex == position ? R.color.blue_bg : R.color.black_bg
                ));
                number.setText(bean.obtainNum + "个证据");
            }

            /**
             * Treats null and empty alike, returning "--" for either.
             */
            private String valueOrDash(String text) {
                if (text == null || text.length() == 0)
                    return "--";
                return text;
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (filterListener != null) {
                    final SubAccountBean bean = getItem(position);
                    // The tab label is taken from the row's rendered title, so it matches the "--"
                    // formatting exactly.
                    TextView textView = (TextView) ActivityUtils.findView(itemView, R.id.title);
                    selectAccount(position, bean.sonUserId, textView.getText().toString());
                }
                popup.dismiss();
            }
        }

        /**
         * Commits the chosen sub-account and notifies the listener with callListener true.
         */
        private void selectAccount(int index, String sonUserId, String text) {
            EvidFilterView.this.accountId = sonUserId;
            EvidFilterView.this.accountIndex = index;
            accountText.setText(text);
            buildFilterBean(true, false);
        }
    }

    /**
     * Detailed filter sheet. Its toggles and dates are working copies of the outer state, written
     * back only when OK passes validation, so dismissing the sheet any other way discards edits.
     */
    private class FilterPopup implements View.OnClickListener {

        PopupWindow popup;
        private final RoundButton callButton, photoButton, recordButton, webButton, liveButton, screenButton;
        private final View statusNoView, statusSaveView, statusSaveApplyView, statusExpireView;
        private final View certificateNoView, certificateApplyView, letterNoApplyView, letterApplyView;

        private final View applyLayout;
        private final TextView startTimeText, endTimeText;
        private final SearchLayout searchLayout;
        /**
         * Local copies of the date range, so picking or clearing a date does not change the outer
         * range until OK.
         */
        private long startTime, endTime;
        /**
         * Set by setSaveOrApply after construction. The reset button uses it to restore the
         * defaults for the current mode.
         */
        private Boolean saveOrApply;

        public FilterPopup(Context context) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.filter_popup_window, null, false);
            // Clicks on the root view go through the same switch; any id without a case falls to
            // default and dismisses the popup.
            view.setOnClickListener(this);

            // Each toggle starts from the matching outer flag.
            callButton = findToggle(view, R.id.filter_call, callEnabled);
            photoButton = findToggle(view, R.id.filter_photo, photoEnabled);
            recordButton = findToggle(view, R.id.filter_record, recordEnabled);
            webButton = findToggle(view, R.id.filter_web, webEnabled);
            liveButton = findToggle(view, R.id.filter_live, liveEnabled);
            screenButton = findToggle(view, R.id.filter_screen, screenEnabled);

            statusNoView = findToggle(view, R.id.status_no, statusNoEnabled);
            statusSaveView = findToggle(view, R.id.status_save, statusSaveEnabled);
            statusSaveApplyView = findToggle(view, R.id.status_save_apply, statusSaveApplyEnabled);
            statusExpireView = findToggle(view, R.id.status_expire, statusExpireEnabled);

            certificateNoView = findToggle(view, R.id.certificate_no, certificateNoEnabled);
            certificateApplyView = findToggle(view, R.id.certificate_apply, certificateApplyEnabled);

            letterNoApplyView = findToggle(view, R.id.letter_no_apply, letterNoApplyEnabled);
            letterApplyView = findToggle(view, R.id.letter_apply, letterApplyEnabled);

            applyLayout = ActivityUtils.findView(view, R.id.layout_apply);

            ActivityUtils.findView(view, R.id.start_time).setOnClickListener(this);
            ActivityUtils.findView(view, R.id.end_time).setOnClickListener(this);
            startTimeText = (TextView) ActivityUtils.findView(view, R.id.tv_start_time);
            endTimeText = (TextView) ActivityUtils.findView(view, R.id.tv_end_time);
            ActivityUtils.findView(view, R.id.iv_clear_start).setOnClickListener(this);
            ActivityUtils.findView(view, R.id.iv_clear_end).setOnClickListener(this);
            ActivityUtils.findView(view, R.id.btn_reset).setOnClickListener(this);
            ActivityUtils.findView(view, R.id.btn_ok).setOnClickListener(this);
            searchLayout = (SearchLayout) ActivityUtils.findView(view, R.id.layout_search);
            // Pre-fills the search box with the last keyword that OK committed.
            searchLayout.setText(keyword);

            // Dates are shown only when set; 0 leaves the label empty.
            this.startTime = EvidFilterView.this.startTime;
            this.endTime = EvidFilterView.this.endTime;
            if (startTime > 0) {
                startTimeText.setText(DateUtils.format("yyyy-MM-dd", startTime));
            }
            if (endTime > 0) {
                endTimeText.setText(DateUtils.format("yyyy-MM-dd", endTime));
            }

            popup = new PopupWindow(view);
            popup.setTouchable(true);
            popup.setOutsideTouchable(false);
            popup.setFocusable(true);
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean consume = !popup.isOutsideTouchable();
                    if (consume) {
                        View view = popup.getContentView();
                        if (view != null) {
                            view.dispatchTouchEvent(event);
                        }
                    }
                    return popup.isFocusable() && consume;
                }
            });
            popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setBackgroundDrawable(new ColorDrawable(0x00000000));

        }

        private void toggle(View view) {
            view.setSelected(!view.isSelected());
        }

        /**
         * The picker always opens on today's date, not on a date chosen earlier.
         */
        private void showStartDatePickerDialog() {
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(
                    getContext(),
                    DatePickerDialog.THEME_HOLO_LIGHT,
                    createDateListener(true),
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
            dialog.show();
        }

        private void showEndDatePickerDialog() {
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(
                    getContext(),
                    DatePickerDialog.THEME_HOLO_LIGHT,
                    createDateListener(false),
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
            dialog.show();
        }

        /**
         * Start dates are pinned to 00:00:00 and end dates to 23:59:59 of the chosen day. Picking
         * the same day for both therefore gives an end later than the start, and that range passes
         * validation.
         */
        private DatePickerDialog.OnDateSetListener createDateListener(boolean isStartTime) {
            return new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // The year, month and day come from the picker. The calendar is built in the
                    // device's default time zone, and the milliseconds field is not reset.
                    Calendar calendar = Calendar.getInstance(Locale.CHINA);
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    calendar.set(Calendar.HOUR_OF_DAY, isStartTime ? 0 : 23);
                    calendar.set(Calendar.MINUTE, isStartTime ? 0 : 59);
                    calendar.set(Calendar.SECOND, isStartTime ? 0 : 59);
                    final long time = calendar.getTimeInMillis();
                    if (isStartTime) {
                        startTime = time;
                        startTimeText.setText(DateUtils.format("yyyy-MM-dd", time));
                    } else {
                        endTime = time;
                        endTimeText.setText(DateUtils.format("yyyy-MM-dd", time));
                    }
                }
            };
        }

        /**
         * Selects the view, attaches this listener, then deselects it when the flag is off. For
         * ImageView this goes through onClick, which for every toggle id only reaches toggle(), so
         * the views end up in the same state.
         */
        @SuppressWarnings("unchecked")
        private <T extends View> T findToggle(View view, int id, boolean selected) {
            View v = ActivityUtils.findView(view, id);
            v.setSelected(true);
            v.setOnClickListener(this);
            if (!selected) {
                if (v instanceof ImageView) {
                    onClick(v);
                } else {
                    v.setSelected(false);
                }
            }
            return (T) v;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filter_call:
                case R.id.filter_photo:
                case R.id.filter_live:
                case R.id.filter_web:
                case R.id.filter_record:
                case R.id.filter_screen:
                case R.id.certificate_no:
                case R.id.certificate_apply:
                case R.id.letter_no_apply:
                case R.id.letter_apply:
                case R.id.status_no:
                case R.id.status_save:
                case R.id.status_save_apply:
                case R.id.status_expire:
                    // A toggle only flips its own selection; the OK validation enforces any
                    // constraints between toggles.
                    toggle(v);
                    break;
                // Clearing resets the local value to 0, meaning unbounded.
                case R.id.iv_clear_start:
                    startTimeText.setText("");
                    startTime = 0;
                    break;
                case R.id.iv_clear_end:
                    endTimeText.setText("");
                    endTime = 0;
                    break;
                case R.id.start_time:
                    showStartDatePickerDialog();
                    break;
                case R.id.end_time:
                    showEndDatePickerDialog();
                    break;
                // Reset restores every type toggle, both dates and the keyword, then restores the
                // statuses allowed by the current mode. Views hidden by setSaveOrApply keep their
                // cleared state, so in mode true only the "no" status is set again.
                case R.id.btn_reset:
                    callButton.setSelected(true);
                    photoButton.setSelected(true);
                    liveButton.setSelected(true);
                    webButton.setSelected(true);
                    recordButton.setSelected(true);
                    screenButton.setSelected(true);

                    startTimeText.setText("");
                    startTime = 0;
                    endTimeText.setText("");
                    endTime = 0;
                    searchLayout.clear();

                    if (saveOrApply == null) {
                        statusNoView.setSelected(true);
                        statusSaveView.setSelected(true);
                        statusSaveApplyView.setSelected(true);
                        statusExpireView.setSelected(false);
                        certificateApplyView.setSelected(true);
                        certificateNoView.setSelected(true);
                        letterApplyView.setSelected(true);
                        letterNoApplyView.setSelected(true);
                    } else if (saveOrApply) {
                        statusNoView.setSelected(true);
                    } else {
                        statusSaveView.setSelected(true);
                        statusSaveApplyView.setSelected(true);
                        statusExpireView.setSelected(false);
                        certificateApplyView.setSelected(true);
                        certificateNoView.setSelected(true);
                        letterApplyView.setSelected(true);
                        letterNoApplyView.setSelected(true);
                    }
                    break;
                // Validation stops at the first failed check and leaves the sheet open. If every
                // check passes, the case falls through into default, which dismisses it.
                case R.id.btn_ok:
                    if (allUnselected(callButton, photoButton, liveButton, webButton, recordButton, screenButton)) {
                        ToastUtils.show("请选择证据类型");
                        break;
                    }
                    if (allUnselected(statusNoView, statusSaveView, statusSaveApplyView, statusExpireView)) {
                        ToastUtils.show("请选择证据状态");
                        break;
                    }
                    // The end time must not be earlier than the start time. An end of 0 is
                    // unbounded and skips the check, and a start of 0 always passes.
                    if (endTime > 0 && endTime < startTime) {
                        ToastUtils.show("取证查询的结束时间不能早于开始时间");
                        break;
                    }
                    // Certificate and letter choices are required only when at least one of the
                    // save, save-and-apply or expire statuses is selected.
                    if (!allUnselected(statusSaveView, statusSaveApplyView, statusExpireView)) {
                        if (allUnselected(certificateNoView, certificateApplyView)) {
                            ToastUtils.show("请选择保管证书状态");
                            break;
                        }
                        if (allUnselected(letterApplyView, letterNoApplyView)) {
                            ToastUtils.show("请选择保管函状态");
                            break;
                        }
                    }

                    // Every toggle, the keyword and both dates are committed together, so the
                    // outer state is never partly updated.
                    keyword = searchLayout.getText().toString();
                    callEnabled = callButton.isSelected();
                    photoEnabled = photoButton.isSelected();
                    recordEnabled = recordButton.isSelected();
                    webEnabled = webButton.isSelected();
                    liveEnabled = liveButton.isSelected();
                    screenEnabled = screenButton.isSelected();
                    statusSaveEnabled = statusSaveView.isSelected();
                    statusNoEnabled = statusNoView.isSelected();
                    statusSaveApplyEnabled = statusSaveApplyView.isSelected();
                    statusExpireEnabled = statusExpireView.isSelected();
                    certificateApplyEnabled = certificateApplyView.isSelected();
                    certificateNoEnabled = certificateNoView.isSelected();
                    letterApplyEnabled = letterApplyView.isSelected();
                    letterNoApplyEnabled = letterNoApplyView.isSelected();
                    EvidFilterView.this.startTime = this.startTime;
                    EvidFilterView.this.endTime = this.endTime;
                    // Notifies the listener with the new filter and marks the tab as filtered;
                    // later confirmations leave that label as it is.
                    buildFilterBean(true, false);
                    filterText.setText("已筛选");
                // Reached by the fall-through after a successful OK and by any id without a case,
                // such as a click on the root view.
                default:
                    popup.dismiss();
                    break;
            }
        }

        /**
         * Hides and deselects the statuses that do not apply to the mode. In mode true it also
         * hides the apply section. Null leaves the sheet unchanged.
         */
        public void setSaveOrApply(Boolean saveOrApply) {
            this.saveOrApply = saveOrApply;
            if (saveOrApply == null) return;
            if (saveOrApply) {
                statusSaveView.setVisibility(GONE);
                statusSaveApplyView.setVisibility(GONE);
                statusExpireView.setVisibility(GONE);

                statusSaveView.setSelected(false);
                statusSaveApplyView.setSelected(false);
                statusExpireView.setSelected(false);

                applyLayout.setVisibility(GONE);
            } else {
                statusNoView.setVisibility(GONE);
                statusNoView.setSelected(false);
            }
        }
    }
}
