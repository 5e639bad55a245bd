/*
 * Gson target for one service-group row of the global navigation: its code, title, selection flag,
 * buttons keyed by display position and a list of pickup buttons. serviceCode has no
 * @SerializedName, so it comes only from a "serviceCode" key or from setServiceCode.
 */
package com.galratix.app.header.entity.connection;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

/**
 * グローバルナビのサービスグループ(一行)
 */
public class ServiceGroupFromJsonEntity {

    /** サービスコード(グローバルナビのキー) */
    private String serviceCode;
    private String title;
    /** 選択中のサービスか */
    @SerializedName("select_service")
    private boolean selectService;
    /** 表示順ごとのボタン */
    @SerializedName("group_data")
    private Map<Integer, GlobalDataPartsFromJsonEntity> groupData;
    /** PICKUP のボタン */
    private ArrayList<GlobalDataPartsFromJsonEntity> pickups;

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * False both when "select_service" is false and when the key is missing.
     */
    public boolean isSelectService() {
        return selectService;
    }

    public void setSelectService(boolean selectService) {
        this.selectService = selectService;
    }

    /**
     * Declared as a plain Map, unlike the TreeMap in GlobalDataFromJsonEntity, so this type makes
     * no promise that iteration follows ascending position.
     */
    public Map<Integer, GlobalDataPartsFromJsonEntity> getGroupData() {
        return groupData;
    }

    public ArrayList<GlobalDataPartsFromJsonEntity> getPickups() {
        return pickups;
    }

    public void setPickups(ArrayList<GlobalDataPartsFromJsonEntity> pickups) {
        this.pickups = pickups;
    }
}
