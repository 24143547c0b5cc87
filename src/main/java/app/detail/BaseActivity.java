package app.detail;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(getLayoutId());
        //沉浸式状态栏
        ImmersionBar hh = ImmersionBar.with(this);
        // Sets up the immersive status bar with dark icons and a 0.2 alpha.
        hh.statusBarDarkFont(true, 0.2f);
        hh.init();
        //在绑定之前需要调用setContentView
        ButterKnife.bind(this);

        initData();
        initViews();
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
