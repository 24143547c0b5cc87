package com.obvovan.cys.photo.activity;

import androidx.appcompat.app.AppCompatActivity;

public class FileDetailActivity extends AppCompatActivity {
}
