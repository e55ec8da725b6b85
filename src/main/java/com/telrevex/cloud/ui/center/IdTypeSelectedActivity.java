/*
 * Shows the ID types from AppConstants.ID_TYPES as a list and returns the tapped one to the
 * caller. Tapping a row puts its name in the "idType" extra with RESULT_OK and closes the screen.
 * initAdapter must run before setData, since it creates typeAdapter.
 */
package com.telrevex.cloud.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.telrevex.cloud.AppConstants;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.IdTypeBean;
import com.telrevex.cloud.ui.BaseActivity;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;

public class IdTypeSelectedActivity extends BaseActivity {

    @BindView(R.id.recycler_view_id_type)
    RecyclerView recyclerView;

    private BaseRecyclerAdapter<IdTypeBean> typeAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.id_type_selected_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Must come before setData, because typeAdapter is assigned inside initAdapter.
        initAdapter();

        typeAdapter.setData(AppConstants.ID_TYPES);
    }

    private void initAdapter() {
        recyclerView.setAdapter(typeAdapter = new BaseRecyclerAdapter<IdTypeBean>() {

            @Override
            public View onCreateItemView(ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.text_selected_item, parent, false);

                return view;
            }

            @Override
            public void onBindItem(RecyclerHolder holder, IdTypeBean item, int position) {
                // Each row shows only the type's name.
                holder.getTextView(R.id.tv_content).setText(item.name);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                super.onItemClick(parent, view, position, id);
                Intent intent = new Intent();
                IdTypeBean atteBean = getItem(position);
                // Only the name is returned, not the whole bean.
                intent.putExtra("idType", atteBean.name);
                // The result is set before onBackPressed closes the screen, so the caller receives
                // it.
                setResult(RESULT_OK, intent);
                onBackPressed();
            }
        });
    }
}
