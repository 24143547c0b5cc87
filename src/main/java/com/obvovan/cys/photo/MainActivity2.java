/*
 * Runs a three-page tab screen: two FolderFragment pages, given the strings "photo" and "file",
 * and a settings page. The pages sit in a ViewPagerFixed through a TabPagerAdapter, and a
 * MagicIndicator tab strip sits on top through a CommonNavigator. onCreate fills the fragment list
 * before it builds the pager adapter, so the pages show in list order. The activity is on the
 * default EventBus only between onStart and onStop, so PathWrapper events posted while it is
 * stopped do not reach it. Back is held while the file page's adapter is in edit mode.
 */
package com.obvovan.cys.photo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.folder.FolderAdapter;
import app.ui.folder.DismissProgressTask;
import app.ui.folder.FolderFragment;
import app.ui.settings.TabAdapter;
import app.photo.list.TabPagerAdapter;
import app.photo.detail.PathWrapper;

import com.obvovan.cys.photo.activity.LoginActivity;
import com.obvovan.cys.photo.fragment.SettingMainFragment;
import com.obvovan.cys.photo.widget.ViewPagerFixed;
import com.cys.privacyphoto.R;

import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity2 extends AppCompatActivity implements TabAdapter.OnTabSelectListener {

    /**
     * Pages in tab order: index 0 is the photo folders, 1 the file folders, 2 the settings page;
     * the capacity of 3 matches these three pages.
     */
    public List<Fragment> fragments = new ArrayList<>(3);
    public ViewPagerFixed viewPager;

    public TabAdapter navigatorAdapter;
    public TabPagerAdapter pagerAdapter;

    public MagicIndicator magicIndicator;
    public CommonNavigator navigator;
    public Context context;

    public FolderFragment photoFragment, fileFragment;

    @Override
    public void onBackPressed() {
        // while the file tab is in edit mode, back leaves that mode instead of closing
        boolean canBack;
        // Only the file page is checked, so edit mode on the photo page does not hold back; a null
        // adapter counts as not editing and lets back go through.
        FolderAdapter adapter = fileFragment.adapter;
        if (adapter != null && adapter.editMode) {
            // Back is used up here: DismissProgressTask runs on the UI thread for the file page
            // and the activity stays open.
            fileFragment.getActivity().runOnUiThread(new DismissProgressTask(fileFragment));
            canBack = false;
        } else {
            canBack = true;
        }
        if (canBack) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        setContentView(R.layout.activity_main2);
        // Runtime permission requests exist only from API 23 on; request code 100 is not handled
        // anywhere in this class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            requestPermissions(permissions, 100);
        }
        viewPager = findViewById(R.id.vp_content);
        magicIndicator = findViewById(R.id.mi_main_tab);
        Bundle bundle = new Bundle();
        // Each fragment gets its own Bundle, and the mode string is stored under a null key, so it
        // is read back with getString(null).
        bundle.putString(null, "photo");
        photoFragment = new FolderFragment();
        photoFragment.setArguments(bundle);
        fragments.add(photoFragment);
        fileFragment = new FolderFragment();
        bundle = new Bundle();
        bundle.putString(null, "file");
        fileFragment.setArguments(bundle);
        fragments.add(fileFragment);
        fragments.add(new SettingMainFragment());

        navigator = new CommonNavigator(this);
        navigatorAdapter = new TabAdapter(getResources().getStringArray(R.array.tabnames), this);
        navigator.setAdapter(navigatorAdapter);
        navigator.setAdjustMode(true);
        magicIndicator.setNavigator(navigator);
        // Ties the tab strip to the pager so that swiping moves the tab highlight.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        context = this;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageCallback(final PathWrapper mPathWrapper) {
        Log.d("MainActivity2", "onMessageCallback");
        // Every PathWrapper event opens LoginActivity and the payload is not read; ThreadMode.MAIN
        // delivers the event on the main thread.
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairing register here with unregister in onStop keeps one registration at a time;
        // EventBus throws if an object is registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
