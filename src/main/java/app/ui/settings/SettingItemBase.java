/*
 * Builds a setting row by inflating a subclass-chosen layout into this ConstraintLayout, giving it
 * a ripple background and storing its title, line, right-text and arrow views in SettingItemView
 * fields. Both constructors inflate immediately, so getLayoutId runs before any subclass field
 * initializer and must not depend on subclass state.
 */
package app.ui.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvovan.cys.photo.widget.SettingItemView;
import com.cys.privacyphoto.R;

public abstract class SettingItemBase extends ConstraintLayout {
    public SettingItemBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public SettingItemBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        // With this as root, the layout is attached here and the row itself is returned, so the
        // lookups below search the newly added children.
        View content = ViewGroup.inflate(getContext(), getLayoutId(), this);
        // Only SettingItemView subclasses this base
        SettingItemView settingItemView = (SettingItemView) this;
        if (content != null) {
            settingItemView.setBackgroundResource(R.drawable.custom_ripple_bg);
            settingItemView.titleView = content.findViewById(R.id.tv_title);
            settingItemView.lineView = content.findViewById(R.id.line);
            settingItemView.rightTextView = content.findViewById(R.id.tv_right_text);
            settingItemView.arrowView = content.findViewById(R.id.iv_arrow);
        }
    }

    /**
     * 子类需要重写，返回子类的布局id
     */
    public abstract int getLayoutId();
}
