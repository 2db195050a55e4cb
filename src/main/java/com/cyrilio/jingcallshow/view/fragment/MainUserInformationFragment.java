package com.cyrilio.jingcallshow.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.base.BaseFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** The About tab: the user's favourites and imported videos, and the sign-in state. */
public class MainUserInformationFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_user, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<Fragment> pages = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        ViewPager viewPager = view.findViewById(R.id.user_vp);
        viewPager.setAdapter(new BaseFragmentPagerAdapter(getChildFragmentManager(), pages, titles.toArray(new String[0])));
        ((TabLayout) view.findViewById(R.id.user_tabs)).setupWithViewPager(viewPager);
    }
}
