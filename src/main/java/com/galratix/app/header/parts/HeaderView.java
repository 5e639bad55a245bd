/*
 * A fixed-height header bar inflates its child layout into itself and keeps references to the
 * logo, search, floor and login/navigation buttons, so callers can attach click listeners and show
 * or hide each one. The floor caption starts hidden and appears only once setFloorTextData gets a
 * non-empty service name. Logo switching records the adult/general choice in a field, and the
 * one-argument form also writes it to a private SharedPreferences file. separatorReveiw reads the
 * buttons' current visibility, so call it after the switch*Icon calls. The menu and floor flags
 * are only stored for callers; nothing in this class reads them.
 */
package com.galratix.app.header.parts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.common.R;

public class HeaderView extends RelativeLayout {
    /**
     * Height in dp, converted to pixels in onMeasure; for example 45 × density 2.0 gives 90 px.
     */
    private static final int VIEW_HEIGHT = 45;

    /**
     * Last logo choice made through switchLogo or setLogoR18; it is not read back from
     * preferences.
     */
    private boolean isLogoR18;

    /** 共通メニュー(ハンバーガー)表示フラグ */
    private boolean isShowingMenu = false;
    /** フロアメニュー表示フラグ */
    private boolean isShowingFloor = false;
    /** DMMロゴボタン */
    private ImageView logoBtn;
    /** 虫眼鏡ボタン */
    private Button searchBtn;
    /** ナビゲーションボタン */
    private Button floorBtn;
    /** ログイン・ナビゲーションボタン */
    private Button loginNaviBtn;
    /** フロア表示テキスト */
    private TextView floorText;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public HeaderView(Context context) {
        this(context, null);
    }

    @SuppressLint("Recycle")
    public HeaderView(Context context, AttributeSet attrs) {
        // The background is set before inflate, so it lies under every inflated child.
        super(context, attrs);

        setBackgroundResource(R.drawable.bg_header);

        // ヘッダー表示
        inflate(context, R.layout.parts_header, this);

        // パーツ取得
        logoBtn = (ImageView) findViewById(R.id.headerDmmIcon);
        searchBtn = (Button) findViewById(R.id.headerSearchIcon);
        floorBtn = (Button) findViewById(R.id.headerFloorIcon);
        loginNaviBtn = (Button) findViewById(R.id.headerLoginNaviIcon);
        floorText = (TextView) findViewById(R.id.headerFloorText);

        // 表示テキスト非表示
        floorText.setVisibility(View.GONE);
    }

    /*****************************************************
     * 各ボタンへのリスナー設定
     ********************************************************/
    /**
     * ロゴボタンへのリスナー設定
     * @param ocl リスナー
     */
    public void setLogoBtnListener(OnClickListener ocl) {
        logoBtn.setOnClickListener(ocl);
    }

    /**
     * 虫眼鏡ボタンへのリスナー設定
     * @param ocl リスナー
     */
    public void setSearchBtnListener(OnClickListener ocl) {
        searchBtn.setOnClickListener(ocl);
    }

    /**
     * ログイン・ナビゲーションボタンへのリスナー設定
     */
    public void setLoginNaviBtnListener(OnClickListener onClickListener) {
        loginNaviBtn.setOnClickListener(onClickListener);
    }

    /**
     * ナビゲーションボタンへのリスナー設定
     * @param onClickListener リスナー
     */
    public void setFloorBtnListener(OnClickListener onClickListener) {
        floorBtn.setOnClickListener(onClickListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so the children get measured; the bar then overrides its own size,
        // ignoring heightMeasureSpec and taking the width spec's size whatever its mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 有効なpx単位の高さを算出
        float density = getResources().getDisplayMetrics().density;
        // The cast truncates: 45 × 1.5 = 67.5 becomes 67 px.
        int height = (int) ((VIEW_HEIGHT * density));
        // 有効な幅を取得
        Integer width = MeasureSpec.getSize(widthMeasureSpec);
        // 自身のレイアウト高さを設定
        setMeasuredDimension(width, height);
    }

    public boolean isShowingMenu() {
        return isShowingMenu;
    }

    public void setShowingMenu(boolean isShowingMenu) {
        this.isShowingMenu = isShowingMenu;
    }

    public boolean isShowingFloor() {
        return isShowingFloor;
    }

    public void setShowingFloor(boolean isShowingFloor) {
        this.isShowingFloor = isShowingFloor;
    }

    /**
     * フロアの表示文字の処理
     * @param service 表示するサービス名
     * @param floor 表示するフロア名
     */
    public void setFloorTextData(String service, String floor) {
        // The caption is looked up by id on each call, so this acts on the inflated view even if
        // setFloorText has replaced the field.
        TextView text = (TextView) findViewById(R.id.headerFloorText);
        // With service "A" and floor "B" the caption reads "B[A]"; with an empty floor it reads
        // "A"; with an empty service it is hidden whatever the floor is.
        if (DmmCommonUtil.isEmpty(service)) {
            // サービス名なければ消す
            text.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.VISIBLE);
            if (DmmCommonUtil.isEmpty(floor)) {
                // フロア名なければサービス名のみ
                text.setText(service);
            } else {
                // 両方あれば[]でくくって表示
                text.setText(String.format("%s[%s]", floor, service));
            }
        }
    }

    /**
     * テキストの色を設定する
     * @param color 文字色
     */
    public void setFloorTextColor(int color) {
        TextView text = (TextView) findViewById(R.id.headerFloorText);
        text.setTextColor(color);
    }

    /**
     * ログイン・ナビゲーションアイコンの表示切り替え
     *
     * @param isShow 表示イメージだったらtrueを指定する
     */
    public void switchLoginNaviIcon(boolean isShow) {
        if (isShow) {
            // GONE, unlike INVISIBLE, takes the button out of the layout, so neighbouring views
            // can take its space; separatorReveiw relies on this difference.
            loginNaviBtn.setVisibility(View.VISIBLE);
        } else {
            loginNaviBtn.setVisibility(View.GONE);
        }
    }

    /**
     * フロアのアイコンの表示切り替え
     *
     * @param isShow 表示イメージだったらtrueを指定する
     */
    public void switchFloorIcon(boolean isShow) {
        if (isShow) {
            floorBtn.setVisibility(View.VISIBLE);
        } else {
            floorBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 検索アイコンの表示切り替え
     *
     * @param isShow 表示イメージだったらtrueを指定する
     */
    public void switchSearchIcon(boolean isShow) {
        if (isShow) {
            searchBtn.setVisibility(View.VISIBLE);
        } else {
            searchBtn.setVisibility(View.GONE);
        }
    }

    /**
     * ロゴ切り替え
     *
     * @param isR18 成人フロアの処理だったらtrueを指定する
     */
    public void switchLogo(boolean isR18) {
        // The preference file name and the key inside it are the same string.
        SharedPreferences dmmPref = getContext().getSharedPreferences(
                "extraKeyIsLogoR18", Context.MODE_PRIVATE);

        if (isR18) {
            // R18フロア用ロゴ
            logoBtn.setBackgroundResource(R.drawable.logo_r18);
            isLogoR18 = true;
        } else {
            // C,PPMフロア用ロゴ
            logoBtn.setBackgroundResource(R.drawable.logo_com);
            isLogoR18 = false;
        }

        // commit writes synchronously on the calling thread, and its success result is ignored.
        dmmPref.edit().putBoolean("extraKeyIsLogoR18", isLogoR18).commit();
    }

    /**
     * ロゴ切り替え（半額ロゴ対応）
     * @param isR18 成人フロアの処理だったらtrueを指定する
     * @param isHalfPrice 半額ロゴを表示する場合はtrueを指定する
     */
    public void switchLogo(boolean isR18, boolean isHalfPrice) {
        // The half-price logos only update the field and are not persisted; the other path
        // delegates to switchLogo(boolean), which does persist the flag.
        if(isHalfPrice) {
            if (isR18) {
            // R18フロア用ロゴ
            logoBtn.setBackgroundResource(R.drawable.dmm_cojp_halfprice);
            isLogoR18 = true;

            } else {
            // C,PPMフロア用ロゴ
            logoBtn.setBackgroundResource(R.drawable.dmm_com_halfprice);
            isLogoR18 = false;
            }

        } else {
            switchLogo(isR18);
        }

    }

    /**
     * セパレーターの表示切り替え
     */
    public void separatorReveiw() {
        // Both separators are hidden first, then each is reshown only if its button still takes up
        // layout space.
        ImageView searchSep = (ImageView) findViewById(R.id.headerSearchSeparatorBar);
        ImageView naviSep = (ImageView) findViewById(R.id.headerLoginNaviSeparatorBar);

        // 一旦非表示
        searchSep.setVisibility(View.GONE);
        naviSep.setVisibility(View.GONE);

        // All three cases reach the same check, so the separator appears when the search button is
        // VISIBLE or INVISIBLE and stays hidden when it is GONE.
        switch (searchBtn.getVisibility()) {
        case View.VISIBLE:
            /* fall through */
        case View.INVISIBLE:
            /* fall through */
        case View.GONE:
            if (searchBtn.getVisibility() != View.GONE) {
                searchSep.setVisibility(View.VISIBLE);
            }
            break;
        }

        // The same rule as above, applied to the login/navigation button and its separator.
        switch (loginNaviBtn.getVisibility()) {
        case View.VISIBLE:
            /* fall through */
        case View.INVISIBLE:
            /* fall through */
        case View.GONE:
            if (loginNaviBtn.getVisibility() != View.GONE) {
                naviSep.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    public boolean isLogoR18() {
        return isLogoR18;
    }

    public void setLogoR18(boolean isLogoR18) {
        this.isLogoR18 = isLogoR18;
    }

    public ImageView getLogoBtn() {
        return logoBtn;
    }

    /**
     * These setters replace only the field, so later listener and switch calls act on the new view
     * rather than the one inflated in the constructor.
     */
    public void setLogoBtn(ImageView logoBtn) {
        this.logoBtn = logoBtn;
    }

    public Button getSearchBtn() {
        return searchBtn;
    }

    public void setSearchBtn(Button searchBtn) {
        this.searchBtn = searchBtn;
    }

    public Button getFloorBtn() {
        return floorBtn;
    }

    public void setFloorBtn(Button floorBtn) {
        this.floorBtn = floorBtn;
    }

    public Button getLoginNaviBtn() {
        return loginNaviBtn;
    }

    public void setLoginNavi(Button loginNaviBtn) {
        this.loginNaviBtn = loginNaviBtn;
    }

    public TextView getFloorText() {
        return floorText;
    }

    public void setFloorText(TextView floorText) {
        this.floorText = floorText;
    }

}
