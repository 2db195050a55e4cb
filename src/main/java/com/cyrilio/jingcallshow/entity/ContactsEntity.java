/*
 * A greenDAO entity for one contact's call-show setting: the name, a pinyin form of it, a keyword,
 * the images for answering and refusing, and the theme it belongs to. Plain data with unchecked
 * getters and setters.
 */
package com.cyrilio.jingcallshow.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class ContactsEntity {

    @Id
    private Long id;
    private String name;
    private String pinYinName;
    private String keyword;
    private String answerImgUrl;
    private String refuseImgUrl;
    private Long themeId;

    public ContactsEntity(Long id, String name, String pinYinName, String keyword,
            String answerImgUrl, String refuseImgUrl, Long themeId) {
        this.id = id;
        this.name = name;
        this.pinYinName = pinYinName;
        this.keyword = keyword;
        this.answerImgUrl = answerImgUrl;
        this.refuseImgUrl = refuseImgUrl;
        this.themeId = themeId;
    }

    public ContactsEntity() {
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

    public String getPinYinName() {
        return this.pinYinName;
    }

    public void setPinYinName(String pinYinName) {
        this.pinYinName = pinYinName;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getAnswerImgUrl() {
        return this.answerImgUrl;
    }

    public void setAnswerImgUrl(String answerImgUrl) {
        this.answerImgUrl = answerImgUrl;
    }

    public String getRefuseImgUrl() {
        return this.refuseImgUrl;
    }

    public void setRefuseImgUrl(String refuseImgUrl) {
        this.refuseImgUrl = refuseImgUrl;
    }

    public Long getThemeId() {
        return this.themeId;
    }

    /**
     * A changed themeId shows in a ThemeEntity list that was already loaded only after this row is
     * stored and that theme's resetContactsEntityList is called before the next get.
     */
    public void setThemeId(Long themeId) {
        this.themeId = themeId;
    }
}
