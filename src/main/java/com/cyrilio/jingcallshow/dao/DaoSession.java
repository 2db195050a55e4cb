/*
 * Builds, for one database session, a DAO for each of the three entity types and registers each
 * DAO by its entity class. Generic session calls and the typed getters therefore reach the same
 * DAO objects. The master's config map is read but not changed.
 */
package com.cyrilio.jingcallshow.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.cyrilio.jingcallshow.entity.CollectedEntity;
import com.cyrilio.jingcallshow.entity.ContactsEntity;
import com.cyrilio.jingcallshow.entity.ThemeEntity;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig collectedEntityDaoConfig;
    private final DaoConfig contactsEntityDaoConfig;
    private final DaoConfig themeEntityDaoConfig;

    private final CollectedEntityDao collectedEntityDao;
    private final ContactsEntityDao contactsEntityDao;
    private final ThemeEntityDao themeEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each config is cloned before its identity scope is set, so sessions made from one
        // DaoMaster keep separate entity caches instead of sharing one through the master's
        // config.
        collectedEntityDaoConfig = daoConfigMap.get(CollectedEntityDao.class).clone();
        collectedEntityDaoConfig.initIdentityScope(type);

        contactsEntityDaoConfig = daoConfigMap.get(ContactsEntityDao.class).clone();
        contactsEntityDaoConfig.initIdentityScope(type);

        themeEntityDaoConfig = daoConfigMap.get(ThemeEntityDao.class).clone();
        themeEntityDaoConfig.initIdentityScope(type);

        // The DAOs are created only after their configs have an identity scope, since each DAO is
        // built on its config.
        collectedEntityDao = new CollectedEntityDao(collectedEntityDaoConfig, this);
        contactsEntityDao = new ContactsEntityDao(contactsEntityDaoConfig, this);
        themeEntityDao = new ThemeEntityDao(themeEntityDaoConfig, this);

        // Registering by entity class lets AbstractDaoSession methods that take only an entity,
        // such as insert, find the matching DAO.
        registerDao(CollectedEntity.class, collectedEntityDao);
        registerDao(ContactsEntity.class, contactsEntityDao);
        registerDao(ThemeEntity.class, themeEntityDao);
    }

    public CollectedEntityDao getCollectedEntityDao() {
        return collectedEntityDao;
    }

    public ContactsEntityDao getContactsEntityDao() {
        return contactsEntityDao;
    }

    public ThemeEntityDao getThemeEntityDao() {
        return themeEntityDao;
    }

}
