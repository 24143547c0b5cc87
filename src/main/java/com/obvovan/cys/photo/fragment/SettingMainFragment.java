/*
 * The settings tab: it inflates its layout and wires the PIN row so that a tap starts
 * LoginActivity with the extra type set to modify.
 */
package com.obvovan.cys.photo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cys.privacyphoto.R;
import com.obvovan.cys.photo.activity.LoginActivity;
import com.obvovan.cys.photo.widget.SettingItemView;

/**
 * The settings tab: one row for each thing a user can set, today the lock PIN.
 */
public class SettingMainFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_setting_main, container, false);
        SettingItemView pinItem = view.findViewById(R.id.item_modify_pin);
        // The row's title is set in code here, not in the layout.
        pinItem.titleView.setText("修改密码");
        pinItem.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("type", "modify");
            startActivity(intent);
        });
        return view;
    }
}
