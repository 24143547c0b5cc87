package app.common.core.base.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import app.download.ad.ActionResult;
import app.download.api.config.DownloadSettings;
import app.download.api.dialog.DialogInfo;
import app.download.core.api.download.callback.DownloadCallback;
import app.download.core.api.download.model.DownloadModel;
import app.download.core.base.impl.model.AdDownloadModel;
import app.download.core.engine.downloader.impl.ChunkCountCalculator;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide settings and services of the ad download part: the app context, the host settings
 * JSON, the host callbacks and the ways to open a deep link, an app or the market.
 */
public class GlobalInfo {
    public static Context context;
    public static ChunkCountCalculator defaultChunkCalculator;
    public static com.bytedance.sdk.openadsdk.downloadnew.a.a.a actionInterceptor;
    public static DownloadSettings downloadSettings;
    public static boolean hookEnabled;
    public static boolean settingsCacheDisabled;
    /** One object for the process: applySettings copies into it, so readers holding it see updates. */
    private static final JSONObject settings = new JSONObject();
    private static final DownloadCallback downloadCallback = new DownloadCallback() {
    };

    public interface ToastHandler {
        void showToast(Context context, String text, Drawable icon, int duration);
    }

    public interface DialogFactory {
        Dialog createDialog(DialogInfo info);
    }

    public static Context getContext() {
        return context;
    }

    /** Null is ignored; only the application context is kept. */
    public static void setContext(Context ctx) {
        if (ctx != null) {
            // Falls back to the given context when it has no application context.
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static boolean isSpecialModel(DownloadModel model) {
        return model instanceof AdDownloadModel && ((AdDownloadModel) model).modelType == 3L;
    }

    /** Link mode 1 opens through the deep link or the app; 2 opens only an explicit deep link. */
    public static boolean allowsDeepLink(int linkMode) {
        // Every value other than 1, including 2 and unknown modes, returns false.
        return linkMode == 1;
    }

    public static DownloadCallback getDownloadCallback() {
        return downloadCallback;
    }

    public static ToastHandler getToastHandler() {
        // The icon is ignored, and a new handler is returned on each call.
        return (ctx, text, icon, duration) -> Toast.makeText(ctx, text, duration).show();
    }

    public static DialogFactory getDialogFactory() {
        // The dialog is created but not shown. Back or an outside touch reaches callback.onCancel
        // rather than the negative button.
        return info -> new AlertDialog.Builder(info.context)
                .setTitle(info.title)
                .setMessage(info.message)
                .setPositiveButton(info.positiveText, (dialog, which) -> info.callback.onPositiveClick(dialog))
                .setNegativeButton(info.negativeText, (dialog, which) -> info.callback.onNegativeClick(dialog))
                .setOnCancelListener(info.callback::onCancel)
                .create();
    }

    public static boolean isSettingsCacheDisabled() {
        return settingsCacheDisabled;
    }

    public static JSONObject getSettings() {
        return settings;
    }

    public static void applySettings(JSONObject config) throws JSONException {
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Keys from config overwrite existing ones and no key is ever removed. A throw leaves
            // the keys copied before it applied.
            settings.put(key, config.get(key));
        }
    }

    public static void enableHook() {
        hookEnabled = true;
    }

    /** 1 when an activity took the url, 2 when none can. */
    public static ActionResult openDeepLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A null context gives 2.
        return new ActionResult(start(getContext(), intent) ? 1 : 2);
    }

    /** 3 when the package was launched, 4 when it has no launch activity. */
    public static ActionResult openApp(Context ctx, String packageName) {
        // A null context gives 4, the same result as a package without a launch activity.
        Intent intent = ctx == null ? null : ctx.getPackageManager().getLaunchIntentForPackage(packageName);
        return new ActionResult(intent != null && start(ctx, intent) ? 3 : 4);
    }

    /** 5 when a market took the package page, 6 when none can. */
    public static ActionResult openMarket(Context ctx, String packageName) {
        // The package name is put into the uri unencoded.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        return new ActionResult(start(ctx, intent) ? 5 : 6);
    }

    private static boolean start(Context ctx, Intent intent) {
        // Checking resolveActivity first turns "no handler" into false instead of an
        // ActivityNotFoundException.
        if (ctx == null || intent.resolveActivity(ctx.getPackageManager()) == null) {
            return false;
        }
        // NEW_TASK is needed because the context may be the application context, which cannot
        // start activities without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
