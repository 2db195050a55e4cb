/*
 * Shows ringtones as fold views in one layout; only the row whose index equals the base adapter's
 * getPosition is expanded. Each bind gives the fold view its ringtone and a listener for four
 * actions. Apply opens one of two activities depending on CallApplication.useFakeUrl, then
 * broadcasts a pause action and resets the selected position. Set-as-ringtone checks the tfns
 * value before calling setRingtoneCallback, share sends a link through a text chooser, and
 * download calls favoriteCallback.
 */
package com.cyrilio.jingcallshow.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import com.cyrilio.jingcallshow.CallApplication;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.RingtoneUrls;
import com.cyrilio.jingcallshow.base.BaseRecyclerAdapter;
import com.cyrilio.jingcallshow.bean.RingtoneData;
import com.cyrilio.jingcallshow.clipvideo.utils.ToastTool;
import com.cyrilio.jingcallshow.view.activity.RingtoneFakeActivity;
import com.cyrilio.jingcallshow.view.activity.RingtoneOnlineActivity;
import com.cyrilio.jingcallshow.view.widget.RingtoneActionListener;
import com.cyrilio.jingcallshow.view.widget.RingtoneFoldView;

import java.util.ArrayList;

public final class RingtoneListAdapter extends BaseRecyclerAdapter<RingtoneData> {

    /**
     * Both callbacks are optional; when one is unset, its action does nothing.
     */
    private Function1<? super RingtoneData, Unit> favoriteCallback;
    private Function1<? super RingtoneData, Unit> setRingtoneCallback;

    @Override
    public int getItemLayoutId(int i) {
        return R.layout.recycler_ringtone_item;
    }

    public final void setFavoriteCallback(Function1<? super RingtoneData, Unit> callback) {
        favoriteCallback = callback;
    }

    public final void setSetRingtoneCallback(Function1<? super RingtoneData, Unit> callback) {
        setRingtoneCallback = callback;
    }

    public RingtoneListAdapter(Context context, ArrayList<RingtoneData> arrayList) {
        super(context, arrayList);
    }

    @Override
    public void bindView(View view, final RingtoneData ringtoneData, int i) {
        RingtoneFoldView foldView = (RingtoneFoldView) view.findViewById(R.id.fvRingtone);
        foldView.setFolded(!(i == getPosition()));
        // setRingtone returns the fold view, so the listener goes onto the same view found above.
        RingtoneFoldView ringtoneView = ((RingtoneFoldView) view.findViewById(R.id.fvRingtone)).setRingtone(ringtoneData);
        // Each action works on the ringtone passed to it as an argument, not on the one bound to
        // this row.
        ringtoneView.setListener(new RingtoneActionListener() {

            @Override
            public void applyRingtone(RingtoneData ringtoneData) {
                if (ringtoneData != null) {
                    if (CallApplication.useFakeUrl) {
                        RingtoneFakeActivity.Companion companion = RingtoneFakeActivity.Companion;
                        Context adapterContext = getContext();
                        String title = ringtoneData.getTitle();
                        String aword = ringtoneData.getAword();
                        // A null aword is passed to the fake activity's start as an empty string.
                        if (aword == null) {
                            aword = "";
                        }
                        companion.start(adapterContext, title, aword);
                    } else {
                        RingtoneOnlineActivity.Companion.start(getContext(), ringtoneData.getId());
                    }
                    // After the activity starts, the pause action is broadcast to any registered
                    // receiver, and the selected position is set to -1, which matches no row
                    // index.
                    getContext().sendBroadcast(new Intent("action.ringtone.pause"));
                    RingtoneListAdapter.this.setSelectedPosition(-1);
                }
            }

            @Override
            public void setAsMobileRing(RingtoneData ringtoneData) {
                // Splitting on the empty string puts an empty string before the first character,
                // so index 1 holds that character. For example, a value starting with 0 shows the
                // toast, and one starting with 1 reaches the callback.
                if (ringtoneData != null) {
                    // A tfns whose first character is 0 cannot be used as the phone ringtone
                    if (Integer.parseInt(StringsKt.split(ringtoneData.getTfns(), new String[]{""}, false, 0).get(1)) == 0) {
                        ToastTool.showWhiteToast(getContext(), "当前铃声不可设置为手机铃声");
                    } else {
                        Function1 callback = setRingtoneCallback;
                        if (callback != null) {
                            callback.invoke(ringtoneData);
                        }
                    }
                }
            }

            @Override
            public void shareRingtone(RingtoneData ringtoneData) {
                Context adapterContext = getContext();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("我发现了一个好听的铃声，你也来试试吧: \n");
                RingtoneUrls urlBuilder = RingtoneUrls.INSTANCE;
                String id;
                // A null ringtone or a null id builds the link from an empty id; the share still
                // goes ahead.
                if (ringtoneData == null || (id = ringtoneData.getId()) == null) {
                    id = "";
                }
                stringBuilder.append(urlBuilder.buildUrl(id));
                intent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
                // Wrapping the intent in a chooser makes the user pick the sharing app each time.
                adapterContext.startActivity(Intent.createChooser(intent, "铃声分享"));
            }

            @Override
            public void downloadRingtone(RingtoneData ringtoneData) {
                if (ringtoneData != null) {
                    // The download action hands the ringtone to the callback stored by
                    // setFavoriteCallback.
                    Function1 callback = favoriteCallback;
                    if (callback != null) {
                        callback.invoke(ringtoneData);
                    }
                }
            }
        });
    }
}
