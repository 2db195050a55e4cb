/*
 * Binds a contact picker list made of initial-letter headers (item type 1) and contacts (type 0).
 * Each contact row shows the name, a read-only checkbox that mirrors the item's checked flag, and
 * a hint with the current theme's name when that theme's contact list holds a contact with the
 * same name. setTheme stores the theme and rebinds every row.
 */
package com.cyrilio.jingcallshow.view.adapter;

import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.bean.ContactGroupItem;
import com.cyrilio.jingcallshow.bean.ContactItem;
import com.cyrilio.jingcallshow.entity.ContactsEntity;
import com.cyrilio.jingcallshow.entity.ThemeEntity;

import java.util.ArrayList;

public class ContactAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private ThemeEntity theme;

    /**
     * Starts with an empty mutable list, so rows have to be supplied after construction.
     */
    public ContactAdapter() {
        super(new ArrayList<>());
        addItemType(1, R.layout.item_contact_group);
        addItemType(0, R.layout.item_contact);
    }

    protected void bindItem(BaseViewHolder helper, MultiItemEntity item) {

        switch (item.getItemType()) {
            case 1:
                ContactGroupItem groupItem = (ContactGroupItem) item;
                helper.setText(R.id.contact_group_item_title_textView, groupItem.getInitial());

                break;
            case 0:
                ContactItem contactItem = (ContactItem) item;
                helper.setText(R.id.contact_item_name_textView, contactItem.getContact().getName());

                CheckBox checkBox = (CheckBox) helper.getView(R.id.contact_item_checkBox);
                checkBox.setChecked(contactItem.isChecked());
                // Making the checkbox non-clickable means it only displays isChecked, and a tap on
                // it does not toggle it.
                checkBox.setClickable(false);

                TextView hint = (TextView) helper.getView(R.id.contact_item_hint_textView);
                // The hint is cleared first so a recycled row does not keep the previous contact's
                // hint.
                hint.setText("");
                if (theme != null && theme.getContactsEntityList() != null && theme.getContactsEntityList().size() > 0) {
                    for (ContactsEntity c : theme.getContactsEntityList()) {
                        // Matching is by name through TextUtils.equals, so two null names match,
                        // and different contacts with the same name all get the hint.
                        if (TextUtils.equals(contactItem.getContact().getName(), c.getName())) {
                            hint.setText(theme.getName());

                        }
                    }
                }

                break;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        bindItem(helper, item);
    }

    /**
     * Rebinds every row so the hints follow the new theme; with null every hint is empty.
     */
    public void setTheme(ThemeEntity theme) {
        this.theme = theme;
        notifyDataSetChanged();
    }
}
