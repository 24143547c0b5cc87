/*
 * Stores the settings globally first, so they stay set even if applying their config throws; a
 * config "hook" of 1 also enables the hook. Exceptions are printed, not thrown.
 */
package app.download.ad;

import androidx.annotation.NonNull;

import app.download.api.config.DownloadSettings;
import app.common.core.base.config.GlobalInfo;

public class HookInstaller {
    public HookInstaller install(@NonNull DownloadSettings settings) {
        GlobalInfo.downloadSettings = settings;
        try {
            GlobalInfo.applySettings(settings.getConfig());
            if (settings.getConfig().optInt("hook", 0) == 1) {
                GlobalInfo.enableHook();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this;
    }
}
