/*
 * Inflates one of four layouts chosen by an integer page argument: three tutorial pages and a
 * mode-choice page. The page number is read once in onCreate and used in onCreateView.
 */
package com.jalvezo.appdemo.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvezo.appdemo.R;

public class TutorialFragment extends Fragment {


    private int num;

    public static final String PAGE_NUM = "page_num";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created. A missing key yields 0 (the first
        // page), since that is Bundle.getInt's default.
        num = getArguments().getInt(PAGE_NUM);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // Pages 0 to 2 are tutorial screens and page 3 is the mode choice. Any other value, e.g. 7
        // or -1, falls back to the first tutorial layout.
        switch (num) {
            case 0:
                rootView = inflater.inflate(R.layout.tutorial_first_fragment, container, false);
                break;
            case 1:
                rootView = inflater.inflate(R.layout.tutorial_second_fragment, container, false);
                break;
            case 2:
                rootView = inflater.inflate(R.layout.tutorial_third_fragment, container, false);
                break;
            case 3:
                rootView = inflater.inflate(R.layout.fragment_mode_choice, container, false);
                break;
            default:
                rootView = inflater.inflate(R.layout.tutorial_first_fragment, container, false);
                break;
        }

        return rootView;
    }

}
