package com.cyrilio.jingcallshow.entity;

import com.cyrilio.jingcallshow.dao.ContactsEntityDao;
import com.cyrilio.jingcallshow.dao.DaoSession;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToMany;

import java.util.List;

@Entity
public class ThemeEntity {

    @Id
    private Long id;
    private String name;
    private String keyword;

    @ToMany(referencedJoinProperty = "themeId")
    private List<ContactsEntity> contactsEntityList;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public ThemeEntity(Long id, String name, String keyword) {
        this.id = id;
        this.name = name;
        this.keyword = keyword;
    }

    public ThemeEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<ContactsEntity> getContactsEntityList() {
        if (contactsEntityList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContactsEntityDao targetDao = daoSession.getContactsEntityDao();
            List<ContactsEntity> contactsEntityListNew = targetDao._queryThemeEntity_ContactsEntityList(id);
            synchronized (this) {
                if (contactsEntityList == null) {
                    contactsEntityList = contactsEntityListNew;
                }
            }
        }
        return contactsEntityList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetContactsEntityList() {
        contactsEntityList = null;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
