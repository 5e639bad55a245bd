/*
 * A slide-out panel of fixed height builds a scrollable grid of link buttons from a
 * GlobalDataFromJsonEntity. setTopNavigationData first fills the top, help and device-switch
 * header buttons, then flattens the service-group map into a list stamped with its keys and hands
 * it, with the order map, to addListTableLayout. That method appends a built-in PICKUP group,
 * gives it a key before all the others, and for each ordered key adds a row holding a title label
 * and a button grid made by carateTableLayout. Buttons keep a TagHolder whose URL startBrowser
 * opens. isR18, set by setTopNavigationData, selects addPickUp's first entry.
 */
package com.galratix.app.header.parts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.common.R;
import com.galratix.app.header.entity.TagHolder;
import com.galratix.app.header.entity.connection.GlobalDataFromJsonEntity;
import com.galratix.app.header.entity.connection.GlobalDataPartsFromJsonEntity;
import com.galratix.app.header.entity.connection.ServiceGroupFromJsonEntity;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class TopNavigation extends SlideView {
    // 縦の大きさ
    private static final int VIEW_HIGHT = 800;

    // Tableレイアウトの設定
    private static final int TITLE_WIDTH_DIP = 100;
    /**
     * Cell height is cell width × 0.5: a 70 dp cell at scale 2.0 is 140 px wide and 70 px high.
     */
    public static final float BTNHIGHT_RATE = 0.5f;
    /**
     * Cell width in dp, converted with scaledDensity in addListTableLayout.
     */
    public static final int SERVICE_BT_WIDTH_DIP = 70;
    private static final int TXTPADDING_DIP = 6;
    private static final int TXT_SEVICETITLEP_ADDING_DIP = 5;

    // 表示文字サイズ定数
    private static final int TXTSIZE_DP = 12;
    private static final int TXTSIZE_DP_SMALL = 10;
    private static final int TITLE_TXTSIZE_SP = 12;
    private static final int HEAD_TXTSIZE_SP = 14;

    /**
     * Replaces the colour-coded background on cells that have no URL.
     */
    private static final int SERVICE_BTN_DISABLED_ID = R.drawable.btn_select; // 無効ボタンの背景リソースID
    private static final int SERVICE_BTN_ID = R.drawable.btn_topnav_service; // サービス（スマホ）ボタン背景のリソースID
    private static final int SERVICE_BTN_ID_PC = R.drawable.btn_topnav_service_pc; // サービス（PC）ボタン背景のリソースID
    private static final int SERVICE_BTN_ID_BLUE = R.drawable.btn_topnav_service_blue; // サービス（スマホ）ボタン（選択済み）の背景リソースID
    private static final int SERVICE_BTN_ID_PC_BLUE = R.drawable.btn_topnav_service_pc_blue; // サービス（PC）ボタン（選択済み）の背景リソースID

    /**
     * Drawn behind each non-pickup cell, which has 1 px of padding, so it shows as a thin border.
     */
    private static final int GLID_BG_LINE = Color.parseColor("#a4a4a4"); // 表枠線の背景

    private static final int WC = WindowManager.LayoutParams.WRAP_CONTENT;
    private static final int FP = WindowManager.LayoutParams.FILL_PARENT;

    /**
     * Added before each int cast so dp-to-px values round to the nearest pixel: 6 × 1.75 = 10.5,
     * plus 0.5 gives 11.
     */
    private static final float ROUNDPARAM = 0.5f;

    /**
     * Written by setTopNavigationData before its null check and read by addPickUp.
     */
    private boolean isR18;

    /** トップナビゲーションのレイアウト */
    private View slideLayout;

    public TopNavigation(Context context) {
        this(context, null);
    }

    public TopNavigation(Context context, AttributeSet attrs) {
        // inflate attaches the layout to this view and returns it, so slideLayout and this view
        // are the same object.
        super(context, attrs);

        // レイアウトxmlから生成する
        slideLayout = inflate(context, R.layout.bg_top_navigation, this);
    }

    /* (非 Javadoc)
     * 高さを固定値にして、幅はmeasureSpecに合わせる
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 有効なpx単位の高さを算出
        float density = getResources().getDisplayMetrics().density;
        // 800 dp regardless of heightMeasureSpec, for example 1600 px at density 2.0; longer
        // content scrolls inside the ScrollView.
        int height = (int) ((VIEW_HIGHT * density));
        // 有効な幅を取得
        Integer width = MeasureSpec.getSize(widthMeasureSpec);
        // 自身のレイアウト高さを設定
        setMeasuredDimension(width, height);
    }

    @Override
    public synchronized void toggle() {
        // 開閉するごとにレイアウトの上部へ移動
        ScrollView scroll = (ScrollView) findViewById(R.id.topNaviScrollView);
        // The scroll is reset before super.toggle, so the panel opens or closes showing its top.
        scroll.fullScroll(ScrollView.FOCUS_UP);
        super.toggle();
    }

    /**
     * トップナビゲーションに表示するデータを渡す
     *
     * @param json GlobalDataからデータを取得して表示させるデータを設定する
     * @param adult tureなら成人フロアがある端末 falseなら非成人フロア
     * @param onclick クリックで実行するリスナ(特殊ボタン用)
     */
    public void setTopNavigationData(GlobalDataFromJsonEntity json, boolean adult,
            OnClickListener onclick) {

        // hedder系部分作成 ---------------------------------
        Button topBt = (Button) findViewById(R.id.topNaviBtTotops);
        // The header buttons are styled on every call, including when json is null.
        topBt.setShadowLayer(1f, 2f, 2f, Color.BLACK);
        topBt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HEAD_TXTSIZE_SP);
        Button helpBt = (Button) findViewById(R.id.topNaviBtHelp);
        helpBt.setShadowLayer(1f, 2f, 2f, Color.BLACK);
        helpBt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HEAD_TXTSIZE_SP);
        Button exchangeBt = (Button) findViewById(R.id.topNaviHeaderBtExcange);
        exchangeBt.setShadowLayer(1f, 2f, 2f, Color.BLACK);
        exchangeBt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HEAD_TXTSIZE_SP);

        // Stored before the null check, so a null json still changes which pickup entry the next
        // build uses.
        isR18 = adult;
        if (json != null) {
            //TOPに戻るリンク
            if (json.getTop() != null
                    && !DmmCommonUtil.isEmpty(json.getTop().getTitle())) {
                topBt.setText(json.getTop().getTitle()); // テキストの設定
                // The click listener reads this tag back at click time and opens its URL only when
                // getServiceName is non-empty.
                topBt.setTag(new TagHolder(json.getTop().getUrl(),
                        json.getTop().getTitle()));
                if (!DmmCommonUtil.isEmpty(json.getTop().getUrl())) {
                    topBt.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TagHolder tag = (TagHolder) v.getTag();
                            if (!DmmCommonUtil.isEmpty(tag.getServiceName())) {
                                startBrowser(tag.getUrl());
                            }
                        }
                    });
                    // VISIBLE is set only when both title and URL are non-empty; otherwise the
                    // button keeps whatever visibility it already had.
                    topBt.setVisibility(Button.VISIBLE);
                }
            }

            //ヘルプ
            if (json.getHeaderHelp() != null
                    && !DmmCommonUtil.isEmpty(json.getHeaderHelp().getTitle())) {
                helpBt.setText(json.getHeaderHelp().getTitle()); // テキストの設定
                helpBt.setTag(new TagHolder(json.getHeaderHelp().getUrl(), json
                        .getHeaderHelp().getTitle()));
                if (!DmmCommonUtil.isEmpty(json.getHeaderHelp().getUrl())) {
                    helpBt.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TagHolder tag = (TagHolder) v.getTag();
                            if (!DmmCommonUtil.isEmpty(tag.getServiceName())) {
                                startBrowser(tag.getUrl());
                            }
                        }
                    });
                    helpBt.setVisibility(Button.VISIBLE);
                }
            }

            //端末情報切り替え
            exchangeBt.setText(json.getHeaderExcange().getTitle()); // テキストの設定
            exchangeBt.setTag(new TagHolder(json.getHeaderExcange().getUrl(),
                    json.getHeaderExcange().getTitle()));
            if (!DmmCommonUtil.isEmpty(json.getHeaderExcange().getUrl())) {
                // Unlike the top and help buttons, this one runs the caller's listener instead of
                // opening a browser.
                exchangeBt.setOnClickListener(onclick);
                exchangeBt.setVisibility(Button.VISIBLE);
            }
        }

        // With null json no rows are built, and any rows from an earlier call stay on screen.
        if (json == null) {
            return;
        }
        ArrayList<ServiceGroupFromJsonEntity> list = new ArrayList<ServiceGroupFromJsonEntity>();
        // Each group is stamped with its map key as service code, so addListTableLayout can match
        // it against the order map's values; this changes the entities inside json.
        for (Map.Entry<String, ServiceGroupFromJsonEntity> service : json.getServiceGroups().entrySet())
        {
            ServiceGroupFromJsonEntity serviceGroup = service.getValue();
            serviceGroup.setServiceCode(service.getKey());
            list.add(serviceGroup);
        }
        // listテーブルレイアウト作成メソッド呼び出し
        addListTableLayout(list, json.getList());
    }

    /**
     * リストテーブルレイアウト作成
     *
     * @param json サービス全プロジェクトのパーツフロアステータス
     * @param orderList リストに表示する順番を保持した配列（キー=サービス表示順 , 値=サービス名）
     *
     * [アルゴリズム説明] スマホ画面にあわせて service btn を並べる。 その際にセルが一杯になった場合のみ、また新しく行を作る
     */
    private void addListTableLayout(ArrayList<ServiceGroupFromJsonEntity> json,
            TreeMap<Integer, String> orderList) {
        // ボックスのレイアウトを取得
        LinearLayout boxLayout = (LinearLayout) findViewById(R.id.topNaviLlContBox);
        // Clearing first makes repeated calls replace the rows rather than add to them.
        boxLayout.removeAllViews();

        // サービス名テキストの描画サイズ設定
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // txtViewを端末のdpi変換したピクセル値サイズにあわせて変換
        float displayScale = dm.scaledDensity;
        // scaledDensity includes the user's font scale, so the widths grow with larger system
        // text.
        int titleWidthPx = (int) (TITLE_WIDTH_DIP * displayScale + ROUNDPARAM);
        int servBtWidthPx = (int) (SERVICE_BT_WIDTH_DIP * displayScale + ROUNDPARAM);
        int paddingPx = (int) (TXTPADDING_DIP * displayScale + ROUNDPARAM);
        // The screen width from this Display, minus the title column, becomes the width the grid
        // may fill.
        Display disp = wm.getDefaultDisplay(); // 画面の横幅取得

        // //////////
        // JSONから作成したリストの最後にPICKUPの情報を作成
        // ////
        json = addPickUp(json);
        // orderListの最初にpickupの位置をつくっておく
        int pickupIndex = orderList.firstKey();
        // Writes into the caller's map. With keys 1, 2, 3 the pickup row goes under key 0, so the
        // ascending TreeMap puts it first. An empty map makes firstKey throw
        // NoSuchElementException.
        orderList.put((pickupIndex - 1), "pickup");

        // 横いっぱいを埋めるためにtablerowの横幅を決めておく
        int max = disp.getWidth() - titleWidthPx;

        // 表示するサービスをListで回して処理する
        int cnt = 0;
        // Rows follow ascending key order.
        for (Integer key : orderList.keySet()) {
            LinearLayout tablelayout = new LinearLayout(slideLayout.getContext());
            tablelayout.setOrientation(LinearLayout.HORIZONTAL);
            // tableLayoutに追加するサービス表示行を作成する
            String order = orderList.get(key);
            ServiceGroupFromJsonEntity tableData = null;

            // キーをもとに設定したservice_btとそのデータJSONデータを探し出す
            for (ServiceGroupFromJsonEntity js : json) {
                // An exact service-code match stops the search. The pickup group sits last in the
                // list, so if a key names no group, tableData ends up as pickup and that row
                // repeats PICKUP.
                if (!DmmCommonUtil.isEmpty(js.getServiceCode())) {
                    if (js.getServiceCode().equals(order)) {
                        tableData = js;
                        break;
                    }
                    if ("pickup".equals(js.getServiceCode())) {
                        tableData = js;
                    }
                }
            }

            // tableData is never null here, because the appended pickup group is always in the
            // list and acts as the fallback.
            if ("pickup".equals(tableData.getServiceCode())) {
                // pickupの場合は背景を白にして、cntをデクリメントしておく
                tablelayout.setBackgroundColor(Color.parseColor("#ffffff"));
                // The decrement cancels the increment below, so pickup rows don't count toward
                // striping; the first service row after pickup has cnt 0 and gets #f1f1f1, the
                // next #e8e8e8.
                cnt--;
            }
            else if (cnt % 2 == 0) {
                tablelayout.setBackgroundColor(Color.parseColor("#f1f1f1"));
            }
            else {
                tablelayout.setBackgroundColor(Color.parseColor("#e8e8e8"));
            }
            cnt++;

            //サービス名を設定
            TextView txtView = new TextView(getContext());
            txtView.setSingleLine(false);
            // Turns the two-character sequence backslash-n from the data into a real line break.
            String titleStr = tableData.getTitle().replace("\\n", "\n");
            // Only for service code "akb", a second line is appended to the title.
            if (tableData.getServiceCode().equals("akb")) {
                titleStr += "\n" + "グループ";
            }
            txtView.setText(titleStr);
            txtView.setWidth(titleWidthPx); // 幅設定
            txtView.setGravity(Gravity.RIGHT); // 右寄せ
            txtView.setTextColor(getResources().getColor(R.color.navServiceNameText));
            txtView.setShadowLayer(1f, 2f, 2f, Color.WHITE);
            txtView.setTypeface(Typeface.DEFAULT_BOLD); //bold設定
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TITLE_TXTSIZE_SP);
            // paddingをつけてtxtボタンを見やすくする
            int servPaddingPx = (int) (TXT_SEVICETITLEP_ADDING_DIP * displayScale + ROUNDPARAM);
            txtView.setPadding(servPaddingPx, servPaddingPx, servPaddingPx, servPaddingPx);

            // サービス名とボタンのテーブルを追加する
            tablelayout.setGravity(Gravity.CENTER_VERTICAL);
            tablelayout.addView(txtView);
            // The grid gets the full width beside the title column, so its column count depends on
            // screen size.
            tablelayout.addView(carateTableLayout(tableData, max, servBtWidthPx, paddingPx));

            // 行を追加する
            boxLayout.addView(tablelayout);

            // 仕切りの線をつくる
            View line = new View(getContext());
            line.setBackgroundResource(R.drawable.line_list);
            // A 1 dp divider rounded to pixels; at scale 1.5 it is (int)(1.5 + 0.5) = 2 px.
            int borderHeightDp = (int) (1 * displayScale + ROUNDPARAM);

            RelativeLayout.LayoutParams border = new RelativeLayout.LayoutParams(FP, borderHeightDp);
            line.setLayoutParams(border);

            // The resource background replaces the stripe colour set above, so the selected
            // service's row is always blue.
            if (tableData.isSelectService()) {
                // サービスを選択している場合は背景の色を変える
                tablelayout.setBackgroundResource(R.drawable.bg_topnav_blue);
            }
            // A divider follows every row, including the last.
            boxLayout.addView(line);
        }
    }

    /**
     * PickUpボタンの作成
     */
    @SuppressLint("UseSparseArrays")
    private ArrayList<ServiceGroupFromJsonEntity> addPickUp(
            ArrayList<ServiceGroupFromJsonEntity> json) {
        // The title "PICKUP" makes carateTableLayout read getPickups instead of getGroupData, and
        // the code "pickup" selects the pickup styling and row fallback.
        ServiceGroupFromJsonEntity addPickUpJsonData = new ServiceGroupFromJsonEntity();
        addPickUpJsonData.setServiceCode("pickup");
        addPickUpJsonData.setTitle("PICKUP");
        addPickUpJsonData.setSelectService(false);

        // 作成したいpickupボタン
        GlobalDataPartsFromJsonEntity btn1 = new GlobalDataPartsFromJsonEntity();
        // isR18 picks the first pickup button; the second (fx) is the same in both cases.
        if (isR18) {
            // ★pickupボタン設定
            btn1.setFloor("netgame");
            btn1.setServicePc("off");
            btn1.setName("onlinegame");
            btn1.setSortId(0);
            btn1.setTitle("オンライン\nゲーム");
            btn1.setUrl("http://sp.adult-portal.example/netgame/index");
        }
        else {
            // ★pickupボタン設定
            btn1.setFloor("nikukai");
            btn1.setServicePc("off");
            btn1.setName("nikukai");
            btn1.setSortId(0);
            btn1.setTitle("肉会");
            btn1.setUrl("http://www.general-portal.example/top/-/nikukai/");
        }

        // ★pickupボタン設定
        GlobalDataPartsFromJsonEntity fx = new GlobalDataPartsFromJsonEntity();
        fx.setFloor("fx");
        fx.setServicePc("off");
        fx.setName("fx");
        fx.setSortId(0);
        fx.setTitle("FX/CFD");
        fx.setUrl("http://fx.general-portal.example/sp/");

        // 作成したpickupボタンのリスト配列
        ArrayList<GlobalDataPartsFromJsonEntity> pickups =
                new ArrayList<GlobalDataPartsFromJsonEntity>();
        pickups.add(btn1);
        pickups.add(fx);

        // The pickup group always holds exactly these two buttons.
        addPickUpJsonData.setPickups(pickups);
        // ★PICKUPを作成してjsonの末尾に追加
        json.add(addPickUpJsonData);
        // The same list is returned after the append, so the caller's list is changed too.
        return json;
    }

    /**
     * サービスのボタンを並べたテーブルを作成する
     *
     * @param servicetList 行のサービス
     * @param maxWidth 画面いっぱいの横幅
     * @param celWidth セルの横幅
     * @param padding 先頭行と最終行のpadding
     */
    private TableLayout carateTableLayout(ServiceGroupFromJsonEntity servicetList, int maxWidth,
            int celWidth, int padding) {
        TableLayout tablelayout = new TableLayout(getContext());
        if (servicetList != null) {
            // 横にいくつセルがいるか
            double wColNum = (maxWidth / celWidth);
            // The column count above comes from integer division before widening to double: 800 px
            // ÷ 140 px gives 5, not 5.71.
            ArrayList<GlobalDataPartsFromJsonEntity> buttonItem =
                    new ArrayList<GlobalDataPartsFromJsonEntity>();

            //ボタンの配列を生成
            if("PICKUP".equals(servicetList.getTitle())) {
                // pickUpのボタン
                buttonItem = servicetList.getPickups();

            } else {
                // Non-pickup groups copy their buttons in the group map's iteration order.
                for (Map.Entry<Integer, GlobalDataPartsFromJsonEntity> temp :
                    servicetList.getGroupData().entrySet())
                {
                    buttonItem.add(temp.getValue());
                }
            }

            // サービス配列の数から必要な行数を作成=くりあがる = 2.1 なら3行 2.0なら2行 子数から切り上げた値を行の数とする
            double lowNum = Math.ceil(buttonItem.size() / wColNum);
            // 行の数だけRowを作って、その中に行数分のセルを作る
            int colSetCnt = 0;
            // One pixel of padding on each cell wrapper, which exposes the grey background as a
            // border.
            int outSideP = 1;

            //pickupの場合は別背景
            boolean isPickUp = "pickup".equals(servicetList.getServiceCode());
            // 行を作成
            for (int y = 0; y < lowNum; y++) {
                // The row count is ceil(items ÷ columns): 7 buttons in 5 columns make 2 rows.
                TableRow tablerow = new TableRow(getContext());
                LinearLayout.LayoutParams rparams = new TableLayout.LayoutParams(
                        TableRow.LayoutParams.FILL_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT);

                // 先頭行と最終行にpaddingをつける
                if (y == 0 && y == lowNum - 1) {
                    tablerow.setPadding(0, padding, 0, padding);
                }
                else if (y == 0) {
                    tablerow.setPadding(0, padding, 0, 0);
                }
                else if (y == lowNum - 1) {
                    tablerow.setPadding(0, 0, 0, padding);
                }
                // rowにparamをセットしている
                tablerow.setLayoutParams(rparams);
                // ボタンを作成
                for (int x = 0; x < wColNum && buttonItem.size() > colSetCnt; x++, colSetCnt++) {
                    GlobalDataPartsFromJsonEntity cellItem = buttonItem.get(colSetCnt);
                    // 高さ　画面の横幅とbtnの大きさによって調整
                    int celHeight = (int) (celWidth * BTNHIGHT_RATE);

                    // 表示するテキスト
                    TextView text1 = new TextView(getContext());

                    text1.setText(((cellItem.getTitle().replace("\\n", "\n"))));
                    // Size order: pickup cells use 14 dp; titles with a literal backslash-n use 10
                    // dp; other titles longer than 5 characters use 10 dp and all of these are
                    // single-line.
                    int fontdp = TXTSIZE_DP;
                    if (isPickUp) {
                        // PickUpボタンのテキストサイズは大きめにする
                        fontdp = TXTSIZE_DP + 2;
                    }
                    else if (cellItem.getTitle().indexOf("\\n") >= 0) {
                        // 改行を含むテキストは小さめにする
                        fontdp = TXTSIZE_DP_SMALL;
                    }
                    else {
                        // テキストサイズの微調整
                        if (cellItem.getTitle().length() > 5) {
                            fontdp = TXTSIZE_DP_SMALL;
                        }

                        text1.setSingleLine(true);
                    }

                    text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontdp);
                    // The padding is in raw pixels, not dp.
                    text1.setPadding(2, 0, 2, 0);

                    // 長さをセット
                    text1.setWidth(celWidth);
                    text1.setHeight(celHeight);

                    // 背景色と文字色
                    if (isPickUp) {
                        text1.setTextColor(getResources().getColorStateList(
                                R.color.navFloorBtnText)); // ボタン色
                        text1.setBackgroundResource(R.drawable.btn_topnav_pickup);


                    }
                    else if ("on".equals(cellItem.getServicePc())) {
                        // A servicePc of "on" selects the PC backgrounds; a selected floor uses
                        // the blue variant with white text.
                        if (cellItem.isSelectFloor()) {
                            // 選択しているサービス
                            text1.setTextColor(getResources().getColorStateList(
                                    R.color.bt_topnav_service_txt_white));
                            // 選択している場合はPC版ボタン
                            text1.setBackgroundResource(SERVICE_BTN_ID_PC_BLUE);
                        }
                        else {
                            text1.setTextColor(getResources().getColorStateList(
                                    R.color.navFloorBtnText)); // ボタン色
                            text1.setBackgroundResource(SERVICE_BTN_ID_PC);
                        }
                    }
                    else {
                        if (cellItem.isSelectFloor()) {
                            // 選択しているサービス
                            text1.setTextColor(getResources().getColorStateList(
                                    R.color.bt_topnav_service_txt_white));
                            text1.setBackgroundResource(SERVICE_BTN_ID_BLUE);
                        }
                        else {
                            text1.setTextColor(getResources().getColorStateList(
                                    R.color.navFloorBtnText)); // ボタン色
                            text1.setBackgroundResource(SERVICE_BTN_ID);
                        }
                    }

                    // 中央寄せ
                    text1.setGravity(Gravity.CENTER);
                    text1.setTypeface(Typeface.DEFAULT_BOLD);
                    // ボタンのタグにurlを設定しておく
                    // Storeアプリでのdigi-pcgameappのみ別扱いにする
                    if ("digi-pcgameapp".equals(cellItem.getName())
                            && "com.galratix.app.store".equals(getContext().getPackageName())) {
                        // タグだけセットする
                        text1.setTag("digi-pcgameapp");
                    } else {
                        // Except the "digi-pcgameapp" cell in the com.galratix.app.store package,
                        // which gets only a String tag and no listener, each cell carries a
                        // TagHolder; clicks then open its URL.
                        text1.setTag(new TagHolder((cellItem.getUrl()), (cellItem.getName())));
                        //bt押下時挙動
                        if (!DmmCommonUtil.isEmpty(cellItem.getUrl())) {
                            text1.setClickable(true);
                            text1.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TagHolder tag = (TagHolder) v.getTag();
                                    startBrowser(tag.getUrl());
                                }
                            });
                        } else { //URLがないボタンは無効にする
                            // The disabled background overrides the colour-coded one chosen above.
                            text1.setClickable(false);
                            text1.setBackgroundResource(SERVICE_BTN_DISABLED_ID);
                        }
                    }
                    LinearLayout ll = new LinearLayout(getContext());
                    //pickUpの場合だけ条件分岐
                    if (isPickUp) {
                        // ボタン間隔をあける
                        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                                WC, WC);
                        // Pickup cells have no border wrapper, only a 5 px right margin between
                        // buttons.
                        lp.setMargins(0, 0, 5, 0);
                        text1.setLayoutParams(lp);
                        ll.addView(text1);
                        tablerow.addView(ll);
                    }
                    else {
                        // 枠をつくるために,背景に色をつけて、その上にボタンを重ねる
                        ll.setBackgroundColor(GLID_BG_LINE);
                        ll.setPadding(outSideP, outSideP, outSideP, outSideP);
                        ll.addView(text1);
                        tablerow.addView(ll);
                    }
                }
                // テーブルにこの行を加える
                tablelayout.addView(tablerow, new TableLayout.LayoutParams(
                        FP, WC));
            }
        }
        // A null group yields an empty TableLayout.
        return tablelayout;
    }

    /**
     * 外部ブラウザを起動する
     * @param urlStr 起動するurl
     */
    protected void startBrowser(String urlStr) {
        Intent intnt = new Intent();
        // The URL is sent as an implicit ACTION_VIEW intent through this view's Context, so any
        // app that handles the URI can open it.
        intnt.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(urlStr);
        intnt.setData(content_url);
        getContext().startActivity(intnt);
    }
}
