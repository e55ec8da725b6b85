/*
 * Hosts four tab fragments in one container and switches between them with a single fragment
 * transaction per tap. The fragments are tagged "tab0" to "tab3", so after the activity is
 * recreated, initView recovers them from the fragment manager instead of adding duplicates. The
 * visible fragment is kept in current. It gets touch events first, and permission results and back
 * presses go through it.
 */
package com.telrevex.cloud.ui.main;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.BaseFragment;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.ui.RootActivity;

/**
 * The main screen: the tabs home, evidence, online application and personal centre. Each tab's fragment is added
 * once and then shown or hidden.
 */
public class MainActivity extends BaseActivity {
    @BindView(R.id.tab_home)
    CompoundButton mHome;
    @BindView(R.id.tab_evid)
    CompoundButton mEvid;
    @BindView(R.id.tab_web)
    CompoundButton mWeb;
    @BindView(R.id.tab_center)
    CompoundButton mCenter;

    /**
     * Indexed by tab: 0 home, 1 evidence list, 2 web, 3 centre. A null slot means that tab's
     * fragment has not been created yet.
     */
    private final BaseFragment[] fragments = new BaseFragment[4];
    private BaseFragment current;

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        FragmentManager manager = getSupportFragmentManager();
        for (int i = 0; i < fragments.length; i++) {
            // Fragments the system restored are found by their tag; the others stay null and are
            // created the first time they are shown.
            fragments[i] = (BaseFragment) manager.findFragmentByTag("tab" + i);
        }
        // Always opens on the home tab, even after a restore.
        showTab(0);
    }

    @OnClick({R.id.tab_home, R.id.tab_evid, R.id.tab_web, R.id.tab_center})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_home:
                showTab(0);
                break;
            case R.id.tab_evid:
                showTab(1);
                break;
            case R.id.tab_web:
                showTab(2);
                break;
            case R.id.tab_center:
                showTab(3);
                break;
        }
    }

    /**
     * Hides every added fragment, then adds the target the first time or shows it later, all in
     * one transaction. commitNowAllowingStateLoss runs the transaction at once, so current is
     * valid right after this call, and it does not throw if state was already saved.
     */
    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (BaseFragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        if (fragments[index] == null) {
            // Example: the first tap on the web tab, index 2, creates a WebFragment tagged "tab2".
            fragments[index] = index == 0 ? new HomeFragment() : index == 1 ? new EvidListFragment()
                    : index == 2 ? new WebFragment() : new CenterFragment();
            transaction.add(R.id.container, fragments[index], "tab" + index);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commitNowAllowingStateLoss();
        current = fragments[index];
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The current fragment sees every touch first; if it consumes the touch, the activity's
        // normal dispatch is skipped.
        if (current != null && current.dispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result goes to EvidActions together with the fragment that is shown now.
        EvidActions.onRequestPermissionsResult(current, requestCode, permissions, grantResults);
    }

    /** Back goes back in the web tab while it can; otherwise the app exits. */
    @Override
    public void onBackPressed() {
        if (current instanceof WebFragment && ((WebFragment) current).goBackIfPossible()) {
            return;
        }
        // Otherwise RootActivity.launch is called with 2 instead of this activity finishing
        // itself.
        RootActivity.launch(this, 2);
    }
}
