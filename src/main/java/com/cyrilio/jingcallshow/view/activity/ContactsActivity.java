/*
 * Lets the user tick contacts and give them the call-show theme passed in the "theme" extra. The
 * theme is stored under the MD5 of its video URL, and onCreate makes sure its record exists before
 * anything can be saved. Confirming looks up each ticked contact by name, re-points existing
 * records at this theme, inserts new ones, sets the theme's audio as each contact's ringtone and
 * refreshes the theme record. Cancel unticks every row.
 */
package com.cyrilio.jingcallshow.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.bean.Contact;
import com.cyrilio.jingcallshow.bean.ContactItem;
import com.cyrilio.jingcallshow.bean.ThemeData;
import com.cyrilio.jingcallshow.dao.ContactsEntityDao;
import com.cyrilio.jingcallshow.dao.ThemeEntityDao;
import com.cyrilio.jingcallshow.entity.ContactsEntity;
import com.cyrilio.jingcallshow.entity.ThemeEntity;
import com.cyrilio.jingcallshow.util.ContactUtils;
import com.cyrilio.jingcallshow.util.DatabaseManager;
import com.cyrilio.jingcallshow.util.DialogUtils;
import com.cyrilio.jingcallshow.util.DownloadUtils;
import com.cyrilio.jingcallshow.util.FileCopier;
import com.cyrilio.jingcallshow.util.Md5Utils;
import com.cyrilio.jingcallshow.view.adapter.ContactAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created when the class loads, on that thread's looper; onCreate posts the contact query to
     * it, so the query runs in a later message rather than inside onCreate.
     */
    private static Handler uiHandler = new Handler();

    private RecyclerView recyclerView;
    private ContactAdapter adapter;
    private TextView cancelView;
    private TextView confirmView;
    private ThemeData.Theme theme;
    private ThemeEntityDao themeDao;
    private ContactsEntityDao contactsDao;
    private ThemeEntity themeEntity;

    /**
     * Taps toggle only ContactItem rows; other row types in the grouped list are ignored, and only
     * the tapped row is redrawn.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            Object item = adapter.getItem(position);
            if (item instanceof ContactItem) {
                ContactItem contactItem = (ContactItem) item;
                contactItem.setChecked(!contactItem.isChecked());
                adapter.notifyItemChanged(position);
            }
        }
    };

    /**
     * Sets the audio path as the ringtone of each contact in the list, and only when the theme's
     * video file has been downloaded; otherwise it returns without doing anything. If the audio
     * file is missing or empty, it first copies the video file to the audio path and calls itself
     * again on success, so the second pass finds a non-empty file. If the copy fails, it only
     * closes the progress dialog.
     */
    private void setContactRingtones(@NonNull final List<Contact> list) {
        String videoPath = DownloadUtils.getVideoPathByUrl(this, theme.getVideo());
        final String audioPath = DownloadUtils.getAudioPath(this, theme.getVideo());
        File file = new File(videoPath);
        if (!file.exists()) {
            return;
        }
        final File audioFile = new File(audioPath);
        if (!audioFile.exists() || audioFile.length() <= 0) {
            FileCopier.copy(videoPath, audioPath, new FileCopier.CopyListener() {
                @Override
                public void onSuccess() {
                    setContactRingtones(list);
                }

                @Override
                public void onFailure() {
                    DialogUtils.dismissProgressDialog();
                }
            });

            return;
        }
        for (Contact contact : list) {
            // The result is only printed; a contact whose ringtone could not be set is not
            // reported to the user.
            boolean ringtoneResult = ContactUtils.setRingtone(this, contact.getPhone(), audioPath);
            System.out.println(contact.getName() + ": " + ringtoneResult);
        }
    }

    /**
     * Returns the ticked ContactItem rows in adapter order, or an empty list when none are ticked
     * or no data has loaded yet.
     */
    @NonNull
    private List<ContactItem> getCheckedItems() {
        List<ContactItem> contactItems = new ArrayList<>();
        if (adapter.getData().size() > 0) {
            for (MultiItemEntity multiItemEntity : adapter.getData()) {
                if (multiItemEntity instanceof ContactItem) {
                    ContactItem contactItem = (ContactItem) multiItemEntity;
                    if (contactItem.isChecked()) {
                        contactItems.add(contactItem);
                    }
                }
            }
        }
        return contactItems;
    }

    private void uncheckAll() {
        for (MultiItemEntity multiItemEntity : adapter.getData()) {
            if (multiItemEntity instanceof ContactItem) {
                ContactItem contactItem = (ContactItem) multiItemEntity;
                contactItem.setChecked(false);
            }
        }
        // Ticks may have been cleared on any row, so the whole list is redrawn instead of single
        // items.
        adapter.notifyDataSetChanged();
    }

    /**
     * Finds the theme record whose keyword is the MD5 of the video URL. If none exists, it creates
     * one together with a placeholder contacts record named "video" that is linked to the new id.
     * It then gives the entity to the adapter. It runs in onCreate, so themeEntity is set before
     * saveContacts reads its id, and again after each save.
     */
    private void saveThemeEntity() {
        String keyword = Md5Utils.md5(theme.getVideo());
        themeEntity = themeDao.queryBuilder().where(ThemeEntityDao.Properties.Keyword.eq(keyword)).unique();
        if (themeEntity == null) {
            themeEntity = new ThemeEntity();
            // An empty title is stored as "-", the same placeholder used for empty contact names.
            themeEntity.setName(TextUtils.isEmpty(theme.getTitle()) ? "-" : theme.getTitle());
            themeEntity.setKeyword(keyword);
            // insertOrReplace returns the row id, which links the placeholder contact to this
            // theme.
            long themeId = themeDao.insertOrReplace(themeEntity);

            ContactsEntity contactsEntity = new ContactsEntity();
            contactsEntity.setThemeId(themeId);
            contactsEntity.setName("video");
            contactsEntity.setKeyword(keyword);
            contactsDao.insert(contactsEntity);
        }
        // The session hands back the same entity each time; its contact list, loaded once, is
        // reloaded so that the rows show the contacts saved since.
        themeEntity.resetContactsEntityList();
        adapter.setTheme(themeEntity);
    }

    /**
     * Matches contacts by stored name, not by phone number. For example, if "Ann" and another
     * "Ann" are both ticked and no record exists yet, the first queues one insert and the second
     * is skipped. Both still go into callList and both get the ringtone.
     */
    private void saveContacts() {
        String keyword = Md5Utils.md5(theme.getVideo());
        List<ContactItem> contactItems = getCheckedItems();
        List<ContactsEntity> updateContactsList = new ArrayList<>();
        List<ContactsEntity> createContactsList = new ArrayList<>();
        final List<Contact> callList = new ArrayList<>();
        Set<String> createdNames = new HashSet<>();
        for (ContactItem contactItem : contactItems) {
            Contact contact = contactItem.getContact();
            callList.add(contact);
            // An empty name is stored as "-", so it is looked up as "-".
            String name = TextUtils.isEmpty(contact.getName()) ? "-" : contact.getName();
            // The query expects at most one record for each name.
            ContactsEntity contactsEntity = contactsDao.queryBuilder().where(ContactsEntityDao.Properties.Name.eq(name)).unique();
            if (contactsEntity == null) {
                // A second checked contact of that name shares the record queued for the first.
                if (!createdNames.add(name)) {
                    continue;
                }
                contactsEntity = new ContactsEntity();
                contactsEntity.setName(name);
                contactsEntity.setThemeId(themeEntity.getId());
                contactsEntity.setPinYinName(contact.getPinYinName());
                contactsEntity.setKeyword(keyword);
                contactsEntity.setAnswerImgUrl(theme.getAnswer());
                contactsEntity.setRefuseImgUrl(theme.getRefuse());
                createContactsList.add(contactsEntity);
            } else {
                // An existing record is moved to the current theme, replacing whatever theme it
                // pointed at before.
                contactsEntity.setThemeId(themeEntity.getId());
                contactsEntity.setKeyword(keyword);
                contactsEntity.setAnswerImgUrl(theme.getAnswer());
                contactsEntity.setRefuseImgUrl(theme.getRefuse());
                updateContactsList.add(contactsEntity);
            }
        }
        // Both lists stay empty only when nothing is ticked, because the first ticked contact
        // always lands in one of them.
        if (createContactsList.size() <= 0 && updateContactsList.size() <= 0) {
            Toast.makeText(this, R.string.contact_not_check, Toast.LENGTH_SHORT).show();
            return;
        }
        if (createContactsList.size() > 0) {
            // The inserts and the updates run as two separate batches.
            contactsDao.insertInTx(createContactsList);
        }
        if (updateContactsList.size() > 0) {
            contactsDao.updateInTx(updateContactsList);
        }
        if (contactItems.size() > 0) {
            setContactRingtones(callList);
        }
        DialogUtils.showSetOkDialog(this);
        // Runs after the database writes so that the reloaded contact list on the theme includes
        // the records just saved.
        saveThemeEntity();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                saveContacts();
                break;
            case R.id.tv_cancel:
                uncheckAll();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        recyclerView = findViewById(R.id.contacts_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        ImageView backImageView = findViewById(R.id.contacts_back_imageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ContactAdapter();
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        // The query result replaces the adapter data when it runs, so any ticks made before it
        // would be lost; a fresh load starts with nothing ticked.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                List<MultiItemEntity> contacts = ContactUtils.getGroupedContacts(getApplicationContext());
                adapter.setNewData(contacts);
            }
        });
        // Must be read before saveThemeEntity below, which hashes the theme's video URL and needs
        // both DAOs.
        theme = (ThemeData.Theme) getIntent().getSerializableExtra("theme");
        themeDao = DatabaseManager.getInstance().getDaoSession().getThemeEntityDao();
        contactsDao = DatabaseManager.getInstance().getDaoSession().getContactsEntityDao();
        // Runs after the adapter is created, because saveThemeEntity hands the entity to the
        // adapter.
        saveThemeEntity();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
