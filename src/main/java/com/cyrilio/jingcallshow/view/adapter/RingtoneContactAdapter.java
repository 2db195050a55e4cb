/*
 * Shows contacts grouped by initial, each with its phone number and the title of its assigned
 * ringtone. Groups arrive as RingtoneContactGroup lists and are flattened into one list in which
 * each group header is followed by its contacts. getItemViewType marks headers and contacts with
 * two codes, getItemLayoutId maps each code to the header or contact layout, and bindView then
 * fills that layout.
 */
package com.cyrilio.jingcallshow.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import kotlin.text.StringsKt;

import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.base.BaseRecyclerAdapter;
import com.cyrilio.jingcallshow.bean.IRingtoneContact;
import com.cyrilio.jingcallshow.bean.RingtoneContact;
import com.cyrilio.jingcallshow.bean.RingtoneContactGroup;

import java.util.ArrayList;
import java.util.List;

public final class RingtoneContactAdapter extends BaseRecyclerAdapter<IRingtoneContact> {

    @Override
    public int getItemViewType(int i) {
        ArrayList<IRingtoneContact> list = getData();
        // Headers get 0xFF01 and everything else gets 0xFF02; these are the only two codes
        // getItemLayoutId tells apart.
        return list.get(i) instanceof RingtoneContactGroup ? 0xFF01 : 0xFF02;
    }

    /**
     * Holds no members; its constructor is private, and its only instance is the static Companion
     * field.
     */
    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    public void bindView(View view, IRingtoneContact item, int i) {
        TextView textView;
        String text;
        if (item instanceof RingtoneContactGroup) {
            textView = (TextView) view.findViewById(R.id.tvParentContact);
            text = ((RingtoneContactGroup) item).getInitial();
        } else {
            TextView nameView = (TextView) view.findViewById(R.id.tvContactName);
            RingtoneContact ringtoneContact = (RingtoneContact) item;
            nameView.setText(ringtoneContact.getName());
            TextView phoneView = (TextView) view.findViewById(R.id.tvContactPhone);
            phoneView.setText(ringtoneContact.getPhone());
            textView = (TextView) view.findViewById(R.id.tvRingtone);
            // A blank or whitespace-only ringtone title is replaced by a fixed placeholder text.
            text = StringsKt.isBlank(ringtoneContact.getRingtoneTitle()) ? "未设置" : ringtoneContact.getRingtoneTitle();
        }
        textView.setText(text);
    }

    @Override
    public int getItemLayoutId(int i) {
        return i == 0xFF01 ? R.layout.recycler_ringtone_parent_contact : R.layout.recycler_ringtone_sub_contact;
    }

    public final void setData(List<RingtoneContactGroup> arrayList) {
        if (arrayList != null) {
            // For example, group A with contacts a1 and a2 plus group B with b1 flattens to A, a1,
            // a2, B, b1.
            ArrayList<IRingtoneContact> contacts = new ArrayList<>();
            for (RingtoneContactGroup ringtoneContactGroup : arrayList) {
                contacts.add(ringtoneContactGroup);
                contacts.addAll(ringtoneContactGroup.getContacts());
            }
            setDataList(contacts);
        }
        // The refresh runs even when the argument is null, in which case the existing data stays
        // unchanged.
        notifyDataSetChanged();
    }

    /**
     * Starts with no data, then flattens groups the same way as setData but without a refresh
     * call.
     */
    public RingtoneContactAdapter(Context context, ArrayList<RingtoneContactGroup> arrayList) {
        super(context, null);
        if (arrayList != null) {
            ArrayList<IRingtoneContact> contacts = new ArrayList<>();
            for (RingtoneContactGroup ringtoneContactGroup : arrayList) {
                contacts.add(ringtoneContactGroup);
                contacts.addAll(ringtoneContactGroup.getContacts());
            }
            setDataList(contacts);
        }
    }

    /**
     * Starts empty.
     */
    public RingtoneContactAdapter(Context context) {
        this(context, null);
    }

    public static final Companion Companion = new Companion();
}
