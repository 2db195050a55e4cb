/*
 * A greenDAO entity (one table row) for a collected theme: its author, its download, like and
 * transmit counts, its GIF, JPEG and video addresses, its theme id and title, and a local file
 * path. It only holds data: each getter returns its field and each setter stores its argument
 * unchecked, so the strings may be null and the int fields start at 0.
 */
package com.cyrilio.jingcallshow.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class CollectedEntity {

    @Id
    private Long id;
    /**
     * Primitive ints, unlike id, cannot be null: an author id or count that was never set reads as
     * 0.
     */
    private int authorId;
    private String authorName;
    private int downloadCount;
    private int likeCount;
    private int transmitCount;
    private String gifUrl;
    private String jpegUrl;
    /**
     * An int here while ContactsEntity.themeId is a Long, so copying a theme id between them needs
     * a conversion, and a null Long unboxed into this field throws.
     */
    private int themeId;
    private String themeTitle;
    private String videoUrl;
    private String localeFilePath;

    /**
     * Sets all twelve fields in declaration order; with several neighbouring String and int
     * parameters, swapped arguments still compile, so keep to this order.
     */
    public CollectedEntity(Long id, int authorId, String authorName, int downloadCount,
            int likeCount, int transmitCount, String gifUrl, String jpegUrl, int themeId,
            String themeTitle, String videoUrl, String localeFilePath) {
        this.id = id;
        this.authorId = authorId;
        this.authorName = authorName;
        this.downloadCount = downloadCount;
        this.likeCount = likeCount;
        this.transmitCount = transmitCount;
        this.gifUrl = gifUrl;
        this.jpegUrl = jpegUrl;
        this.themeId = themeId;
        this.themeTitle = themeTitle;
        this.videoUrl = videoUrl;
        this.localeFilePath = localeFilePath;
    }

    /**
     * Leaves every field at its default (null or 0), to be filled through the setters.
     */
    public CollectedEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getAuthorId() {
        return this.authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return this.authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public int getDownloadCount() {
        return this.downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getLikeCount() {
        return this.likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getTransmitCount() {
        return this.transmitCount;
    }

    public void setTransmitCount(int transmitCount) {
        this.transmitCount = transmitCount;
    }

    public String getGifUrl() {
        return this.gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public String getJpegUrl() {
        return this.jpegUrl;
    }

    public void setJpegUrl(String jpegUrl) {
        this.jpegUrl = jpegUrl;
    }

    public int getThemeId() {
        return this.themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public String getThemeTitle() {
        return this.themeTitle;
    }

    public void setThemeTitle(String themeTitle) {
        this.themeTitle = themeTitle;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getLocaleFilePath() {
        return this.localeFilePath;
    }

    public void setLocaleFilePath(String localeFilePath) {
        this.localeFilePath = localeFilePath;
    }
}
