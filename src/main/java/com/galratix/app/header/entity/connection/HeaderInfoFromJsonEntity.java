/*
 * Gson target for the header settings: whether to show the floor navigation, false when the key is
 * missing, and a map of event entries whose values stay untyped objects.
 */
package com.galratix.app.header.entity.connection;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * ヘッダーの表示情報
 */
public class HeaderInfoFromJsonEntity {

    /** フロアナビを出すか */
    @SerializedName("global_navi")
    private boolean globalNavi;
    /** イベント(half_price など) */
    private Map<String, Object> event;

    public boolean isGlobalNavi() {
        return globalNavi;
    }

    public Map<String, Object> getEvent() {
        return event;
    }
}
