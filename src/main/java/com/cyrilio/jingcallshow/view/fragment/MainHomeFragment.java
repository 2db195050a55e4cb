/*
 * Builds a four-page pager with tabs from child fragments, and wires two header buttons to other
 * screens. While its view exists it is registered on the EventBus, where the explore page's ad
 * events and full-screen video events show or hide parts of this layout.
 */
package com.cyrilio.jingcallshow.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.base.BaseFragmentPagerAdapter;
import com.cyrilio.jingcallshow.event.AdShowEvent;
import com.cyrilio.jingcallshow.event.PageScrollEvent;
import com.cyrilio.jingcallshow.event.VideoFullStateEvent;
import com.cyrilio.jingcallshow.util.AdContainerHelper;
import com.cyrilio.jingcallshow.view.activity.HotThemeSearchActivity;
import com.cyrilio.jingcallshow.view.activity.ThemeCategoryActivity;
import com.demo.kuky.thirdadpart.AdListener;
import com.demo.kuky.thirdadpart.AdManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The Home tab: the pages of themes and ringtones, with the ways into theme search and categories.
 * Its pager's scrolling is posted as PageScrollEvent, and the explore feed's AdShowEvent shows the
 * ad over it.
 */
public class MainHomeFragment extends Fragment {

    private View topBar;
    private FrameLayout adContainer;
    private TextView adSkip;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroyView ties the subscriptions to the view's
        // lifetime, so a recreated view registers again without EventBus seeing a second
        // registration of a still-registered subscriber.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_main_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topBar = view.findViewById(R.id.home_top_bar);
        adContainer = view.findViewById(R.id.home_ad_container);
        adSkip = view.findViewById(R.id.home_ad_skip);

        // Pages and titles are filled in the same order, so title i labels page i in the tabs.
        List<Fragment> pages = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        pages.add(new SubExploreFragment());
        titles.add(getString(R.string.video_explore_title));
        pages.add(SubCommonThemeFragment.newInstance(0));
        titles.add(getString(R.string.theme_page_hot));
        pages.add(SubCommonThemeFragment.newInstance(1));
        titles.add(getString(R.string.theme_page_latest));
        // The ringtone page is built for one fixed category id, given here as it stands.
        pages.add(RingtoneListFragment.Factory.newByCategory("243345"));
        titles.add(getString(R.string.home_ringtone));

        ViewPager viewPager = view.findViewById(R.id.home_vp);
        // The child fragment manager keeps the pages owned by this fragment rather than by the
        // activity.
        viewPager.setAdapter(new BaseFragmentPagerAdapter(getChildFragmentManager(), pages, titles.toArray(new String[0])));
        // Every page keeps its view: the grids build theirs once.
        viewPager.setOffscreenPageLimit(pages.size() - 1);
        ((TabLayout) view.findViewById(R.id.home_tabs)).setupWithViewPager(viewPager);
        view.findViewById(R.id.home_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HotThemeSearchActivity.class));
            }
        });
        view.findViewById(R.id.home_category).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ThemeCategoryActivity.class));
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This fires repeatedly while a drag or settle is under way; position is the left
                // page and the offset runs from 0 to 1. For example, halfway between explore and
                // hot posts position 0 with offset 0.5.
                EventBus.getDefault().post(new PageScrollEvent(position, positionOffset));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showAd(AdShowEvent event) {
        if (event.isShow()) {
            // The banner goes into the container with its skip view, and the interstitial below is
            // shown as well.
            AdContainerHelper.showAd(getActivity(), adContainer, adSkip, "slide_chosen");
            // The anonymous AdListener overrides nothing, so every ad callback falls through to
            // the base class's empty methods.
            AdManager.Companion.getInstance().showInterstitial(getActivity(), "slide_chosen_insert2.0", new AdListener() {
            });
        } else {
            // Only the container is hidden on a hide event; the skip view is left as it is.
            adContainer.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void videoFullState(VideoFullStateEvent event) {
        // GONE rather than INVISIBLE also frees the bar's space in the layout while the video is
        // expanded.
        topBar.setVisibility(event.isExpanded() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
