/*
 * Shows the user's photo evidence as a pull-to-refresh list with a status switch, an optional
 * time-range filter, swipe-to-delete rows and a batch selection mode. Status 1 loads every local
 * database row at once; other statuses page through a server list. Refresh and load-more go
 * through loadPage, which ends in finishRefresh to settle the title bar, empty hint and status
 * switch. selectMode, selectedIds, selectStatus, statistics and the filter bounds are shared by
 * the click handlers, the adapter and the activity results, and onRightClick is the only place
 * that enters or leaves select mode.
 */
package com.telrevex.cloud.ui.evid;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.AccountUtil;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidRecordBean;
import com.telrevex.cloud.bean.EvidStatisticsBean;
import com.telrevex.cloud.bean.PhotoEvidBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.DatePickerBuilder;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.ui.evid.detail.EvidDetailActivity;
import com.telrevex.cloud.widget.EmptyHintView;
import com.telrevex.cloud.widget.EvidApplyNotary;
import com.telrevex.cloud.widget.EvidStatusSwitch;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;
import com.zenvatro.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import common.util.ActivityUtils;
import common.util.DateUtils;
import common.util.FileUtil;
import common.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TakePhotoListActivity extends BaseActivity {

	/**
	 * Request codes for launched pages. REQUEST_TAKE_PHOTO also serves as the permission request
	 * code, and REQUEST_POSITION lets the detail page report which row to remove.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_EDIT_TITLE = 2;
	private static final int REQUEST_OTHER = 3;
	private static final int REQUEST_POSITION = 4;

	@BindView(R.id.take_photo) 	View mTakePhoto;
	@BindView(R.id.tvTimeFilter) TextView tvTimeFilter;
	@BindView(R.id.iv_clear_search) View ivClearSearch;
	@BindView(R.id.refresh_layout) 	TwinklingRefreshLayout mRefreshLayout;
	@BindView(R.id.recycler_view) 	RecyclerView mRecyclerView;
	@BindView(R.id.tv_tips) View mViewTips;
	@BindView(R.id.switch_status)
	EvidStatusSwitch mStatusSwitch;
	@BindView(R.id.empty_hint_view) EmptyHintView mEmptyHintView;
	@BindView(R.id.evidApplyNotary) EvidApplyNotary mEvidApplyNotary;
	@BindView(R.id.ll_batch_upload) View mLLBatchUpload;
	@BindView(R.id.btn_batch_upload) Button btnBatchUpload;
	@BindView(R.id.tv_selected_count) TextView mTvSelectCount;
	private PhotoEvidAdapter photoAdapter;
	/**
	 * Last page that returned rows. It is set only when a page is non-empty, so an empty load-more
	 * asks for the same next page again.
	 */
	private int currentPage;

	/**
	 * selectedIds is non-null exactly while this is true, because onRightClick creates the set on
	 * entry and nulls it on exit.
	 */
	private boolean selectMode;
	private Set<String> selectedIds; // 选择模式下，选中的证据 id 集合

	/**
	 * Null until the first loadStatistics success; until then getStatusCount reports 0 for every
	 * tab.
	 */
	private EvidStatisticsBean statistics;
	private int selectStatus = 1; // 当前选中的状态
	/**
	 * Filter bounds in epoch milliseconds. A value of 0 means no bound, and loadPage then leaves
	 * that side out of the query.
	 */
	private long filterStartTime;
	private long filterEndTime;

	@OnClick({R.id.take_photo, R.id.tvTimeFilter, R.id.iv_clear_search, R.id.iv_search, R.id.btn_batch_upload})
	void onClick(View v) {
		switch (v.getId()) {
			case R.id.take_photo:
				// The camera page opens from onRequestPermissionsResult, and only when every
				// requested permission is granted.
				FileUtil.requestPermissions(this, getString(R.string.take_photo), REQUEST_TAKE_PHOTO,
						Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.ACCESS_FINE_LOCATION);
				break;

			case R.id.tvTimeFilter:
				showTimePicker();
				break;

			case R.id.iv_clear_search:
				// Both bounds are reset before the refresh so that loadPage(1) runs with no time
				// filter.
				tvTimeFilter.setText("");
				filterStartTime = 0;
				filterEndTime = 0;
				mRefreshLayout.startRefresh();
				ivClearSearch.setVisibility(View.GONE);
				break;

			case R.id.iv_search:
				mRefreshLayout.startRefresh();
				break;

			case R.id.btn_batch_upload:
				// The array is sized by the selection but filled in adapter order, matching each
				// row's id against selectedIds.
				EvidBean[] param = new EvidBean[selectedIds.size()];
				int index = 0;
				for (PhotoEvidBean bean : photoAdapter.getData()) {
					if (selectedIds.contains(bean.evidId)) {
						param[index++] = App.getDb().find(EvidBean.class, bean.evidId);
					}
				}
				SaveEvidPayTipActivity.start(this, REQUEST_OTHER, 370, param);
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		FileUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (FileUtil.isAllGranted(permissions, grantResults)) {
			ActivityUtils.startForResult(this, TakePhotoActivity.class, REQUEST_TAKE_PHOTO);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.take_photo_list_activity;
	}

	@Override
	protected void onRightClick(View v) {

		// Taken from the status before the toggle. Status 1 uses the batch upload bar; every other
		// status uses the notary bar instead.
		final boolean isCertificate = selectStatus == 1;

		if (!selectMode) {
			mLLBatchUpload.setVisibility(isCertificate ? View.VISIBLE : View.GONE);
			mEvidApplyNotary.setVisibility(isCertificate ? View.GONE : View.VISIBLE);
			mTakePhoto.setVisibility(View.INVISIBLE);
			getTitleBar().setRightText("取消");
			selectMode = true;
			// A fresh set on entry means no earlier selection carries over, which is why the count
			// is reset to 0 below.
			selectedIds = new HashSet<>();
		} else {
			selectMode = false;
			mLLBatchUpload.setVisibility(View.GONE);
			mEvidApplyNotary.setVisibility(View.GONE);
			mTakePhoto.setVisibility(View.VISIBLE);
			getTitleBar().setRightText(selectStatus == 1 ? "批量存" : "批量");
			selectedIds = null;
		}

		// 批量存时，选择模式下禁止加载更多；其他状态始终允许加载更多
		if (isCertificate) {
			mRefreshLayout.setEnableLoadmore(!selectMode);
		} else {
			mRefreshLayout.setEnableLoadmore(true);
		}
		// While selecting, pull-to-refresh is off, so loadPage(1), which empties the adapter,
		// cannot clear the rows being picked.
		mRefreshLayout.setEnableRefresh(!selectMode);
		// Rebinding every row swaps the action text for the selection icon and turns swiping on or
		// off.
		photoAdapter.notifyDataSetChanged();
		updateSelectCount(0);
	}

	@Override
	public void onEvent(int code, Object obj) {
		// Event code 10 reloads the list from the first page.
		if (code == 10) {
			loadPage(1);
		}
	}

	@Override
	protected void initView(Bundle savedInstanceState) {

		selectMode = false;
		mLLBatchUpload.setVisibility(View.GONE);
		mEmptyHintView.setVisibility(View.GONE);
		mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) { // 加载第1页
				// startRefresh elsewhere in this class reaches loadPage through this callback.
				loadPage(1);
			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) { // 加载第n页（除第1页外）
				loadPage(currentPage + 1);
			}
		});

		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		photoAdapter = new PhotoEvidAdapter();
		mRecyclerView.setAdapter(photoAdapter);

		mEvidApplyNotary.setRightViewEnableBackground(R.mipmap.img_evid_list_notary_1blue);
		mEvidApplyNotary.setOnApplyClickListener(this::applyNotary);

		mStatusSwitch.setOnStatusListener(new EvidStatusSwitch.OnStatusListener() {
			@Override
			public void onStatusChanged(int status) {
				if (status == 5) {
					mStatusSwitch.setSelected(true); // 进入即将过期列表后，不再显示小红点
				}
				mViewTips.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
				selectStatus = status;
				mRefreshLayout.startRefresh();
			}

			@Override
			public int getStatusCount(int status) {
				if (statistics == null) {
					return 0;
				}
				switch (status) {
					case 3:
						return statistics.notYetNum;
					case 4:
						return statistics.alreadyNum;
					case 5:
						return statistics.soonExpireNum;
				}
				return statistics.totalEvid;
			}
		});

		// Triggers onRefresh, so the first page loads together with the statistics request.
		mRefreshLayout.startRefresh();
		loadStatistics();
		registerEvent();
	}

	// 先交给 SwipeItemLayout 处理触摸事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// SwipeItemLayout sees every touch on the screen before normal dispatch reaches the rows.
		SwipeItemLayout.handleTouchEvent(mRecyclerView, ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_TAKE_PHOTO:
				case REQUEST_OTHER:
					// Leaving select mode first keeps the selection bars from lingering after the
					// status tab changes.
					if (selectMode) {
						onRightClick(null);
					}
					// A new photo switches to status 1; a finished REQUEST_OTHER switches to
					// status 2 and counts one more item locally.
					mStatusSwitch.setStatus(requestCode == REQUEST_TAKE_PHOTO ? 1 : 2);
					if (requestCode == REQUEST_OTHER) {
						adjustStatistics(false);
					}
					break;

				case REQUEST_EDIT_TITLE:
					if (data != null) {
						// The edit page returns the row index and new title; a missing index falls
						// back to row 0.
						int position = data.getIntExtra("index", 0);
						String name = data.getStringExtra("title");
						PhotoEvidBean item = photoAdapter.getItem(position);
						item.setEvidName(name);
						photoAdapter.notifyItemChanged(position);
					}
					break;

				case REQUEST_POSITION:
					int position = data.getIntExtra("position", 0);
					// The detail page returns the position it was opened with, so that row is
					// removed and the statistics are fetched again.
					photoAdapter.removeItem(position);
					adjustStatistics(true);
					refreshHeaderState(false);
					break;

				case 126:
					// 126 is the request code passed to renewEvid, so after a renewal both the
					// list and the counters reload.
					mRefreshLayout.startRefresh();
					loadStatistics();
					break;
			}
		} else if (resultCode == 8002 && REQUEST_TAKE_PHOTO == requestCode) { // 拍照页返回 8002 时关闭本页
			finish();
		}
	}

	private void applyNotary(boolean allMode) {

		// Apply-all in the notary bar maps straight onto selecting or clearing every eligible row.
		selectAll(allMode);
	}

	/**
	 * Binds each evidence row. The action text and the hidden delete view share one click handler,
	 * which finds the row through the position stored in each view's tag.
	 */
	private class PhotoEvidAdapter extends BaseRecyclerAdapter<PhotoEvidBean> implements View.OnClickListener {
		private LayoutInflater inflater = getLayoutInflater();

		@Override
		public View onCreateItemView(ViewGroup parent, int viewType) {
			return inflater.inflate(R.layout.take_photo_item, parent, false);
		}

		@Override
		public void onBindItem(RecyclerHolder holder, PhotoEvidBean item, int position) {
			SwipeItemLayout layout = (SwipeItemLayout) holder.itemView;
			// Rows cannot be swiped open while select mode is on.
			layout.setCanSwipe(!selectMode);
			ImageView ivImage = holder.getImageView(R.id.iv_evid_img);
			TextView tvEvidName = holder.getTextView(R.id.tv_evid_name);
			TextView tvDate = holder.getTextView(R.id.tv_date_time);
			TextView tvType = holder.getTextView(R.id.text_view_not_save_evid);
			TextView tvStatus = holder.getTextView(R.id.tv_operation);
			tvStatus.setOnClickListener(this);
			tvStatus.setTag(position);
			View viewDelete = holder.getView(R.id.tv_delete);
			viewDelete.setTag(position);
			viewDelete.setOnClickListener(this);
			ImageView ivStatus = holder.getImageView(R.id.imageview_select_img);
			// Saved items show the notary action and, when isShowRemain holds, an expired or
			// expiring label; unsaved items always show the not-saved label and the save action.
			if (item.isSaveToServer()) {
				ivImage.setImageResource(R.mipmap.ic_photo_save);
				tvType.setText(item.isStorageEnd() ? "（已过期）" : "（即将过期）");
				tvType.setVisibility(item.isShowRemain() ? View.VISIBLE : View.GONE);
				tvStatus.setText(getString(R.string.apply_notary));
			} else {
				ivImage.setImageResource(R.mipmap.ic_photo_not_save);
				tvType.setText("（未存证）");
				tvType.setVisibility(View.VISIBLE);
				tvStatus.setText("存证");
			}
			if (selectMode) {
				ivStatus.setVisibility(View.VISIBLE);
				tvStatus.setVisibility(View.GONE);
				// selectedIds is non-null here because selectMode is true only while the set
				// exists.
				if (selectedIds.contains(item.evidId)) {
					ivStatus.setImageResource(R.mipmap.img_evid_list_selected1);
				} else {
					ivStatus.setImageResource(R.mipmap.img_evid_list_unselected);
				}
			} else {
				ivStatus.setVisibility(View.GONE);
				tvStatus.setVisibility(View.VISIBLE);
			}
			tvEvidName.setText(item.getEvidName());
			tvDate.setText(item.getShortTime());
		}

		@Override
		public void onClick(View v) {
			int position = (int) v.getTag();
			PhotoEvidBean item = getItem(position);
			switch (v.getId()) {
				case R.id.tv_operation:
					// For a saved item an ended storage period leads to renewal, a limited account
					// only gets a toast, and otherwise a notary application starts.
					if (item.isSaveToServer()) {
						if (item.isStorageEnd()) {
							EvidActions.renewEvid(getActivity(),item.detailUrl, item.downloadUrl, null, 126);
						} else if (AccountUtil.isLimitedVersion()) {
							ToastUtils.show("该版本不支持出证操作，请在PC上申请出证");
						} else {
							EvidActions.applyNotary(getActivity(),item.evidId);
						}
					} else {
						// Offline evidence cannot go to the save page; the toast and
						// handleOfflineEvid take its place.
						if (item.isOfflineEvid) {
							ToastUtils.show("当前证据为离线证据");
							AccountUtil.handleOfflineEvid(getApplicationContext());
							return;
						}
						SaveEvidPayTipActivity.start(TakePhotoListActivity.this, REQUEST_OTHER, 370,
								new EvidBean[]{App.getDb().find(EvidBean.class, item.evidId)});
					}
					break;

				case R.id.tv_delete:
					MessageDialog builder = new MessageDialog().setTitle("提示");
					// Saved items without delete rights get an information dialog with no delete
					// option.
					if (item.isSaveToServer() && !item.canDeleteEvid()) {
						builder.setMessage(getString(R.string.delete_no_auth))
								.setPositiveButton("我知道了", null);
					} else {
						builder.setMessage(getString(R.string.delete_tips))
							   .setPositiveButton(null, (di, which) -> onDeleteConfirmed(item, position, di, which))
							   .setNegativeButton(null, null);
					}
					builder.show(getActivity());
					break;
			}
		}

		private void onDeleteConfirmed(PhotoEvidBean item, int position, DialogInterface dialog, int which) {
			// Server deletions remove the row only in the deleteEvid callback through removeItem,
			// so a failed request leaves the row in place.
			if (item.isSaveToServer()) {
				confirmDelete(position, item.deleteUrl);
			} else {
				// Unsaved evidence exists only on the device. The file and its database rows are
				// removed, with no server call.
				new File(item.localPath).delete();
				App.getDb().delete(PhotoEvidBean.class, item.evidId);
				App.getDb().delete(EvidBean.class, item.evidId);
				App.getDb().delete(EvidRecordBean.class, item.evidId);
				photoAdapter.removeItem(position);
				refreshHeaderState(false);
			}
			SwipeItemLayout.handleTouchEvent(mRecyclerView, null);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PhotoEvidBean item = getItem(position);
			if (selectMode) { // 批量模式下，点击状态切换
				// Expired items are never selected; tapping one opens renewal instead.
				if (item.isStorageEnd()) {
					EvidActions.renewEvid(getActivity(), item.detailUrl, item.downloadUrl, null, 126);
					return;
				}

				ImageView ivStatus = (ImageView) ActivityUtils.findView(view, R.id.imageview_select_img);
				if (selectedIds.contains(item.evidId)) {
					selectedIds.remove(item.evidId);
					ivStatus.setImageResource(R.mipmap.img_evid_list_unselected);
				} else if (selectStatus == 1 && selectedIds.size() >= 30) {
					ToastUtils.show(R.string.upload_picture_max_num_hint);
				} else {
					// checkSelectLimit receives the size the selection would have after adding; a
					// true result cancels the add.
					if (mEvidApplyNotary.checkSelectLimit(selectedIds.size() + 1)) {
						return;
					}
					if (item.isOfflineEvid) {
						ToastUtils.show("当前证据为离线证据");
						AccountUtil.handleOfflineEvid(getApplicationContext());
						return;
					}
					selectedIds.add(item.evidId);
					ivStatus.setImageResource(R.mipmap.img_evid_list_selected1);
				}
				updateSelectCount(selectedIds.size());
			} else { // 非批量模式下，点击详情
				// Only saved items open details, with the row position and REQUEST_POSITION so the
				// result can remove that row.
				if (item.isSaveToServer()) {
					EvidDetailActivity.start(getActivity(), position, item.detailUrl, item.downloadUrl, REQUEST_POSITION);
				}
			}
		}
	}

	private void refreshHeaderState(boolean fullRefresh) {
		// A page-1 load passes true, so any open selection is dropped before the header is
		// rebuilt.
		if (fullRefresh && selectMode) {
			onRightClick(null);
		}

		mEmptyHintView.setVisibility(photoAdapter.isEmpty() ? View.VISIBLE : View.GONE);
		if (!photoAdapter.isEmpty()) {
			// Right text is "取消" while selecting, otherwise "批量存" for status 1 and "批量" for the
			// others; an empty list clears it.
			getTitleBar().setRightText(selectMode ? "取消" : selectStatus == 1 ? "批量存" : "批量");
			if (selectMode) {
				updateSelectCount(selectedIds != null ? selectedIds.size() : 0);
			}
		} else {
			getTitleBar().setRightText(null);
		}
	}

	private void confirmDelete(int position, String url) {
		EvidActions.deleteEvid(this, url, () -> removeItem(position));
	}

	private void adjustStatistics(boolean delete) {
		// Deletions always refetch the counters. An addition with counters already loaded bumps
		// them locally, for example totalEvid 7 and notYetNum 2 become 8 and 3.
		if (statistics == null || delete) {
			loadStatistics();
		} else {
			++statistics.totalEvid;
			++statistics.notYetNum;
		}
	}

	/**
	 * Stops both the refresh and load-more animations whichever one started, then re-enables the
	 * status switch that loadPage disabled.
	 */
	private void finishRefresh(boolean fromStart) {
		refreshHeaderState(fromStart);
		mRefreshLayout.finishLoadmore();
		mRefreshLayout.finishRefreshing();
		updateStatusSwitch(true);
	}

	private void loadStatistics() {
		ApiClient.create(ApiService2.class)
				 .getEvidStatistics(5)
				 .compose(ApiClient.applySchedulers())
				 .subscribe(new ApiObserver<EvidStatisticsBean>() {
					 @Override
					 public void onSuccess(EvidStatisticsBean bean) {
						 statistics = bean;
						 // The tips dot is shown only while some items are about to expire and the
						 // switch has not been selected yet; an expiring count of 0 or below
						 // always hides it.
						 if (statistics.soonExpireNum > 0 && !mStatusSwitch.isSelected()) {
							 mStatusSwitch.setTipsVisible(true);
						 } else if (statistics.soonExpireNum <= 0) { // 统计后，修改红点状态
							 mStatusSwitch.setTipsVisible(false);
						 }
					 }
				 });
	}

	private void showTimePicker() {
		// The positive button runs onTimeSet, which moves this same builder to its second step, so
		// the first confirm picks the start and a later one the end.
		new DatePickerBuilder().setTitle("设置开始时间").setSecondStep(false)
			.setPositiveButton("下一步", (picker, year, month, day, hour, minute, second) ->
					onTimeSet(picker, year, month, day, hour, minute, second))
			.show(getActivity());
	}

	// 列表加载开始时传 false，加载结束后传 true
	private void updateStatusSwitch(boolean finished) {
		// Passing false at the start of a load and true in finishRefresh keeps the tabs from
		// changing while a request is running.
		mStatusSwitch.setStatusEnabled(finished, selectStatus);
	}

	private void loadPage(final int page) {
		if (page == 1) {
			// Page 1 empties the list right away, before either the local or the server branch
			// runs.
			photoAdapter.setData(new PhotoEvidBean[0]);
		}
		updateStatusSwitch(false);
		if (selectStatus != 1) {
			// Server bounds are sent as millisecond strings, or as empty strings when unset.
			String startTime = filterStartTime > 0? filterStartTime +"":"";
			String endTime = filterEndTime > 0? filterEndTime+"":"";
			ApiClient.create(ApiService2.class)
					.getEvidList(5,page, EvidStatusSwitch.flipTabIndex(selectStatus), EvidStatusSwitch.statusToCode(selectStatus),
							EvidStatusSwitch.expiringToCode(selectStatus), startTime, endTime)
					.map(ApiObserver.mapper(json -> parseEvidList(json)))
					.compose(ApiClient.applySchedulers())
					.subscribe(new ApiObserver<List<PhotoEvidBean>>() {
						@Override
						public void onSuccess(List<PhotoEvidBean> list) {
							// An empty page with rows already shown means the end was reached; an
							// empty first page leaves the empty hint to refreshHeaderState.
							if (!list.isEmpty()) {
								currentPage = page;
								if (currentPage == 1) {
									photoAdapter.setData(list);
								} else {
									photoAdapter.addData(list);
								}
							} else if (!photoAdapter.isEmpty()) { // 非首次加载空数据，有提示
								ToastUtils.show("已加载全部");
							}
						}

						@Override
						public void onFinish() {
							finishRefresh(page == 1);
						}
					});
			return;
		}
		// Status 1 reads the whole local table on page 1, so any later page only reports that
		// everything is loaded.
		if (page == 1) {
			UserBean user = App.getAccount();
			// 加载本地数据库中的数据，所有本地数据全部加载
			StringBuilder b = new StringBuilder();
			// The filter matches the current account's user id and org id, then adds optional time
			// bounds written as yyyy-MM-dd_HH:mm:ss text and sorts newest first.
			b.append("evid_nnsnas").append("='").append(user.userId)
			 .append("' and ");
			b.append("org_id").append("='").append(user.orgId)
			 .append("'");
			if (filterStartTime > 0) {
				b.append(" and ").append("time")
				 .append(">='").append(DateUtils.format("yyyy-MM-dd_HH:mm:ss", filterStartTime))
				 .append('\'');
			}
			if (filterEndTime > 0) {
				b.append(" and ").append("time")
				 .append("<='").append(DateUtils.format("yyyy-MM-dd_HH:mm:ss", filterEndTime))
				 .append('\'');
			}
			b.append(" order by ").append("time").append(" desc");
			List<PhotoEvidBean> dbList = App.getDb()
														  .query(PhotoEvidBean.class, b.toString(), null);
			for (PhotoEvidBean it : dbList) {
				// Local rows get initSomething with no delEvid value and false, while server rows
				// get the response's delEvid and true.
				it.initSomething(null, false);
			}
			photoAdapter.setData(dbList);
			currentPage = 1;
		} else {
			ToastUtils.show("已加载全部");
		}
		finishRefresh(page == 1);
	}

	private List<PhotoEvidBean> parseEvidList(JsonObject json) throws Exception {
		// delEvid is read once per response and handed to every parsed item of the list array.
		String delEvid = ApiObserver.getString(json, "delEvid");
		List<PhotoEvidBean> res = new Gson()
				.fromJson(json.get("list"),
						new TypeToken<ArrayList<PhotoEvidBean>>() {
						}.getType());
		for (PhotoEvidBean it : res) {
			it.initSomething(delEvid, true);
		}
		return res;
	}

	private void removeItem(int position) {
		// Runs only after a successful server delete, then refetches the counters and updates the
		// header.
		photoAdapter.removeItem(position);
		adjustStatistics(true);
		refreshHeaderState(false);
	}

	private void onTimeSet(DatePickerBuilder dialog, int year, int month, int day, int hour,
						   int minute, int second) {

		// On the first step the earlier text is dropped; on the second the end time is appended
		// after "~" to the start text.
		final String prevTime = dialog.isSecondStep() ? tvTimeFilter.getText().toString() : "";
		// Fields are unpadded, so month 3 at 9:05:00 shows as "-3-" and "9:5:0".
		final String currentTime = String.format(Locale.CHINESE, "%d-%d-%d %d:%d:%d",
				year, month, day, hour, minute, second);
		tvTimeFilter.setText(prevTime.length() == 0? currentTime : prevTime + "~" + currentTime);
		final Calendar calendar = Calendar.getInstance();
		// The picker's month is 1-based while Calendar's is 0-based, so month 3 becomes index 2.
		calendar.set(year, month - 1, day, hour, minute, second);
		// isSecondStep is read before setSecondStep(true) below, so the first confirm writes the
		// start and any later confirm writes the end.
		if (dialog.isSecondStep()) {
			filterEndTime = calendar.getTimeInMillis();
		} else {
			filterStartTime = calendar.getTimeInMillis();
		}
		ivClearSearch.setVisibility(View.VISIBLE);
		dialog.setTitle("设置结束时间");
		dialog.setSecondStep(true);
	}

	private void selectAll(boolean allMode) {
		// allMode 为 true 时选中全部可选项，否则清空选择
		if (photoAdapter != null && selectedIds != null) {
			if (allMode) {
				boolean canShow = true;
				for (PhotoEvidBean item : photoAdapter.getData()) {
					if (item.isStorageEnd()) {
						// Only the first expired item opens a renewal page; every expired item is
						// skipped.
						if (canShow) {
							canShow = false;
							EvidActions.renewEvid(getActivity(), item.detailUrl, item.downloadUrl, null, 126);
						}
						continue;
					}
					// Stops at the first item that checkSelectLimit rejects, leaving the ids
					// chosen so far.
					if (mEvidApplyNotary.checkSelectLimit(selectedIds.size() + 1)) {
						break;
					}
					selectedIds.add(item.evidId);
				}
			} else {
				selectedIds.clear();
			}
			// The count and all rows are refreshed once after the loop rather than per item.
			updateSelectCount(selectedIds.size());
			photoAdapter.notifyDataSetChanged();
		}
	}

	private void updateSelectCount(int selected) {
		if (selectStatus != 1) {
			// Non-1 statuses pass the count, the ids and the row total to the notary bar, which is
			// enabled only with at least one item selected.
			mEvidApplyNotary.updateCount(selected, selectedIds, photoAdapter.getItemCount());
			mEvidApplyNotary.setRightViewEnable(selected != 0);
		} else {
			mTvSelectCount.setText(getString(R.string.select_count, selected));
			// With nothing selected the upload button is grey, black-text and disabled; any
			// selection turns it blue, white-text and enabled.
			if (selected == 0) {
				btnBatchUpload.setBackgroundResource(R.mipmap.img_button_gray);
				btnBatchUpload.setTextColor(Color.BLACK);
				btnBatchUpload.setEnabled(false);
			} else {
				btnBatchUpload.setBackgroundResource(R.drawable.bg_button_blue);
				btnBatchUpload.setTextColor(Color.WHITE);
				btnBatchUpload.setEnabled(true);
			}
		}
	}
}
