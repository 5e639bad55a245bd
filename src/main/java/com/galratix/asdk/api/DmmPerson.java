/*
 * Serializable profile bean whose accessors carry JSONHint names so JSONIC maps JSON keys onto
 * fields. Addresses are the one irregular member: the plain setter is excluded from decoding, and
 * the nested JsonObject subclass instead receives the addresses value as raw JSON text and turns
 * either an array or a single object into a list. Decoding into JsonObject therefore gives a
 * DmmPerson whose addresses field holds a list whichever shape the server sent.
 */
package com.galratix.asdk.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONHint;
import net.arnx.jsonic.TypeReference;

/**
 * The data of person to use in SDK Android.</br> Addresses may arrive either
 * as a single object or as an array, so the entity object is created by
 * using</br> "DmmPerson.JsonObject"</br> as Bridge class.
 */
public class DmmPerson implements Serializable {

    /**
     * Explicit serialVersionUID; changing it makes earlier serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 5484786612278276325L;

    private String id;

    private String nickname;

    private String displayName;

    private String aboutMe;

    private Date birthday;

    private List<DmmAddress> addresses;

    private String thumbnailUrl;

    private String thumbnailUrlSmall;

    private String thumbnailUrlLarge;
    
    private String thumbnailUrlHuge;

    private String gender;

    private String age;

    private String bloodType;

    /**
     * Mapped from the JSON key hasApp rather than app; stays null when the key is absent.
     */
    private Boolean app;

    private String userType;

    @JSONHint(name="id")
    public String getId() {
        return id;
    }

    @JSONHint(name="id")
    public void setId(String id) {
        this.id = id;
    }

    @JSONHint(name="nickname")
    public String getNickname() {
        return nickname;
    }

    @JSONHint(name="nickname")
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @JSONHint(name="displayName")
    public String getDisplayName() {
        return displayName;
    }

    @JSONHint(name="displayName")
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @JSONHint(name="aboutMe")
    public String getAboutMe() {
        return aboutMe;
    }

    @JSONHint(name="aboutMe")
    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    @JSONHint(name="birthday")
    public Date getBirthday() {
        return birthday;
    }

    @JSONHint(name="birthday")
    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    /**
     * The getter keeps the name addresses, so encoding still writes the list even though the
     * setter is ignored.
     */
    @JSONHint(name="addresses")
    public List<DmmAddress> getAddresses() {
        return addresses;
    }

    /**
     * Excluded from JSON binding so the decoder does not bind addresses directly;
     * JsonObject.setAddressesJson handles that key.
     */
    @JSONHint(ignore=true)
    public void setAddresses(List<DmmAddress> addresses) {
        this.addresses = addresses;
    }

    @JSONHint(name="thumbnailUrl")
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @JSONHint(name="thumbnailUrl")
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @JSONHint(name="thumbnailUrlSmall")
    public String getThumbnailUrlSmall() {
        return thumbnailUrlSmall;
    }

    @JSONHint(name="thumbnailUrlSmall")
    public void setThumbnailUrlSmall(String thumbnailUrlSmall) {
        this.thumbnailUrlSmall = thumbnailUrlSmall;
    }

    @JSONHint(name="thumbnailUrlLarge")
    public String getThumbnailUrlLarge() {
        return thumbnailUrlLarge;
    }

    @JSONHint(name="thumbnailUrlLarge")
    public void setThumbnailUrlLarge(String thumbnailUrlLarge) {
        this.thumbnailUrlLarge = thumbnailUrlLarge;
    }

    @JSONHint(name="thumbnailUrlHuge")
    public String getThumbnailUrlHuge() {
        return thumbnailUrlHuge;
    }

    @JSONHint(name="thumbnailUrlHuge")
    public void setThumbnailUrlHuge(String thumbnailUrlHuge) {
        this.thumbnailUrlHuge = thumbnailUrlHuge;
    }

    @JSONHint(name="gender")
    public String getGender() {
        return gender;
    }

    @JSONHint(name="gender")
    public void setGender(String gender) {
        this.gender = gender;
    }

    @JSONHint(name="age")
    public String getAge() {
        return age;
    }

    @JSONHint(name="age")
    public void setAge(String age) {
        this.age = age;
    }

    @JSONHint(name="bloodType")
    public String getBloodType() {
        return bloodType;
    }

    @JSONHint(name="bloodType")
    public void setBloodType(String bloodType) {
        this.bloodType = bloodType;
    }

    /**
     * Both accessors use hasApp, so encoding writes that key and decoding reads it.
     */
    @JSONHint(name="hasApp")
    public Boolean getApp() {
        return app;
    }

    @JSONHint(name="hasApp")
    public void setApp(Boolean app) {
        this.app = app;
    }

    @JSONHint(name="userType")
    public String getUserType() {
        return userType;
    }

    @JSONHint(name="userType")
    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Bridge used only as a decode target; it adds no fields, so the result can be handled as a
     * plain DmmPerson.
     */
    static class JsonObject extends DmmPerson {

        /**
         * serialized=true hands this setter the addresses value as JSON text instead of a decoded
         * object; a null argument leaves addresses untouched.
         */
        @JSONHint(name="addresses", serialized=true)
        public void setAddressesJson(String json) {
            if (json == null) {
                return;
            }
            String trimmed = json.trim();
            // Leading whitespace is trimmed before the check; text starting with '[' decodes into
            // a list, e.g. two objects in the array give two DmmAddress entries.
            if (trimmed.startsWith("[")) {
                @SuppressWarnings("unchecked")
                ArrayList<DmmAddress> list = JSON.decode(trimmed,
                        new TypeReference<ArrayList<DmmAddress>>() {
                        });
                setAddresses(list);
            } else {
                // Any other text is treated as one address object and wrapped in a new one-element
                // list; the untrimmed text is decoded here.
                setAddresses(new ArrayList<DmmAddress>());
                DmmAddress addr = JSON.decode(json, DmmAddress.class);
                getAddresses().add(addr);
            }
        }
    }
}
