package com.obvovan.cys.photo.fragment;

import androidx.fragment.app.Fragment;

public class SettingMainFragment extends Fragment {
}
