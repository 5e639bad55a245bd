/*
 * Shows the app header and a collapsible top navigation, filling them from header data that comes
 * from a per-domain local cache or from the server. onCreateView fixes the page URL, wires the
 * header buttons and then runs initNaviInfo. initNaviInfo reads the saved R18 flag to pick the
 * domain and request URL, and sets guest or member status from the stored user info. It requests
 * the data only when the page URL holds none of the excluded markers. Both the cached and the
 * fetched path end in updateHeader and switchTopNavigation, and the exchange entry flips R18 and
 * reloads for the other domain.
 */
package com.galratix.app.header.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galratix.app.auth.entity.UserInfo;
import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.common.R;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.header.connection.GetDataFromJsonConnection;
import com.galratix.app.header.entity.connection.GlobalDataFromJsonEntity;
import com.galratix.app.header.entity.connection.GlobalDataPartsFromJsonEntity;
import com.galratix.app.header.entity.connection.HeaderInfoFromJsonEntity;
import com.galratix.app.header.entity.connection.NavigatorInfoFromJsonEntity;
import com.galratix.app.header.parts.HeaderView;
import com.galratix.app.header.parts.TopNavigation;
import com.galratix.app.util.NetworkUtil;
import com.galratix.app.util.SerializeUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class HeaderFragment extends Fragment {

    public static final String API_DOMAIN = "adult.example";

    public static final String API_NAV_KEY_MESSAGE = "message";
    public static final String API_NAV_DOMAIN_ADULT = "dmma";
    public static final String API_NAV_DOMAIN_GENERAL = "dmmg";
    public static final String API_NAV_DEVICE = "android";
    public static final String API_NAV_FROM = "app";
    public static final String API_NAV_STATUS_GUEST = "guest";
    public static final String API_NAV_STATUS_MEMBER = "member";
    private static final String COM_FLOOR_MOVIE_URL = "http://www.general.example/digital/-/mylibrary/";
    private static final String ADULT_FLOOR_MOVIE_URL = "http://www.adult.example/digital/-/mylibrary/";
    public static final int LOGIN_REQUEST_CODE = 1;

    protected static final int STOP_POINT = 85;
    private UserInfo userInfo;

    private LinearLayout mainLayout;
    private NavigatorInfoFromJsonEntity navInfo;
    /**
     * Static, so the width and height are shared by every instance of this fragment.
     */
    private static int VIEW_WIDTH;
    private static int VIEW_HEIGHT;
    private boolean isAdult = false;
    private HeaderView header;
    private TopNavigation topNav;
    private String member;
    private String apiConnectUrl;
    private boolean isR18;
    private String domain;
    private static final String SERIALIZE_NAME_NAV_INFO = "baseHeaderSerialize.";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_header, container, false);
        header = (HeaderView)root.findViewById(R.id.header);
        topNav = (TopNavigation)root.findViewById(R.id.topNavigation);

        // Falls back to the general floor URL when the launching intent has no extras or an empty
        // extraKeyIniPageUrl value.
        String url = COM_FLOOR_MOVIE_URL;
        if(getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
            String extraUrl = getActivity().getIntent().getExtras().getString("extraKeyIniPageUrl");
            if (!DmmCommonUtil.isEmpty(extraUrl))
                url = extraUrl;
        }
        // Must run before initNaviInfo, which reads this URL for its exclusion check before
        // overwriting it with the floor URL.
        setApiConnectUrl(url);
        initHeader();
        initNaviInfo();
        // The top navigation starts hidden and is made visible only by the floor button handler.
        topNav.setVisibility(View.GONE);
        return root;
    }

    @Override
    public void onStart() {
        // Collapses any open top navigation each time the fragment starts.
        setHeaderBtnStartus();
        boolean isOnline = NetworkUtil.isOnline(getActivity());
        // When offline, the header is shown with the logo for the current R18 flag and the
        // half-price argument set to false.
        if (!isOnline) {
            HeaderView header = getHeader();
            header.setVisibility(View.VISIBLE);
            header.switchLogo(isR18, false);
        }
        super.onStart();
    }

    public LinearLayout getMainLayout() {
        return mainLayout;
    }

    public void setMainLayout(LinearLayout mainLayout) {
        this.mainLayout = mainLayout;
    }

    protected NavigatorInfoFromJsonEntity getNavInfo() {
        return navInfo;
    }

    protected void setNavInfo(NavigatorInfoFromJsonEntity navInfo) {
        this.navInfo = navInfo;
    }

    public static int getViewWidth() {
        return VIEW_WIDTH;
    }

    public static void setViewWidth(int width) {
        HeaderFragment.VIEW_WIDTH = width;
    }

    public static int getViewHeight() {
        return VIEW_HEIGHT;
    }

    public static void setViewHeight(int height) {
        HeaderFragment.VIEW_HEIGHT = height;
    }

    public boolean isAdult() {
        return isAdult;
    }

    public void setAdult(boolean isAdult) {
        this.isAdult = isAdult;
    }

    public HeaderView getHeader() {
        return header;
    }

    public void setHeader(HeaderView header) {
        this.header = header;
    }

    public TopNavigation getTopNav() {
        return topNav;
    }

    public void setTopNav(TopNavigation topNav) {
        this.topNav = topNav;
    }

    public String getApiConnectUrl() {
        return apiConnectUrl;
    }

    public void setApiConnectUrl(String apiConnectUrl) {
        this.apiConnectUrl = apiConnectUrl;
    }

    /**
     * isR18を取得します。
     *
     * @return isR18
     */
    public boolean isR18() {
        return isR18;
    }

    private void initNaviInfo() {
        userInfo = new UserInfo(getActivity());
        // Read before the URL is overwritten below, so the exclusion check tests the page URL from
        // onCreateView while the request itself uses the floor URL for the chosen domain.
        String url = getApiConnectUrl();
        domain = API_NAV_DOMAIN_GENERAL;
        // The preference file and the key share one name; a missing value selects the general
        // domain.
        SharedPreferences prefs = getActivity().getSharedPreferences("extraKeyIsLogoR18", Activity.MODE_PRIVATE);
        isR18 = prefs.getBoolean("extraKeyIsLogoR18", false);
        if (isR18) {
            domain = API_NAV_DOMAIN_ADULT; // r18の時
            setApiConnectUrl(ADULT_FLOOR_MOVIE_URL);
        } else {
            domain = API_NAV_DOMAIN_GENERAL; // 全年の時
            setApiConnectUrl(COM_FLOOR_MOVIE_URL);
        }

        member = API_NAV_STATUS_GUEST;
        // Any non-empty unique id counts as a logged-in member; otherwise the request goes out as
        // guest.
        if (!DmmCommonUtil.isEmpty(userInfo.getUniqueId())) {
            member = API_NAV_STATUS_MEMBER;
        }
        // 除外パス
        final String picsServerG = String.format("%s.%s", "pics", "general.example");
        final String picsServer = String.format("%s.%s", "pics", "adult.example");
        // Each later indexOf runs only while nothing has matched yet, so urlPos ends at the first
        // marker found or -1; a page URL containing thumbnail/index/, for example, stops the data
        // request.
        int urlPos = url.indexOf("max.adult.example");
        if (urlPos == -1)
            urlPos = url.indexOf("sp.mobile.adult.example");
            if (urlPos == -1)
                urlPos = url.indexOf("lite.partner.adult.example");
                if (urlPos == -1)
                    urlPos = url.indexOf(picsServerG);
                    if (urlPos == -1)
                        urlPos = url.indexOf(picsServer);
                        if (urlPos == -1)
                            urlPos = url.indexOf("thumbnail/index/");

        // When any marker matched, no header data is loaded and the header keeps the state
        // initHeader gave it.
        if (urlPos == -1)
            requestGlobalData();
    }

    protected void requestGlobalData() {
        // The cache key is the prefix plus the domain, so general and R18 data are stored apart; a
        // non-empty cached entry is used without any network request.
        String jsonData = SerializeUtil.load(getActivity(), SERIALIZE_NAME_NAV_INFO + domain);
        if (DmmCommonUtil.isEmpty(jsonData)) {
            getGlobalData();
        } else {
            Gson gson = new Gson();
            // The cache holds only the Data part of the response, matching what the success
            // handler below saves.
            NavigatorInfoFromJsonEntity.Data data = gson.fromJson(jsonData, NavigatorInfoFromJsonEntity.Data.class);
            updateHeader(data.getHeaderData());
            switchTopNavigation(data.getGlobalData());
        }
    }

    protected void getGlobalData() {
        // Fills all five parameters the connection registers as required, with device and source
        // fixed.
        Map<String, String> params = new HashMap<String, String>();
        params.put(GetDataFromJsonConnection.API_VAL_DOMAIN, domain);
        params.put(GetDataFromJsonConnection.API_VAL_REQUEST_URL, apiConnectUrl);
        params.put(GetDataFromJsonConnection.API_VAL_USER_STATUS, member);
        params.put(GetDataFromJsonConnection.API_VAL_DEVICE, API_NAV_DEVICE);
        params.put(GetDataFromJsonConnection.API_VAL_FROM, API_NAV_FROM);
        GetDataFromJsonConnection<NavigatorInfoFromJsonEntity> conn =
                new GetDataFromJsonConnection<NavigatorInfoFromJsonEntity>(
                        getActivity(),
                        params,
                        NavigatorInfoFromJsonEntity.class,
                        new DmmListener<NavigatorInfoFromJsonEntity>() {

                            @Override
                            public void onErrorResponse(DmmApiError error) {
                                // Errors are only logged; the header keeps whatever it showed
                                // before.
                                Log.e("通信エラー", error.getErrorMessage());
                            }

                            @Override
                            public void onResponse(NavigatorInfoFromJsonEntity nav) {
                                // The fragment may have left its activity before the answer came.
                                if (getActivity() == null) {
                                    return;
                                }
                                Gson gson = new Gson();
                                // Saving under the current domain lets the next requestGlobalData
                                // for that domain skip the network.
                                String jsonData = gson.toJson(nav.getData());
                                SerializeUtil.save(getActivity(), jsonData, SERIALIZE_NAME_NAV_INFO + domain);
                                updateHeader(nav.getData().getHeaderData());
                                switchTopNavigation(nav.getData().getGlobalData());
                            }

                        });
        conn.clearCache();
        conn.connection();
    }

    protected void switchTopNavigation(GlobalDataFromJsonEntity data) {
        // A null global data leaves the top navigation unchanged.
        if (data != null) {
            // エクセンジ
            GlobalDataPartsFromJsonEntity exchange = data.getHeaderExcange();
            if (exchange != null) {
                // The exchange entry is retitled to point at the other side: the to-general string
                // while in R18 mode, the to-R18 string otherwise.
                if (isR18) {
                    exchange.setTitle(getActivity().getString(R.string.header_exchange_to_com));
                } else {
                    exchange.setTitle(getActivity().getString(R.string.header_exchange_to_r18));
                }
            }
            topNav.setTopNavigationData(data, isR18, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the domain, URL and flag first so that requestGlobalData loads data
                    // for the new side, from cache or server.
                    toggleR18();
                    requestGlobalData();
                }
            });
        }
    }

    /**
     * isR18変更
     */
    private void toggleR18() {
        // Keeps domain, request URL and isR18 in step; the new flag is held only in this field.
        if (isR18) {
            domain = API_NAV_DOMAIN_GENERAL;
            setApiConnectUrl(COM_FLOOR_MOVIE_URL);
            isR18 = false;
        } else {
            domain = API_NAV_DOMAIN_ADULT;
            setApiConnectUrl(ADULT_FLOOR_MOVIE_URL);
            isR18 = true;
        }
    }

    public void setHeaderBtnStartus() {
        // Closes the navigation only if it is open, but always resets the floor button icon to its
        // off state.
        if (getTopNav().isOpened()) {
            getTopNav().toggle();
            topNav.setVisibility(View.GONE);
        }
        header.getFloorBtn().setBackgroundResource(R.drawable.ico_globalnav);
    }

    private void initHeader() {
        final HeaderView header = getHeader();
        header.setVisibility(View.VISIBLE);
        header.setLogoBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHeaderBtnStartus();
            }
        });
        header.setFloorBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // フロアナビを開く
                TopNavigation topNav = getTopNav();
                // Toggles first, then matches visibility and icon to the new open state.
                topNav.toggle();
                if (topNav.isOpened()) {
                    topNav.setVisibility(View.VISIBLE);
                    header.getFloorBtn().setBackgroundResource(R.drawable.ico_globalnav_on);
                } else {
                    topNav.setVisibility(View.GONE);
                    header.getFloorBtn().setBackgroundResource(R.drawable.ico_globalnav);
                }
            }
        });
    }

    public void updateHeader(HeaderInfoFromJsonEntity headerInfo) {
        boolean isHalfPrice = false;
        // Without header info the floor icon is switched off and its text cleared.
        if(null == headerInfo) {
            header.switchFloorIcon(false);
            header.setFloorTextData(null, null);
        } else {
            header.switchFloorIcon(headerInfo.isGlobalNavi());
            header.separatorReveiw();
            // The half_price entry of the event map is cast to Boolean and, together with isR18,
            // picks the logo variant.
            isHalfPrice = (Boolean)headerInfo.getEvent().get("half_price");
        }
        header.switchLogo(isR18, isHalfPrice);
    }
}
