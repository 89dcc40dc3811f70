/*
 * Gives fragments a default content view: onCreateView builds an empty View, keeps it in
 * baseFragmentView for subclasses, and returns it.
 */
package com.cymelio.freshtime.basefragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {
    protected View baseFragmentView ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseFragmentView = new View(getContext()); //创建一个空 view

        return baseFragmentView;
    }
}
