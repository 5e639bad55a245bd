/*
 * Gson target for one navigation link. Keys written with underscores map through @SerializedName,
 * and missing keys leave the strings null, sortId 0 and selectFloor false.
 */
package com.galratix.app.header.entity.connection;

import com.google.gson.annotations.SerializedName;

/**
 * グローバルナビのリンク(ボタン)ひとつ
 */
public class GlobalDataPartsFromJsonEntity {

    private String title;
    private String url;
    private String floor;
    private String name;
    /** "on" なら PC 版のサービス */
    @SerializedName("service_pc")
    private String servicePc;
    /**
     * Display position among sibling links; it is 0 when the JSON omits "sort_id".
     */
    @SerializedName("sort_id")
    private int sortId;
    /** 選択中のフロアか */
    @SerializedName("select_floor")
    private boolean selectFloor;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServicePc() {
        return servicePc;
    }

    public void setServicePc(String servicePc) {
        this.servicePc = servicePc;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    /**
     * False both when the JSON says false and when "select_floor" is missing.
     */
    public boolean isSelectFloor() {
        return selectFloor;
    }
}
