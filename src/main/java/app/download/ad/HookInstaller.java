package app.download.ad;

import androidx.annotation.NonNull;

import app.download.api.config.DownloadSettings;
import app.download.global.GlobalConfig;

public class HookInstaller {
    public HookInstaller install(@NonNull DownloadSettings installer) {
        // Stored before applying, so the settings stay set even if applying throws.
        GlobalConfig.downloadSettings = installer;
        try {
            GlobalConfig.applySettings(installer.getConfig());
            // Hooks are enabled only when "hook" is 1. A missing key counts as 0.
            if (installer.getConfig().optInt("hook", 0) == 1) {
                GlobalConfig.enableHook();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this;
    }
}
