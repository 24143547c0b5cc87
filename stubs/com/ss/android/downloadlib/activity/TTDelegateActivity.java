// Stand-in for the ad kit's transparent delegate activity (download library): it asks for the
// permissions of a pending request and answers the request's callback in PermissionUtils.callbacks.
package com.ss.android.downloadlib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.common.core.base.config.GlobalInfo;
import app.download.ad.PermissionCallback;
import app.download.core.ad.util.PermissionUtils;

public class TTDelegateActivity extends Activity {
    public static void b(String requestKey, String[] permissions) {
        Context context = GlobalInfo.getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, TTDelegateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("request_key", requestKey);
        intent.putExtra("permissions", permissions);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        if (permissions == null || permissions.length == 0) {
            finish();
            return;
        }
        requestPermissions(permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = PermissionUtils.callbacks.remove(getIntent().getStringExtra("request_key"));
        if (callback != null) {
            String denied = grantResults.length == 0 ? permissions[0] : null;
            for (int i = 0; i < grantResults.length && denied == null; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied = permissions[i];
                }
            }
            if (denied == null) {
                callback.onGranted();
            } else {
                callback.onDenied(denied);
            }
        }
        finish();
    }
}
