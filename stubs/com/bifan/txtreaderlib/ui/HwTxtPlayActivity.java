package com.bifan.txtreaderlib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * Replacement for the text reader library's reading screen (the library is not served):
 * {@code loadTxtFile(context, path)} opens it on a text file, and it shows the file's text (UTF-8 where the
 * bytes are valid UTF-8, else GBK) in a scrolling view, with the file name as title.
 */
public class HwTxtPlayActivity extends Activity {
    public static final String EXTRA_PATH = "filePath";
    public TextView textView;

    public static void loadTxtFile(Context context, String path) {
        context.startActivity(new Intent(context, HwTxtPlayActivity.class).putExtra(EXTRA_PATH, path));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        setTitle(new File(path).getName());
        textView = new TextView(this);
        textView.setPadding(32, 32, 32, 32);
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                text.write(buffer, 0, read);
            }
            byte[] bytes = text.toByteArray();
            try {
                textView.setText(StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)));
            } catch (CharacterCodingException notUtf8) {
                textView.setText(new String(bytes, "GBK"));
            }
        } catch (IOException e) {
            textView.setText(e.toString());
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}
