package com.obvovan.cys.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.folder.MmkvStore;

import com.cys.privacyphoto.R;
import com.obvovan.cys.photo.MainActivity2;

/**
 * The app's lock. The first PIN entered becomes the PIN; later entries must match it. Started
 * by the launcher (ACTION_MAIN), unlocking goes on to the main screen; with "type"="modify" it
 * asks for the PIN and then for a new one; otherwise it covers a screen and unlocking returns to it.
 */
public class LoginActivity extends AppCompatActivity {
    public static final String KEY_PIN = "lockPin";

    public TextView tipsView;
    public EditText pinEd;
    public String type;
    public boolean verified;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        type = getIntent().getStringExtra("type");
        tipsView = findViewById(R.id.tv_tips);
        pinEd = findViewById(R.id.pin);
        findViewById(R.id.confirm).setOnClickListener(v -> checkPin());
        // The return value is unused; the call comes before MmkvStore.store is read below.
        MmkvStore.getInstance();
        // No saved PIN means none was set yet, so the prompt asks for a new one.
        tipsView.setText(MmkvStore.store.decodeString(KEY_PIN, null) == null ? "请设置密码" : "请输入密码");
    }

    public void checkPin() {
        String pin = pinEd.getText().toString();
        // The field is cleared on every attempt, right or wrong.
        pinEd.setText("");
        if (TextUtils.isEmpty(pin)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String saved = MmkvStore.store.decodeString(KEY_PIN, null);
        // The entry becomes the PIN on first use, or as the new PIN once modify mode has verified
        // the old one.
        if (saved == null || verified) {
            MmkvStore.store.encode(KEY_PIN, pin);
        } else if (!saved.equals(pin)) {
            Toast.makeText(this, "密码错误", Toast.LENGTH_SHORT).show();
            return;
        } else if ("modify".equals(type)) {
            verified = true;
            tipsView.setText("请输入新密码");
            return;
        }
        if ("modify".equals(type)) {
            Toast.makeText(this, "密码已修改", Toast.LENGTH_SHORT).show();
        } else if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            startActivity(new Intent(this, MainActivity2.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back must not uncover the screen behind the lock; changing the PIN may be given up.
        if ("modify".equals(type)) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }
}
