/*
 * Sets up a two-page pager with tabs, and a single button whose label and action depend on whether
 * a token is stored. With a token the button signs out. Without one it runs the sign-in request on
 * an IO thread and handles the result on the main thread. The stored token is the only sign-in
 * state here, and every label refresh reads it again from CallShowPrefs.
 */
package com.cyrilio.jingcallshow.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.base.BaseFragmentPagerAdapter;
import com.cyrilio.jingcallshow.clipvideo.utils.ToastTool;
import com.cyrilio.jingcallshow.dao.CallShowPrefs;
import com.cyrilio.jingcallshow.event.LoginStateEvent;
import com.cyrilio.jingcallshow.event.LoginStateEvent2;
import com.cyrilio.jingcallshow.network.HttpClients;
import com.stub.login.LoginService;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The About tab: the user's favourites and imported videos, and the sign-in state. Signing in
 * keeps the token in CallShowPrefs; LoginStateEvent2 covers the call and LoginStateEvent tells its
 * result (and a sign-out).
 */
public class MainUserInformationFragment extends Fragment {

    private TextView loginState;
    private TextView loginButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_user, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<Fragment> pages = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        pages.add(new SubUserFavouriteFragment());
        titles.add(getString(R.string.user_page_favourite));
        pages.add(new SubUserAnalysisVideosFragment());
        titles.add(getString(R.string.user_page_analysis_videos));

        ViewPager viewPager = view.findViewById(R.id.user_vp);
        // Child fragment manager, so the two pages belong to this fragment.
        viewPager.setAdapter(new BaseFragmentPagerAdapter(getChildFragmentManager(), pages, titles.toArray(new String[0])));
        ((TabLayout) view.findViewById(R.id.user_tabs)).setupWithViewPager(viewPager);

        loginState = view.findViewById(R.id.user_login_state);
        loginButton = view.findViewById(R.id.user_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is made at click time from the stored token, not from the button's
                // current label.
                if (isLogin(v.getContext())) {
                    // The application context is passed so that the asynchronous callbacks do not
                    // hold the activity.
                    logout(v.getContext().getApplicationContext());
                } else {
                    login(v.getContext().getApplicationContext());
                }
            }
        });
        showLoginState(view.getContext());
    }

    private static boolean isLogin(Context context) {
        // A missing or empty token means signed out, which is why logout stores "".
        return !TextUtils.isEmpty(CallShowPrefs.getAccessToken(context));
    }

    private void showLoginState(Context context) {
        boolean login = isLogin(context);
        // The status text and the button label are always set together from the same check.
        loginState.setText(login ? R.string.user_state_login : R.string.user_state_logout);
        loginButton.setText(login ? R.string.user_logout : R.string.user_login);
    }

    /** Asks the sign-in service for this device's token, off the main thread. */
    private void login(final Context context) {
        // Posted before the request starts; both outcomes post false, so listeners see true
        // followed by exactly one false.
        EventBus.getDefault().post(new LoginStateEvent2(true));
        Observable.fromCallable(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        // Runs on an RxJava IO thread. A thrown exception, or a null token (RxJava
                        // 2 passes no null values), goes to the error consumer.
                        return LoginService.login(context, HttpClients.getClient(), HttpClients.baseUrl);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String token) throws Exception {
                        // The token is saved before showLoginState, so the refresh reads the new
                        // value and the labels switch to signed in.
                        CallShowPrefs.setAccessToken(context, token);
                        EventBus.getDefault().post(new LoginStateEvent2(false));
                        showLoginState(context);
                        // Posted last, after the token is stored, so subscribers that read the
                        // preferences already find it.
                        EventBus.getDefault().post(new LoginStateEvent(true));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The stored token is left untouched on failure, so the screen stays
                        // signed out.
                        Log.e("MainUserInformation", "login: ", throwable);
                        EventBus.getDefault().post(new LoginStateEvent2(false));
                        ToastTool.showWhiteToast(context, context.getString(R.string.user_login_failed));
                        EventBus.getDefault().post(new LoginStateEvent(false));
                    }
                });
    }

    /** Forgets the token; the local favourites stay. */
    private void logout(Context context) {
        // Stores "" rather than removing the token, which isLogin reads as signed out.
        CallShowPrefs.setAccessToken(context, "");
        showLoginState(context);
        // The same event as a failed sign-in, so listeners handle both as signed out.
        EventBus.getDefault().post(new LoginStateEvent(false));
    }
}
