/*
 * Base for portrait screens. onCreate fixes the orientation, sets the layout the subclass names,
 * makes the status bar font dark, binds views, and then calls initData before initViews. Between
 * onStart and onStop the screen is registered on the default EventBus, so while it is started a
 * posted PathWrapper opens LoginActivity with type "bgSwitch" on the main thread.
 */
package app.detail;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

import app.photo.detail.PathWrapper;

import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;
import com.obvovan.cys.photo.activity.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(getLayoutId());
        //沉浸式状态栏
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true, 0.2f);
        immersionBar.init();
        //在绑定之前需要调用setContentView
        ButterKnife.bind(this);

        // Subclasses can rely on initData running before initViews, and on bound views being ready
        // in both.
        initData();
        initViews();
    }

    /**
     * While a screen built on this base is started, the app's return from the background
     * (LifeCycleChecker's PathWrapper) opens the lock over it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageCallback(final PathWrapper mPathWrapper) {
        Intent bgIntent = new Intent(this, LoginActivity.class);
        bgIntent.putExtra("type", "bgSwitch");
        startActivity(bgIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps the two calls paired across each
        // start/stop cycle, so a stopped screen gets no PathWrapper events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 布局
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * 初始化View
     */
    public abstract void initViews();

    /**
     * 初始化数据
     */
    public abstract void initData();
}
