/*
 * Maps CollectedEntity objects to rows of the COLLECTED_ENTITY table for greenDAO. Properties
 * fixes each field's ordinal and column name, and createTable builds the matching schema.
 * bindValues writes an entity into an insert or update statement, while readEntity and readKey
 * rebuild it from a cursor. The column order must agree in all these places: ordinal n in
 * Properties is column n of the table, bind index n+1 and cursor position offset+n. The int fields
 * are stored NOT NULL, while the id and the text fields may be NULL.
 */
package com.cyrilio.jingcallshow.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.cyrilio.jingcallshow.entity.CollectedEntity;

/**
 * DAO for table "COLLECTED_ENTITY".
 */
public class CollectedEntityDao extends AbstractDao<CollectedEntity, Long> {

    public static final String TABLENAME = "COLLECTED_ENTITY";

    /**
     * Properties of entity CollectedEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only primary-key property, and it maps to "_id", the column name Android
         * cursor adapters look for.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AuthorId = new Property(1, int.class, "authorId", false, "AUTHOR_ID");
        public final static Property AuthorName = new Property(2, String.class, "authorName", false, "AUTHOR_NAME");
        public final static Property DownloadCount = new Property(3, int.class, "downloadCount", false, "DOWNLOAD_COUNT");
        public final static Property LikeCount = new Property(4, int.class, "likeCount", false, "LIKE_COUNT");
        public final static Property TransmitCount = new Property(5, int.class, "transmitCount", false, "TRANSMIT_COUNT");
        public final static Property GifUrl = new Property(6, String.class, "gifUrl", false, "GIF_URL");
        public final static Property JpegUrl = new Property(7, String.class, "jpegUrl", false, "JPEG_URL");
        public final static Property ThemeId = new Property(8, int.class, "themeId", false, "THEME_ID");
        public final static Property ThemeTitle = new Property(9, String.class, "themeTitle", false, "THEME_TITLE");
        public final static Property VideoUrl = new Property(10, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property LocaleFilePath = new Property(11, String.class, "localeFilePath", false, "LOCALE_FILE_PATH");
    }


    public CollectedEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it on
        // an existing table does nothing; with false an existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY makes the column an alias of SQLite's rowid, so a row inserted
        // with no id gets one assigned by the database.
        db.execSQL("CREATE TABLE " + constraint + "\"COLLECTED_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"AUTHOR_ID\" INTEGER NOT NULL ," + // 1: authorId
                "\"AUTHOR_NAME\" TEXT," + // 2: authorName
                "\"DOWNLOAD_COUNT\" INTEGER NOT NULL ," + // 3: downloadCount
                "\"LIKE_COUNT\" INTEGER NOT NULL ," + // 4: likeCount
                "\"TRANSMIT_COUNT\" INTEGER NOT NULL ," + // 5: transmitCount
                "\"GIF_URL\" TEXT," + // 6: gifUrl
                "\"JPEG_URL\" TEXT," + // 7: jpegUrl
                "\"THEME_ID\" INTEGER NOT NULL ," + // 8: themeId
                "\"THEME_TITLE\" TEXT," + // 9: themeTitle
                "\"VIDEO_URL\" TEXT," + // 10: videoUrl
                "\"LOCALE_FILE_PATH\" TEXT);"); // 11: localeFilePath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLLECTED_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CollectedEntity entity) {
        // Clearing first matters because greenDAO reuses the statement: a null field is then left
        // unbound and written as NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Statement indexes are 1-based, one above the property ordinal: authorId has ordinal 1
        // and binds at index 2.
        stmt.bindLong(2, entity.getAuthorId());
 
        String authorName = entity.getAuthorName();
        if (authorName != null) {
            stmt.bindString(3, authorName);
        }
        stmt.bindLong(4, entity.getDownloadCount());
        stmt.bindLong(5, entity.getLikeCount());
        stmt.bindLong(6, entity.getTransmitCount());
 
        String gifUrl = entity.getGifUrl();
        if (gifUrl != null) {
            stmt.bindString(7, gifUrl);
        }
 
        String jpegUrl = entity.getJpegUrl();
        if (jpegUrl != null) {
            stmt.bindString(8, jpegUrl);
        }
        stmt.bindLong(9, entity.getThemeId());
 
        String themeTitle = entity.getThemeTitle();
        if (themeTitle != null) {
            stmt.bindString(10, themeTitle);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(11, videoUrl);
        }
 
        String localeFilePath = entity.getLocaleFilePath();
        if (localeFilePath != null) {
            stmt.bindString(12, localeFilePath);
        }
    }

    /**
     * The same binding for the platform SQLiteStatement; the two overloads must be changed
     * together or inserts and updates will disagree.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CollectedEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAuthorId());
 
        String authorName = entity.getAuthorName();
        if (authorName != null) {
            stmt.bindString(3, authorName);
        }
        stmt.bindLong(4, entity.getDownloadCount());
        stmt.bindLong(5, entity.getLikeCount());
        stmt.bindLong(6, entity.getTransmitCount());
 
        String gifUrl = entity.getGifUrl();
        if (gifUrl != null) {
            stmt.bindString(7, gifUrl);
        }
 
        String jpegUrl = entity.getJpegUrl();
        if (jpegUrl != null) {
            stmt.bindString(8, jpegUrl);
        }
        stmt.bindLong(9, entity.getThemeId());
 
        String themeTitle = entity.getThemeTitle();
        if (themeTitle != null) {
            stmt.bindString(10, themeTitle);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(11, videoUrl);
        }
 
        String localeFilePath = entity.getLocaleFilePath();
        if (localeFilePath != null) {
            stmt.bindString(12, localeFilePath);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row: 0 for a plain select,
        // higher when these columns follow other ones.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CollectedEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow column order. The int fields are read without a null check because the
        // schema declares them NOT NULL. The nullable columns are checked first so that SQL NULL
        // becomes Java null.
        CollectedEntity entity = new CollectedEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // authorId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // authorName
            cursor.getInt(offset + 3), // downloadCount
            cursor.getInt(offset + 4), // likeCount
            cursor.getInt(offset + 5), // transmitCount
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // gifUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // jpegUrl
            cursor.getInt(offset + 8), // themeId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // themeTitle
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // videoUrl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // localeFilePath
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CollectedEntity entity, int offset) {
        // Fills an existing object in place from the cursor, using the same positions as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAuthorId(cursor.getInt(offset + 1));
        entity.setAuthorName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDownloadCount(cursor.getInt(offset + 3));
        entity.setLikeCount(cursor.getInt(offset + 4));
        entity.setTransmitCount(cursor.getInt(offset + 5));
        entity.setGifUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setJpegUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setThemeId(cursor.getInt(offset + 8));
        entity.setThemeTitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setVideoUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLocaleFilePath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CollectedEntity entity, long rowId) {
        // After an insert the rowId becomes the entity's id, so a new entity that had a null id
        // now holds its generated key; the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CollectedEntity entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CollectedEntity entity) {
        // False for an entity that was never saved, whose id is still null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh entities of this type in place.
        return true;
    }
    
}
