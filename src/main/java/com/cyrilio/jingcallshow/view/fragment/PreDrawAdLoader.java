/*
 * Loads a native express ad into the success dialog's ad slot once, on the first pre-draw pass of
 * the slot's container, when the container's width is known. SetSuccessfulDialog registers it on
 * the container's observer, and after starting the load it unregisters itself.
 */
package com.cyrilio.jingcallshow.view.fragment;

import android.view.View;
import android.view.ViewTreeObserver;

import com.demo.kuky.thirdadpart.AdManager;
import com.cyrilio.jingcallshow.R;

class PreDrawAdLoader implements ViewTreeObserver.OnPreDrawListener {

    final View container;
    final ViewTreeObserver observer;
    final SetSuccessfulDialog dialog;
    final View rootView;

    public PreDrawAdLoader(View container, ViewTreeObserver observer, SetSuccessfulDialog dialog, View rootView) {
        this.container = container;
        this.observer = observer;
        this.dialog = dialog;
        this.rootView = rootView;
    }

    @Override
    public boolean onPreDraw() {
        // The ad is requested 5% wider than the container: a 400 px container asks for (int)(1.05
        // * 400) = 420 px.
        AdManager.Companion.getInstance().showNativeExpress(dialog.requireActivity(),
                rootView.findViewById(R.id.nativeContainer),
                "set_call_show",
                (int) (1.05D * container.getWidth()),
                new AdLoadCallback());
        // the observer captured at registration may no longer be alive
        ViewTreeObserver vto = this.observer.isAlive() ?  this.observer : container.getViewTreeObserver();
        vto.removeOnPreDrawListener(this);
        // Returning true lets this frame draw.
        return true;
    }
}
