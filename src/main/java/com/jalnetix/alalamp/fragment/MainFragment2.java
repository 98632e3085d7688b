/*
 * A page with no logic of its own: it only inflates fragment_main2, with attachToRoot false
 * because the fragment manager adds the returned view to the container.
 */
package com.jalnetix.alalamp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnetix.alalamp.R;

/**
 * MainFragmentActivity 的第二页
 */
public class MainFragment2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main2, container, false);
    }
}
