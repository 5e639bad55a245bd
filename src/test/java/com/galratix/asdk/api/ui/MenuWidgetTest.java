/*
 * Tests for the menu activity and for the widget a game activity hosts, with u1 created with the
 * flag true and signed in through TestSdk in sandbox mode. The menu test checks item labels, the
 * PAGE number or URL each item opens, and the event sent on close. The widget tests use a plain
 * Activity as host and check drawables by their resource ids, the intents the logo and setting
 * button start, theme switching, and sandbox logout.
 */
package com.galratix.asdk.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratix.asdk.TestSdk;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.TaskEventListener;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class MenuWidgetTest {

    private PlatformServer server;

    @Before
    public void start() throws Exception {
        server = new PlatformServer().consumer("ck", "cs").user("u1", "1001", true);
        TestSdk.signIn(server, "sandbox", "u1");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * getIdentifier looks names up in the host activity's own package and returns 0 when the name
     * is unknown.
     */
    private static int id(Activity activity, String type, String name) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    private static String text(Activity activity, String name) {
        return ((TextView) activity.findViewById(id(activity, "id", name))).getText().toString();
    }

    /**
     * Each call builds a new menu because a click finishes it. getNextStartedActivity removes the
     * intent from the shadow's queue, so the caller sees only this click's intent.
     */
    private static Intent click(String item) {
        DmmMenuActivity menu = Robolectric.buildActivity(DmmMenuActivity.class).setup().get();
        menu.findViewById(id(menu, "id", item)).performClick();
        assertTrue(menu.isFinishing());
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void menuOpensEachPage() {
        DmmMenuActivity menu = Robolectric.buildActivity(DmmMenuActivity.class).setup().get();
        assertEquals("メニュー", text(menu, "txt_title"));
        assertEquals("設定", text(menu, "text_setting"));
        assertEquals("利用規約", text(menu, "text_terms"));
        assertEquals("お問い合わせ", text(menu, "text_inquiry"));
        assertEquals("ポイント", text(menu, "text_point"));

        // Inquiry, setting and point open the web page activity with PAGE 3, 4 and 7. Terms opens
        // a URL instead, so its data string is compared.
        assertEquals(3, click("menu_inquiry").getIntExtra("PAGE", 0));
        assertEquals(4, click("menu_setting").getIntExtra("PAGE", 0));
        assertEquals(7, click("menu_point").getIntExtra("PAGE", 0));
        assertEquals("http://sp.portal.example/rule/", click("menu_terms").getDataString());

        List<Integer> events = new ArrayList<Integer>();
        // Events are encoded as classType * 1000 + eventType. For example, 273 and 259 give 273 *
        // 1000 + 259 = 273259, the value asserted below. Registering only around the close click
        // limits the list to that click.
        TaskEventListener listener = e -> events.add(e.getClassType() * 1000 + e.getEventType());
        DmmSdk.registerTaskEventListener(listener);
        menu.findViewById(id(menu, "id", "btn_close")).performClick();
        DmmSdk.unregisterTaskEventListener(listener);
        assertTrue(events.contains(273259));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void widgetOpensTheStoreOrTheMenu() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DmmUIWidget widget = new DmmUIWidget(game);
        ImageView logo = widget.findViewById(id(game, "id", "dmm_logo"));
        // getCreatedFromResId tells which resource the drawable was loaded from, so comparing ids
        // checks which image is shown.
        assertEquals(id(game, "drawable", "ui_widget_co_jp_logo_white"), shadowOf(logo.getDrawable()).getCreatedFromResId());

        // With no store installed, the logo opens the download page. After the store package is
        // installed, the same click starts the store's MainActivity with extrakeyIsAdult set to
        // true.
        logo.performClick();
        assertEquals("http://www.dmm.co.jp/app/-/appstore/download/", shadowOf(game).getNextStartedActivity().getDataString());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.galratix.app.store";
        shadowOf(game.getPackageManager()).installPackage(store);
        logo.performClick();
        Intent storeMain = shadowOf(game).getNextStartedActivity();
        assertEquals("com.galratix.app.store.activity.MainActivity", storeMain.getComponent().getClassName());
        assertTrue(storeMain.getBooleanExtra("extrakeyIsAdult", false));

        widget.findViewById(id(game, "id", "setting_button")).performClick();
        assertEquals(DmmMenuActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // Switching to THEME_BLACK swaps the setting button image. The value 2 must throw
        // IllegalArgumentException and leave THEME_BLACK in place, and fail() catches the case
        // where nothing is thrown.
        widget.setThemeColor(DmmUIWidget.THEME_BLACK);
        ImageButton setting = widget.findViewById(id(game, "id", "setting_button"));
        assertEquals(id(game, "drawable", "ui_widget_setting_button_black"), shadowOf(setting.getDrawable()).getCreatedFromResId());
        try {
            widget.setThemeColor(2);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(DmmUIWidget.THEME_BLACK, widget.getThemeColor());
    }

    @Test
    public void sandboxLogoutRestartsTheLogin() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // A stored unique id gives the logout something to clear. After the dialog is confirmed,
        // the id reads as "", the main activity is started and the host finishes.
        new SandboxUserInfo(game).setUniqueId("u1");
        DmmUIWidget widget = new DmmUIWidget(game);
        widget.findViewById(id(game, "id", "sandbox_logout_button")).performClick();
        // The dialog is read straight after the click with no wait, so the logout button must show
        // it synchronously.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", new SandboxUserInfo(game).getUniqueId());
        assertEquals(DmmMainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.isFinishing());
    }
}
