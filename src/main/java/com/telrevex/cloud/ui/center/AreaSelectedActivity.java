/*
 * Lets the user drill down from province to city to district in one list and returns the chosen
 * path to the caller. The area raw resource is read on an IO thread and passed to the main thread,
 * where it is split into province entries. Each click parses only the chosen entry's sub-text into
 * the next level, and the level field decides how a click or a back press is handled. initAdapter
 * must run before loading, so the adapter exists when the data arrives.
 */
package com.telrevex.cloud.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.ui.BaseActivity;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;

import common.util.FileUtil;
import common.util.PinyinHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

public class AreaSelectedActivity extends BaseActivity {

    private static final int LEVEL_PROVINCE = 1;//省
    private static final int LEVEL_CITY = 2;//市
    private static final int LEVEL_DISTRICT = 3;//区县

    @BindView(R.id.recycler_view) RecyclerView recyclerView;

    private List<String> provinces;
    private List<String> cities;
    private List<String> districts;

    private String[] provinceData;//省
    private String[] cityData;//市
    private String[] districtData;//区县

    private int level = LEVEL_PROVINCE;//当前选择级别：省/市/区
    private BaseRecyclerAdapter<String> adapter;
    /**
     * Holds the province, city and district names at indices 0, 1 and 2; a slot only means
     * something up to the current level.
     */
    private String[] selectedNames = new String[3];


    /**
     * Keeps the text before the first splitter character of each entry, so "P$rest" gives "P", and
     * an entry with no splitter is kept whole. The splitter sits inside a regex character class,
     * so "$" and "|" match literally.
     */
    private List<String> toNameList(String[] items, String splitter) {
        List<String> list = new ArrayList<>();
        for (String item : items) {
            String key = item.split("[" + splitter + "]")[0];
            list.add(key);
        }
        return list;
    }

    /**
     * Finds the first entry that contains key anywhere and returns the text after key plus one
     * separator character: key "C1" and entry "C1,D1,D2" give "D1,D2". An entry equal to key, no
     * match, or null items all give "", which callers treat as the last level.
     */
    private String findSubData(String[] items, String key) {
        if (items == null) {
            return "";
        }
        for (String item : items) {
            if (item.contains(key)) {
                if (item.length() > key.length()) {
                    return item.substring(key.length() + 1);
                }
                break;
            }
        }
        return "";
    }

    /**
     * Scanner splits on whitespace by default, so the tokens are joined back to back and every
     * space and line break in the resource is dropped.
     */
    private String readAreaData() {
        InputStream inputStream = getResources().openRawResource(R.raw.area);
        Scanner scanner = new Scanner(inputStream, Charset.forName("UTF-8").name());
        StringBuilder result = new StringBuilder();
        while (scanner.hasNext()) {
            result.append(scanner.next());
        }
        scanner.close();

        App.closeQuietly(inputStream);
        return result.toString();
    }


    /**
     * Reads on an RxJava IO thread and delivers on the Android main thread, so the adapter is only
     * updated on the UI thread.
     */
    private void loadAreaData() {
        Observable.create(e -> emitAreaData(e)).subscribeOn(io.reactivex.schedulers.Schedulers.io()) // 指定运行在子线程
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()) // 指定回调 onNext、onError、onComplete 运行在 android 主线程
                .subscribe(o -> onAreaDataLoaded(o));//加载完成
    }

    private void emitAreaData(ObservableEmitter<Object> e) throws Exception {
        String json = readAreaData();
        e.onNext(json);
        e.onComplete();
    }

    private void onAreaDataLoaded(Object o) throws Exception {
        // Provinces are separated by "#", and each name ends at "$". provinceData is kept so the
        // clicked province's sub-text can be looked up later.
        provinceData = splitValues((String) o, "#");
        provinces = toNameList(provinceData, "$");

        Collections.sort(provinces, pinyinComparator);

        adapter.setData(provinces);
    }


    /**
     * From city or district this restores the previous list without parsing it again; from
     * province it leaves the screen.
     */
    private void onHeaderClick(View view) {
        if (view.getId() == android.R.id.home) {
            switch (level) {
                case LEVEL_CITY:
                    adapter.setData(provinces);
                    level = LEVEL_PROVINCE;
                    break;
                case LEVEL_DISTRICT:
                    adapter.setData(cities);
                    level = LEVEL_CITY;
                    break;
                case LEVEL_PROVINCE:
                    onBackPressed();
                    break;
            }
        }
    }


    /**
     * Returns the "/"-joined names under the "area" extra with RESULT_OK.
     */
    private void finishWithArea(String area) {
        Intent intent = new Intent();
        intent.putExtra("area", area);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    private void initAdapter() {
        getBackButton().setOnClickListener(view -> {
            onHeaderClick(view);
        });

        recyclerView.setAdapter(adapter = new BaseRecyclerAdapter<String>() {

            @Override
            public View onCreateItemView(ViewGroup parent, int viewType) {
                return getLayoutInflater().inflate(R.layout.text_selected_item, parent, false);
            }

            @Override
            public void onBindItem(RecyclerHolder holder, String item, int position) {
                holder.getTextView(R.id.tv_content).setText(item);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                super.onItemClick(parent, view, position, id);
                switch (level) {
                    case LEVEL_PROVINCE:
                        selectedNames[0] = getItem(position);
                        // The level moves forward before the lookup, so a province with no
                        // sub-text finishes the screen with just its name.
                        level = LEVEL_CITY;
                        String sub1 = findSubData(provinceData, selectedNames[0]);
                        if (TextUtils.isEmpty(sub1)) {//没有更多级别
                            String area = String.format("%s", selectedNames[0]);
                            finishWithArea(area);
                        } else {
                            // For example, sub-text "C1,D1,D2|C2" splits on "|" into city entries
                            // "C1,D1,D2" and "C2", whose names are "C1" and "C2".
                            cityData = splitValues(sub1, "|");
                            cities = toNameList(cityData, ",");

                            Collections.sort(cities, pinyinComparator);

                            adapter.setData(cities);
                        }
                        break;
                    case LEVEL_CITY:
                        selectedNames[1] = getItem(position);
                        level = LEVEL_DISTRICT;
                        String sub2 = findSubData(cityData, getItem(position));
                        if (TextUtils.isEmpty(sub2)) {//没有更多级别
                            String area = String.format("%s/%s", selectedNames[0], selectedNames[1]);
                            finishWithArea(area);
                        } else {
                            districtData = splitValues(sub2, ",");
                            // Arrays.asList is backed by districtData, so the sort below also
                            // reorders districtData.
                            districts = Arrays.asList(districtData);

                            Collections.sort(districts, pinyinComparator);

                            adapter.setData(districts);
                        }
                        break;
                    case LEVEL_DISTRICT:
                        selectedNames[2] = getItem(position);

                        String area = String.format("%s/%s/%s", selectedNames[0], selectedNames[1], selectedNames[2]);
                        finishWithArea(area);
                        break;
                }
            }
        });
    }

    private String[] splitValues(String value, String splitter) {
        return value != null ? value.split("[" + splitter + "]") : null;
    }


    /**
     * Sorting is by the pinyin of the first character only, on both sides, so names with the same
     * initial do not compare as equal and the order stays consistent.
     */
    private Comparator<String> pinyinComparator = (o1, o2) -> {
        // Only the first character of each name is converted and compared, so names that share an
        // initial return 0. Collections.sort is stable, so those names keep their order from the
        // data. An empty name would make substring throw.
        String p1 = PinyinHelper.getInstance().toPinyin(o1.substring(0, 1));
        String p2 = PinyinHelper.getInstance().toPinyin(o2.substring(0, 1));
        return p1.compareTo(p2);
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // Must come after initAdapter, because the load callback calls adapter.setData.
        initAdapter();
        loadAreaData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.area_selected_activity;
    }
}
