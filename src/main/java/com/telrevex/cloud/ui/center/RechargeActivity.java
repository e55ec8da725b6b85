/*
 * Shows the account's coin balance and, for accounts that may top up, a selectable list of
 * recharge plans that ends in a tips footer, then places an order for the chosen plan. initView
 * builds the adapter before initContent runs. initContent chooses between the child-account notice
 * and the plan list, and it always requests the balance. The adapter records the selected row
 * while binding, and the add-money button reads that position to call pay, which creates an order
 * and hands the returned orderString to AliPayBean. Tapping the balance text reloads it.
 */
package com.telrevex.cloud.ui.center;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.AliPayBean;
import com.telrevex.cloud.bean.OrgBean;
import com.telrevex.cloud.bean.RechargeBean;
import com.telrevex.cloud.http.ApiService;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.ui.BaseActivity;
import com.google.gson.JsonObject;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;

import common.util.FileUtil;

import java.util.List;

public class RechargeActivity extends BaseActivity {

  @BindView(R.id.tv_balance)
  TextView tvBalance;
  @BindView(R.id.tv_tips)
  TextView tvEmptyTips;
  @BindView(R.id.button_add_money)
  Button btnRecharge;

  @BindView(R.id.layout_button)
  View layoutButton;
  @BindView(R.id.layout_data)
  View layoutData;
  @BindView(R.id.recycler_view_recharge)
  RecyclerView recyclerView;

  /**
   * Created in initView before initContent runs, so the network callbacks and updateEmptyState
   * find it set; onClick still checks it for null.
   */
  private RechargeAdapter adapter ;

  /**
   * Shows the given tip in place of the list when the adapter holds no rows, and shows the list
   * otherwise; the tip text is replaced only in the empty case.
   */
  private void updateEmptyState(String emptyTips) {
      // 列表为空时显示提示
      boolean isEmpty = adapter.isEmpty();
      if (isEmpty){
          tvEmptyTips.setText(emptyTips);
      }
      tvEmptyTips.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
      layoutData.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
  }

  private void loadBalance() {
      // This placeholder stays until a response arrives; onError replaces it so the user can see
      // the balance was not refreshed.
      tvBalance.setText("刷新中...");
      ApiClient.create(ApiService3.class)
              .queryBalance(1)
              .compose(ApiClient.applySchedulers())
              .subscribe(new ApiObserver<JsonObject>() {

                  @Override
                  public void onError(int code, String message) {
                      super.onError(code, message);
                      tvBalance.setText("未刷新");
                  }

                  @Override
                  public void onSuccess(JsonObject response) {
                      // Both amounts are cast to int and turned into strings first, because the
                      // lengths of those strings decide where the spans start.
                      String present = String.valueOf((int) getNumber(response, "present")) ;
                      String token = String.valueOf((int) getNumber(response, "token")) ;

                      String tokenSplit = String.format("%s 个公证币/ ", token);
                      String presentSplit = String.format("%s 个水晶币", present);


                      int smallTextSize = FileUtil.dp2px(getActivity(), 14.0F);
                      // The spans cover each unit label and leave the numbers at the view's own
                      // size and color. Example: token 12 and present 5 give tokenSplit of length
                      // 9, so tokenIndex is {2, 9}; presentSplit has length 6, so presentIndex is
                      // {10, 15}.
                      int[] tokenIndex = {token.length(), tokenSplit.length()};
                      int[] presentIndex = {tokenSplit.length() + present.length(), tokenSplit.length() + presentSplit.length()};

                      final SpannableString balance = new SpannableString(tokenSplit + presentSplit);

                      // Each range needs its own span object, because setting an already attached
                      // span again moves it instead of adding a copy.
                      final AbsoluteSizeSpan small1 = new AbsoluteSizeSpan(smallTextSize);
                      final AbsoluteSizeSpan small2 = new AbsoluteSizeSpan(smallTextSize);
                      final int textColor = 0xff404040 ;
                      final ForegroundColorSpan color1 = new ForegroundColorSpan(textColor);
                      final ForegroundColorSpan color2 = new ForegroundColorSpan(textColor);

                      balance.setSpan(small1, tokenIndex[0], tokenIndex[1], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                      balance.setSpan(small2, presentIndex[0], presentIndex[1], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                      balance.setSpan(color1, tokenIndex[0], tokenIndex[1], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                      balance.setSpan(color2, presentIndex[0], presentIndex[1], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                      tvBalance.setText(balance);
                  }
              });
  }

  private void loadRechargeList() {
        // 获取充值列表
        ApiClient.create(ApiService.class)
                .getRechargeList()
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<List<RechargeBean>>() {

                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);
                      updateEmptyState("加载失败！");
                    }

                    @Override
                    public void onSuccess(List<RechargeBean> list) {
                        // Only a non-empty result changes the adapter. The first plan is
                        // preselected so the pay button has a default, and a blank RechargeBean is
                        // appended to back the footer that getItemViewType reserves for the last
                        // row.
                        if ( ! list.isEmpty()) {
                            list.get(0).setSelected(true);
                            list.add(new RechargeBean());
                            adapter.setData(list);
                        }
                        // Runs on both branches, so the loading tip set by initContent is hidden
                        // once rows exist.
                        updateEmptyState(null);
                    }
                });
    }

    private void initContent() {
        // Child accounts cannot recharge, so they get a notice with an image above the text and
        // neither the plan list nor the pay button; the plan list is never requested for them.
        if (OrgBean.isChildAccount()) {
            Drawable drawable= androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.tip_child_account_addmoney);
            // setCompoundDrawables draws nothing unless bounds are set, unlike the
            // intrinsic-bounds variant, so the bounds are taken from the drawable's own size here.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
            tvEmptyTips.setCompoundDrawables(null, drawable, null, null);
            tvEmptyTips.setPadding(0, 20, 0, 0);
            tvEmptyTips.setText("子账号无法进行充值，如果公证币不足，\n请联系主账号进行充值");
            tvEmptyTips.setVisibility(View.VISIBLE);

            layoutData.setVisibility(View.GONE);
            layoutButton.setVisibility(View.GONE);
        } else {
            updateEmptyState("加载中...");
            loadRechargeList();
        }
        // Runs for every account type, so child accounts still see their balance.
        loadBalance();
    }

    class RechargeAdapter extends BaseRecyclerAdapter<RechargeBean> {

        /**
         * Returned only for the last row; every other row uses the base adapter's type.
         */
        private static final int FOOTER_TYPE = 1;

        /**
         * Read once when the adapter is built; it decides which tips text the footer shows.
         */
        private boolean isOrgAccount = OrgBean.isOrgAccount();
        /**
         * -1 means nothing is selected yet. onBindItem sets this field when it binds a selected
         * bean, so the value is only as current as the last bind.
         */
        private int selectedPosition = -1 ;

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
          if (viewType == FOOTER_TYPE){
              return getLayoutInflater().inflate(R.layout.recharge_footer_view, parent, false);
          }
          return getLayoutInflater().inflate(R.layout.recharge_item, parent, false);
        }

      int getSelectedPosition() {
            return selectedPosition;
        }

      @Override
      public void onBindItem(RecyclerHolder holder, RechargeBean bean, int pos) {

        // The footer row is backed by the blank bean and shows only the tips text, so no plan
        // fields are read for it.
        if (getItemViewType(pos) == FOOTER_TYPE){
          holder.getTextView(R.id.tv_recharge_tips)
                  .setText(isOrgAccount ? R.string.recharge_org_tips : R.string.recharge_personal_tips);
          return ;
        }

        ImageView ivSelected = holder.getImageView(R.id.iv_recharge_select);
        TextView tvNotaryMoney = holder.getTextView(R.id.tv_notary_money);
        TextView tvMoney = holder.getTextView(R.id.tv_money);
        TextView tvGiveNotaryMoney = holder.getTextView(R.id.tv_give_notary_money);
        TextView tvUnit = holder.getTextView(R.id.tv_unit);

        ivSelected.setSelected(bean.isSelected());
        // The position is recorded during binding rather than on click; after a click,
        // notifyDataSetChanged rebinds the rows and this line updates it.
        if (bean.isSelected()){
          selectedPosition = pos ;
        }

        // The price in taxPrice is shown after a currency sign, while principalAmount and
        // giftAmount are coin amounts labeled with rechargeCurrencyName.
        tvUnit.setText(bean.rechargeCurrencyName);
        tvNotaryMoney.setText(bean.principalAmount);
        tvMoney.setText(String.format("¥%s",bean.taxPrice));
        // The else branch hides the gift line explicitly, because a recycled row may still show
        // the gift of a previous plan.
        if (bean.isFavorable()) {
          tvGiveNotaryMoney.setVisibility(View.VISIBLE);
          tvGiveNotaryMoney.setText(String.format("赠送%s%s", bean.giftAmount, bean.rechargeCurrencyName));
        }else {
          tvGiveNotaryMoney.setVisibility(View.GONE);
        }

      }

      // 最后一项是底部提示
      @Override
      public int getItemViewType(int pos) {
        // pos > 0 keeps a list with one row from treating that row as the footer. Example: three
        // plans plus the appended blank bean give 4 rows, so only pos 3 is the footer.
        if (pos > 0 && pos == getItemCount() - 1){
          return FOOTER_TYPE ;
        }
        return super.getItemViewType(pos);
      }

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        super.onItemClick(parent, view, pos, id);
        // The footer row is no option: tapping it keeps the selection that pay charges.
        if (getItemViewType(pos) == FOOTER_TYPE) {
          return;
        }
        // The old choice is cleared before the new one is marked, so at most one bean is selected;
        // the full refresh then redraws both rows.
        if (selectedPosition >= 0){
          getItem(selectedPosition).setSelected(false);
        }
        getItem(pos).setSelected(true);
        notifyDataSetChanged();
      }
    }

  @Override
  protected void initView(Bundle savedInstanceState) {

    adapter = new RechargeAdapter();
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    recyclerView.setAdapter(adapter);
    initContent();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.recharge_activity;
  }

  private void pay(RechargeBean rechargeBean) {
    // Sends the plan's price, item id and principal amount. onError adds nothing to the base
    // handling.
    ApiClient.create(ApiService.class)
            .createRechargeOrder(rechargeBean.taxPrice, rechargeBean.itemId, rechargeBean.principalAmount)
            .compose(ApiClient.applySchedulers())
            .subscribe(new ApiObserver<JsonObject>() {

              @Override
              public void onError(int code, String message) {
                super.onError(code, message);
              }

              @Override
              public void onSuccess(JsonObject response) {
                AliPayBean bean = new AliPayBean();
                // The response's orderString field goes unchanged to AliPayBean.aliPay2 together
                // with this activity.
                bean.aliPay2(getActivity(), getString(response, "orderString"));
              }
            });
  }

  @OnClick({R.id.tv_balance, R.id.button_add_money})
  void onClick(View view) {
    switch (view.getId()) {
      case R.id.tv_balance:
        loadBalance();
        break;
      case R.id.button_add_money:
        // Nothing happens until a selected row has been bound. loadRechargeList preselects the
        // first plan, so this check passes once the plan list has loaded and been bound.
        if (adapter != null && adapter.getSelectedPosition() >= 0){
          pay(adapter.getItem(adapter.getSelectedPosition()));
        }
        break;
      default:
        break;
    }
  }
}
