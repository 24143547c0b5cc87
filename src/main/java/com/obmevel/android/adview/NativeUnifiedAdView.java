/*
 * Builds a native ad layout in code: a vertical stack holding a header row (logo, title, two-line
 * description and two hidden buttons) above a media area where a MediaView and a poster image
 * overlap, plus a hidden centered frame. Every constructor runs init, which creates the child
 * views and stores them in public fields. Callers reach those views through the getters to bind ad
 * content. The numeric IDs exist so the header's RelativeLayout rules can place views against the
 * logo, the title and the download button.
 */
package com.obmevel.android.adview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevel.android.p1.ad.common.UiUtils;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

public class NativeUnifiedAdView extends NativeAdContainer {

    /**
     * Fixed IDs used by the RelativeLayout rules below. They must not clash with other IDs in the
     * header, or the rules would resolve to the wrong view.
     */
    public static final int IMAGE_LOGO_ID = 100000;
    public static final int BTN_DOWNLOAD_ID = 100001;
    public static final int TEXT_TITLE_ID = 100002;
    /**
     * Empty frame added last and left GONE. Nothing in this class adds children to it or makes it
     * visible.
     */
    public FrameLayout adFrameLayout;
    public Button btnCta;
    public Button btnDownload;
    public ImageView imgLogo ;
    public ImageView imgPoster;
    public MediaView gdtMediaView;
    public TextView textDesc;
    public TextView textTitle;

    public NativeUnifiedAdView(Context context) {
        super(context);
        init(context);
    }

    public NativeUnifiedAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NativeUnifiedAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FrameLayout getAdFrameLayout() {
        return adFrameLayout;
    }

    public Button getBtnCta() {
        return btnCta;
    }

    public Button getBtnDownload() {
        return btnDownload;
    }

    public MediaView getGdtMediaView() {
        return gdtMediaView;
    }

    public ImageView getImgLogo() {
        return imgLogo;
    }

    public ImageView getImgPoster() {
        return imgPoster;
    }

    public TextView getTextDesc() {
        return textDesc;
    }

    public TextView getTextTitle() {
        return textTitle;
    }

    /**
     * Each call creates a new view tree, adds it to this container and overwrites the field
     * references, which is why each constructor calls it exactly once.
     */
    public void init(Context context) {

        LinearLayout mainLinear = new LinearLayout(context);
        mainLinear.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLinear.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        imgLogo = new ImageView(context);
        imgLogo.setId(IMAGE_LOGO_ID);
        // The logo is a 48x48 dp square pinned to the top start corner. Its 10 dp end margin sets
        // the gap before the title column.
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(UiUtils.dp2px(context, 48), UiUtils.dp2px(context, 48));
        iconLayoutParams.setMarginEnd(UiUtils.dp2px(context, 10));
        iconLayoutParams.bottomMargin = UiUtils.dp2px(context, 1);
        iconLayoutParams.topMargin = UiUtils.dp2px(context, 10);
        iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        imgLogo.setLayoutParams(iconLayoutParams);
        relativeLayout.addView(imgLogo);

        btnDownload = new Button(context);
        btnDownload.setId(BTN_DOWNLOAD_ID);
        // The download button is a 55x55 dp square at the end edge, with its top aligned to the
        // logo's top.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(UiUtils.dp2px(context, 55), UiUtils.dp2px(context, 55));
        layoutParams.setMarginEnd(UiUtils.dp2px(context, 10));
        layoutParams.bottomMargin = UiUtils.dp2px(context, 10);
        layoutParams.topMargin = UiUtils.dp2px(context, 10);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, IMAGE_LOGO_ID);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);

        btnDownload.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        btnDownload.setLayoutParams(layoutParams);
        btnDownload.setTextColor(Color.WHITE);
        // The button starts hidden, yet the title and description still use it as their end anchor
        // through START_OF.
        btnDownload.setVisibility(View.GONE);
        relativeLayout.addView(btnDownload);

        btnCta = new Button(context);
        btnCta.setVisibility(View.GONE);
        // btnCta shares the same LayoutParams instance as btnDownload, so both sit in the same
        // spot and a change to the params of one changes the other. btnCta has no ID, so no rule
        // anchors on it.
        btnCta.setLayoutParams(layoutParams);
        relativeLayout.addView(btnCta);

        textTitle = new TextView(context);
        textTitle.setId(TEXT_TITLE_ID);
        // The title sits between the logo and the download button, 3 dp below the logo's top, on
        // one line cut with an end ellipsis.
        RelativeLayout.LayoutParams textTitleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textTitleLayoutParams.setMarginStart(UiUtils.dp2px(context, 6));
        textTitleLayoutParams.addRule(RelativeLayout.ALIGN_TOP, IMAGE_LOGO_ID);
        textTitleLayoutParams.addRule(RelativeLayout.END_OF, IMAGE_LOGO_ID);
        textTitleLayoutParams.addRule(RelativeLayout.START_OF, BTN_DOWNLOAD_ID);
        textTitleLayoutParams.topMargin = UiUtils.dp2px(context, 3);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textTitle.setSingleLine(true);
        textTitle.setEllipsize(TextUtils.TruncateAt.END);
        textTitle.setLayoutParams(textTitleLayoutParams);
        relativeLayout.addView(textTitle);

        textDesc = new TextView(context);
        RelativeLayout.LayoutParams textDescLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textDescLayoutParams.setMarginStart(UiUtils.dp2px(context, 6));
        textDescLayoutParams.setMarginEnd(UiUtils.dp2px(context, 6));
        // ALIGN_BOTTOM to the logo combined with BELOW the title makes the description span from
        // under the title to the logo's bottom edge. Longer text is cut at two lines with an end
        // ellipsis.
        textDescLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, IMAGE_LOGO_ID);
        textDescLayoutParams.addRule(RelativeLayout.BELOW, TEXT_TITLE_ID);
        textDescLayoutParams.addRule(RelativeLayout.END_OF, IMAGE_LOGO_ID);
        textDescLayoutParams.addRule(RelativeLayout.START_OF, BTN_DOWNLOAD_ID);
        textDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textDesc.setMaxLines(2);
        textDesc.setEllipsize(TextUtils.TruncateAt.END);
        textDesc.setLayoutParams(textDescLayoutParams);
        relativeLayout.addView(textDesc);

        // media container
        FrameLayout frameLayout = new FrameLayout(context);
        // The media area spans the full width, wraps its content height and is centered
        // horizontally in the vertical stack.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        frameLayout.setLayoutParams(frameLayoutParams);

        gdtMediaView = new MediaView(context);
        // The MediaView and the poster are both children of one FrameLayout, so they overlap. The
        // poster is added second and is drawn on top.
        frameLayout.addView(gdtMediaView);

        imgPoster = new ImageView(context);
        // FIT_XY stretches the poster to the view's bounds without keeping its aspect ratio.
        imgPoster.setScaleType(ImageView.ScaleType.FIT_XY);
        frameLayout.addView(imgPoster);

        mainLinear.addView(relativeLayout);
        mainLinear.addView(frameLayout);
        adFrameLayout = new FrameLayout(context);
        adFrameLayout.setVisibility(GONE);
        // mainLinear is added before adFrameLayout. The frame's own params center it within this
        // container.
        this.addView(mainLinear);
        FrameLayout.LayoutParams adFrameLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adFrameLp.gravity = Gravity.CENTER;
        adFrameLayout.setLayoutParams(adFrameLp);
        addView(adFrameLayout);
    }
}
