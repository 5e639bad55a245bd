/*
 * Gson target for the global navigation: three fixed links, a position-to-service-code ordering
 * and service groups keyed by service code. serviceGroups is the only field with a setter, so the
 * groups can be replaced after parsing, while the other fields come only from the JSON.
 */
package com.galratix.app.header.entity.connection;

import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.TreeMap;

/**
 * グローバルナビ
 */
public class GlobalDataFromJsonEntity {

    /** TOPに戻るリンク */
    private GlobalDataPartsFromJsonEntity top;
    /** ヘルプ */
    @SerializedName("header_help")
    private GlobalDataPartsFromJsonEntity headerHelp;
    /** 一般/R18 切り替え */
    @SerializedName("header_excange")
    private GlobalDataPartsFromJsonEntity headerExcange;
    /** 表示順(キー=表示順, 値=サービスコード) */
    private TreeMap<Integer, String> list;
    /** サービスコードごとのサービスグループ */
    @SerializedName("groups")
    private Map<String, ServiceGroupFromJsonEntity> serviceGroups;

    public GlobalDataPartsFromJsonEntity getTop() {
        return top;
    }

    public GlobalDataPartsFromJsonEntity getHeaderHelp() {
        return headerHelp;
    }

    public GlobalDataPartsFromJsonEntity getHeaderExcange() {
        return headerExcange;
    }

    /**
     * Iterating this TreeMap yields service codes in ascending display position; it is null when
     * the JSON has no "list".
     */
    public TreeMap<Integer, String> getList() {
        return list;
    }

    public Map<String, ServiceGroupFromJsonEntity> getServiceGroups() {
        return serviceGroups;
    }

    /**
     * Replaces the groups that Gson read from the "groups" key.
     */
    public void setServiceGroups(Map<String, ServiceGroupFromJsonEntity> serviceGroups) {
        this.serviceGroups = serviceGroups;
    }
}
