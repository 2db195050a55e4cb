/*
 * Hosts the main screen: a view pager with a home fragment and an about fragment under a tab bar
 * with custom tab views, a side drawer with the flash switch, and a tools button that opens a
 * share popup. It subscribes to EventBus for login progress, drawer closing and page-scroll
 * fading, and to RxEventBus for ringtone-set success. Both subscriptions and any pending handler
 * posts are dropped in onDestroy. On create it may show an interstitial ad, and on its first
 * resume it starts the network, download and call services.
 */
package com.cyrilio.jingcallshow.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.demo.kuky.thirdadpart.AdListener;
import com.demo.kuky.thirdadpart.AdManager;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.event.CloseDrawerEvent;
import com.cyrilio.jingcallshow.event.LoginStateEvent2;
import com.cyrilio.jingcallshow.event.PageScrollEvent;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.base.BaseFragmentPagerAdapter;
import com.cyrilio.jingcallshow.bean.SetRingtoneSuccessEvent;
import com.cyrilio.jingcallshow.dao.SharedPrefsHelper;
import com.cyrilio.jingcallshow.service.CallService;
import com.cyrilio.jingcallshow.service.FileDownloadService;
import com.cyrilio.jingcallshow.service.NetworkStateDetectorService;
import com.cyrilio.jingcallshow.util.RxEventBus;
import com.cyrilio.jingcallshow.view.VideoLinkSharePopup;
import com.cyrilio.jingcallshow.view.fragment.MainHomeFragment;
import com.cyrilio.jingcallshow.view.fragment.MainUserInformationFragment;
import com.cyrilio.jingcallshow.view.fragment.SetSuccessfulDialog;
import com.cyrilio.jingcallshow.view.widget.SlideControlViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    private SlideControlViewPager viewPager;
    private TabLayout tabLayout;

    private ImageButton toolsButton;

    private FrameLayout loginProgressView;

    private DrawerLayout drawerLayout;

    /**
     * Posts the delayed success dialog. onDestroy clears its callbacks, so none runs after
     * destruction.
     */
    private final Handler handler = new Handler();

    /**
     * Inflates a tab view with the given name, text color resource and indicator visibility.
     * onCreate passes the selected style for tab 0 and the unselected style for the rest, and the
     * tab listener switches them afterwards.
     */
    private View createTabView(String name, int color, int visible) {
        View view = LayoutInflater.from(this).inflate(R.layout.custom_tab_item, tabLayout, false);
        TextView textView = view.findViewById(R.id.tab_text);
        View lineView = view.findViewById(R.id.tab_indicator_line);

        textView.setText(name);
        textView.setTextColor(getResources().getColor(color));
        lineView.setVisibility(visible);
        return view;
    }

    private void setupListeners() {
        // Each tab uses a custom view, so selection styling is done here by hand. The selected tab
        // gets the selected color and a visible line; the tab it left gets the unselected color
        // and an INVISIBLE line, which keeps its space.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                View mView = tab.getCustomView();
                if (mView != null) {
                    TextView textView = mView.findViewById(R.id.tab_text);
                    View line = mView.findViewById(R.id.tab_indicator_line);

                    textView.setTextColor(MainActivity.this.getResources().getColor(R.color.colorBottomTabSelected));
                    line.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View mView = tab.getCustomView();
                if (mView != null) {
                    TextView textView = mView.findViewById(R.id.tab_text);
                    View line = mView.findViewById(R.id.tab_indicator_line);
                    textView.setTextColor(MainActivity.this.getResources().getColor(R.color.colorBottomTabUnSelected));
                    line.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        toolsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The drawer is closed first through the event bus, and closeDrawer receives that
                // event on the main thread.
                EventBus.getDefault().post(new CloseDrawerEvent());
                final VideoLinkSharePopup videoLinkSharePopup = new VideoLinkSharePopup(MainActivity.this);

                videoLinkSharePopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Each choice opens VideosActivity with an "action" extra of "wallpaper" or
                // "share", or opens the separate link share activity.
                videoLinkSharePopup.setListener(new VideoLinkSharePopup.VideoLinkShareListener() {
                    @Override
                    public void onLocalWallpaperClick() {
                        Intent intent = new Intent(MainActivity.this, VideosActivity.class);
                        intent.putExtra("action", "wallpaper");
                        startActivity(intent);
                    }

                    @Override
                    public void onShareTikTokClick() {
                        startActivity(new Intent(MainActivity.this, TikTokLinkShareActivity.class));
                    }

                    @Override
                    public void onShareClick() {
                        Intent intent = new Intent(MainActivity.this, VideosActivity.class);
                        intent.putExtra("action", "share");
                        startActivity(intent);
                    }
                });
            }
        });
    }

    @Override
    protected boolean shouldHideStatusBar() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginStateChange(LoginStateEvent2 event) {

        if (event.isLoading()) {
            loginProgressView.setVisibility(View.VISIBLE);
        } else {
            loginProgressView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // This registration pairs with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        // Titles and fragments are matched by index: position 0 is home and position 1 is about.
        String[] tabTitle = new String[]{getString(R.string.home), getString(R.string.about)};

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MainHomeFragment());
        fragments.add(new MainUserInformationFragment());

        BaseFragmentPagerAdapter adapter =
                new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments, tabTitle);

        viewPager = findViewById(R.id.main_vp);
        tabLayout = findViewById(R.id.main_tab);
        toolsButton = findViewById(R.id.tools);

        loginProgressView = findViewById(R.id.login_progress);
        drawerLayout = findViewById(R.id.main_drawer);

        // The drawer's switch: the incoming-call flash (CallShowWindow reads "menu_led_flash").
        Switch flashSwitch = findViewById(R.id.menu_led_flash);
        flashSwitch.setChecked(SharedPrefsHelper.getBoolean(this, "menu_led_flash", false));
        flashSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefsHelper.putBoolean(MainActivity.this, "menu_led_flash", isChecked);
            }
        });

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // A limit equal to the tab count (2) keeps both fragments alive instead of recreating them
        // on a swipe.
        viewPager.setOffscreenPageLimit(tabTitle.length);

        // The interstitial shows unless the launching intent sets loadInterstitial to false; a
        // missing extra counts as true.
        if (getIntent().getBooleanExtra("loadInterstitial", true)) {
            AdManager
                    .Companion
                    .getInstance()
                    .showInterstitial(this, "main_insert_2.0", new AdListener() {

                    });
        }

        // Custom views can only be set after setupWithViewPager has created the tabs. Tab 0 starts
        // selected, so it gets the selected color and a visible line.
        for (int i = 0; i < tabTitle.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            if (tab != null) {
                View customView = createTabView(tabTitle[i], i == 0 ? R.color.colorBottomTabSelected : R.color.colorBottomTabUnSelected, i == 0 ? View.VISIBLE : View.INVISIBLE);
                tab.setCustomView(customView);
            }
        }

        // Listeners are added after the custom views exist, because the callbacks look up views
        // inside them.
        setupListeners();

        // The success dialog is shown 500 ms after the event rather than straight away; if this
        // screen has been left by then, it shows on return.
        RxEventBus
                .getInstance()
                .subscribe(this, SetRingtoneSuccessEvent.class, new Consumer<SetRingtoneSuccessEvent>() {

                    @Override
                    public void accept(SetRingtoneSuccessEvent event) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // commitAllowingStateLoss lets the dialog be added even after the
                                // activity state has been saved, where a plain commit would throw.
                                MainActivity.this.getSupportFragmentManager().beginTransaction()
                                        .add(new SetSuccessfulDialog(), "ringtone_success").commitAllowingStateLoss();
                            }
                        }, 500);
                    }
                }, null, null);
    }

    @Override
    protected void onDestroy() {
        // Drops both bus subscriptions and any pending dialog post, so no callback reaches this
        // destroyed activity.
        super.onDestroy();
        RxEventBus.getInstance().unregister(this);
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    boolean servicesStarted = false;

    @Override
    protected void onResume() {

        // When the inherited isHomePressed flag is set, it is cleared and SplashActivity is
        // started before super.onResume runs.
        if (isHomePressed) {
            isHomePressed = false;
            startActivity(new Intent(getApplicationContext(), SplashActivity.class));
        }

        super.onResume();

        // The background services are started only on the first resume of this activity instance, not on
        // every resume.
        if (!servicesStarted) {
            servicesStarted = true;
            startService(new Intent(this, NetworkStateDetectorService.class));
            startService(new Intent(this, FileDownloadService.class));
            startService(new Intent(this, CallService.class));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeDrawer(CloseDrawerEvent event) {
        drawerLayout.closeDrawers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tabAlphaChange(PageScrollEvent event) {

        if (event.getPosition() == 0) {
            tabLayout.setAlpha(event.getAlpha());
            tabLayout.setVisibility(event.getAlpha() < 0.1F ? View.GONE : View.VISIBLE);

            toolsButton.setAlpha(event.getAlpha());
            toolsButton.setVisibility(event.getAlpha() < 0.1F ? View.GONE : View.VISIBLE);
        } else if (event.getPosition() >= 1) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setAlpha(1);

            toolsButton.setVisibility(View.VISIBLE);
            toolsButton.setAlpha(1);
        }
    }
}
