/*
 * Maps ThemeEntity objects to the THEME_ENTITY table of id, name and keyword, using the same
 * ordinal, bind-index and cursor-offset scheme as the other DAOs. All three columns are nullable.
 * Unlike the other two DAOs, it keeps its DaoSession and passes it to each entity greenDAO
 * attaches through it.
 */
package com.cyrilio.jingcallshow.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.cyrilio.jingcallshow.entity.ThemeEntity;

/**
 * DAO for table "THEME_ENTITY".
 */
public class ThemeEntityDao extends AbstractDao<ThemeEntity, Long> {

    public static final String TABLENAME = "THEME_ENTITY";

    /**
     * Properties of entity ThemeEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Keyword = new Property(2, String.class, "keyword", false, "KEYWORD");
    }

    /**
     * Kept typed as DaoSession so attachEntity can pass it to the entity.
     */
    private DaoSession daoSession;


    public ThemeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"THEME_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"KEYWORD\" TEXT);"); // 2: keyword
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"THEME_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ThemeEntity entity) {
        // Clearing first leaves a null name or keyword unbound, so it is written as NULL instead
        // of reusing an earlier value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(3, keyword);
        }
    }

    /**
     * The same binding for the platform SQLiteStatement; keep both overloads in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ThemeEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(3, keyword);
        }
    }

    @Override
    protected final void attachEntity(ThemeEntity entity) {
        // The base attach runs before the session is handed to the entity.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ThemeEntity readEntity(Cursor cursor, int offset) {
        // Every column is null-checked, since none is declared NOT NULL.
        ThemeEntity entity = new ThemeEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // keyword
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ThemeEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKeyword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ThemeEntity entity, long rowId) {
        // The generated rowId becomes the entity's id, so a theme inserted with a null id now
        // carries its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ThemeEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ThemeEntity entity) {
        // False for a theme that was never saved, whose id is still null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh themes in place.
        return true;
    }
    
}
