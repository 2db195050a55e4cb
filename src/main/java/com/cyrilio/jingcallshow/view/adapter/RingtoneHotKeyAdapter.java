/*
 * Lists search hot keys plus a clear-history row. A blank string in the data marks that row, which
 * gets its own layout and a click handler that calls the listener given to setClearListener; every
 * other string is shown as a hot key.
 */
package com.cyrilio.jingcallshow.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.base.BaseRecyclerAdapter;

import java.util.ArrayList;

public final class RingtoneHotKeyAdapter extends BaseRecyclerAdapter<String> {

    /**
     * May be null, in which case clicks on the clear row do nothing.
     */
    private Function0<Unit> clearListener;

    @Override
    public int getItemViewType(int i) {
        ArrayList<String> list = getData();
        // A blank entry stands for the "clear history" row
        return StringsKt.isBlank(list.get(i)) ? 0xFF00 : 0xFF01;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    public void bindView(View view, String t, int i) {
        // The view type is worked out from the data again here, so it matches the layout chosen
        // for this row.
        if (getItemViewType(i) == 0xFF00) {
            ((ImageView) view.findViewById(R.id.clear_history)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The field is read when the click happens, so a listener set after binding
                    // still takes effect.
                    Function0 listener = clearListener;
                    if (listener != null) {
                        listener.invoke();
                    }
                }
            });
            return;
        }
        TextView textView = (TextView) view.findViewById(R.id.hot_key);
        textView.setText(t);
    }

    @Override
    public int getItemLayoutId(int i) {
        return i == 0xFF00 ? R.layout.recycler_ringtone_clear_history : R.layout.recycler_ringtone_hot_key;
    }

    public final void setClearListener(Function0<Unit> listener) {
        clearListener = listener;
    }

    public RingtoneHotKeyAdapter(Context context, ArrayList<String> arrayList) {
        super(context, arrayList);
    }

    public static final Companion Companion = new Companion();
}
