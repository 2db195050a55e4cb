/*
 * Maps ContactsEntity objects to the CONTACTS_ENTITY table using the same ordinal, bind-index and
 * cursor-offset scheme as the other DAOs here. Every column, the id included, is nullable.
 * THEME_ID links a contact to a theme row, and this DAO keeps a lazily built, cached query that
 * lists the contacts for one theme id.
 */
package com.cyrilio.jingcallshow.dao;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import com.cyrilio.jingcallshow.entity.ContactsEntity;

/**
 * DAO for table "CONTACTS_ENTITY".
 */
public class ContactsEntityDao extends AbstractDao<ContactsEntity, Long> {

    public static final String TABLENAME = "CONTACTS_ENTITY";

    /**
     * Properties of entity ContactsEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property PinYinName = new Property(2, String.class, "pinYinName", false, "PIN_YIN_NAME");
        public final static Property Keyword = new Property(3, String.class, "keyword", false, "KEYWORD");
        public final static Property AnswerImgUrl = new Property(4, String.class, "answerImgUrl", false, "ANSWER_IMG_URL");
        public final static Property RefuseImgUrl = new Property(5, String.class, "refuseImgUrl", false, "REFUSE_IMG_URL");
        /**
         * ThemeId is a Long rather than an int, so a contact with no theme stores NULL.
         */
        public final static Property ThemeId = new Property(6, Long.class, "themeId", false, "THEME_ID");
    }

    /**
     * Built once on first use under this DAO's lock and reused by every later call.
     */
    private Query<ContactsEntity> themeEntity_ContactsEntityListQuery;

    public ContactsEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACTS_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PIN_YIN_NAME\" TEXT," + // 2: pinYinName
                "\"KEYWORD\" TEXT," + // 3: keyword
                "\"ANSWER_IMG_URL\" TEXT," + // 4: answerImgUrl
                "\"REFUSE_IMG_URL\" TEXT," + // 5: refuseImgUrl
                "\"THEME_ID\" INTEGER);"); // 6: themeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACTS_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContactsEntity entity) {
        // Clearing first means a null field stays unbound and is written as NULL, instead of
        // carrying over the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String pinYinName = entity.getPinYinName();
        if (pinYinName != null) {
            stmt.bindString(3, pinYinName);
        }
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(4, keyword);
        }
 
        String answerImgUrl = entity.getAnswerImgUrl();
        if (answerImgUrl != null) {
            stmt.bindString(5, answerImgUrl);
        }
 
        String refuseImgUrl = entity.getRefuseImgUrl();
        if (refuseImgUrl != null) {
            stmt.bindString(6, refuseImgUrl);
        }
 
        // themeId has ordinal 6 and so binds at index 7.
        Long themeId = entity.getThemeId();
        if (themeId != null) {
            stmt.bindLong(7, themeId);
        }
    }

    /**
     * The same binding for the platform SQLiteStatement; keep both overloads in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactsEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String pinYinName = entity.getPinYinName();
        if (pinYinName != null) {
            stmt.bindString(3, pinYinName);
        }
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(4, keyword);
        }
 
        String answerImgUrl = entity.getAnswerImgUrl();
        if (answerImgUrl != null) {
            stmt.bindString(5, answerImgUrl);
        }
 
        String refuseImgUrl = entity.getRefuseImgUrl();
        if (refuseImgUrl != null) {
            stmt.bindString(6, refuseImgUrl);
        }
 
        Long themeId = entity.getThemeId();
        if (themeId != null) {
            stmt.bindLong(7, themeId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ContactsEntity readEntity(Cursor cursor, int offset) {
        // Each column is null-checked because the schema declares none of them NOT NULL.
        ContactsEntity entity = new ContactsEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pinYinName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // keyword
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // answerImgUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // refuseImgUrl
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // themeId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ContactsEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPinYinName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKeyword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAnswerImgUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRefuseImgUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setThemeId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ContactsEntity entity, long rowId) {
        // The generated rowId becomes the entity's id, so a contact inserted with a null id now
        // carries its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ContactsEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContactsEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "contactsEntityList" to-many relationship of ThemeEntity. */
    public List<ContactsEntity> _queryThemeEntity_ContactsEntityList(Long themeId) {
        // The lock makes the lazy build happen once even when two threads arrive together.
        synchronized (this) {
            if (themeEntity_ContactsEntityListQuery == null) {
                QueryBuilder<ContactsEntity> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the actual theme id is set on each call
                // below.
                queryBuilder.where(Properties.ThemeId.eq(null));
                themeEntity_ContactsEntityListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own query instance, so setting the
        // parameter here does not change a query running on another thread.
        Query<ContactsEntity> query = themeEntity_ContactsEntityListQuery.forCurrentThread();
        query.setParameter(0, themeId);
        return query.list();
    }

}
