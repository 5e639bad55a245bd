/*
 * Checks the SDK's navigation drawer inside a game's activity against a PlatformServer with a
 * signed-in user u1 and a list of games. layOut builds a DmmDrawerLayout holding the game's
 * content and a DmmNavigationView, with optional gravity and slide attributes, and click reads
 * back the intent each item starts. The recommended games load in the background, so tests poll
 * with Wait.until before reading them. Before each test the server is built and u1 signed in;
 * after it the server is stopped, and one test swaps in a server with no games.
 */
package com.galratix.asdk.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.galratix.Wait;
import com.galratix.asdk.R;
import com.galratix.asdk.TestSdk;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /** A game's activity, themed as design's NavigationView needs. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // setTheme has to come before super.onCreate to apply to the window and the views
            // created afterwards.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    private PlatformServer server;

    @Before
    public void start() throws Exception {
        // Of these games the test expects g1 in the first recommended slot and g2 in the second;
        // the iOS entry, this app and the adult game are not among the two checked.
        server = new PlatformServer().consumer("ck", "cs").user("u1", "1001", false)
                .game(false, "ios1", "iOSのゲーム", false, false).game(false, "app1", "このゲーム", true, false)
                .game(false, "g1", "新作ゲーム", true, true).game(false, "g2", "人気ゲーム", true, false)
                .game(false, "g3", "三番目", true, false).game(true, "a1", "R18ゲーム", true, false);
        TestSdk.signIn(server, "sandbox", "u1");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Lays the drawer out as a game does: the game's content, and the navigation view at the gravity. */
    private static DmmNavigationView layOut(Activity game, String gravity, String slideEnabled) {
        // A null argument gives no attribute set, so the view falls back to its defaults.
        AttributeSet drawerAttrs = slideEnabled == null ? null
                : Robolectric.buildAttributeSet().addAttribute(R.attr.slideEnabled, slideEnabled).build();
        AttributeSet naviAttrs = gravity == null ? null
                : Robolectric.buildAttributeSet().addAttribute(android.R.attr.layout_gravity, gravity).build();
        DmmDrawerLayout drawer = new DmmDrawerLayout(game, drawerAttrs);
        drawer.addView(new FrameLayout(game));
        DmmNavigationView navi = new DmmNavigationView(game, naviAttrs);
        // The navigation view's own gravity goes into the DrawerLayout params, which is how
        // DrawerLayout knows this child is the drawer and on which edge.
        drawer.addView(navi, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, navi.getLayoutGravity()));
        game.setContentView(drawer);
        return navi;
    }

    private static Intent click(Activity game, View navi, int id) {
        navi.findViewById(id).performClick();
        // Reads the intent the click started and takes it off the shadow's queue, so each call
        // sees only its own click.
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void drawerOpensThePagesAndTheRecommendedGames() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        DmmNavigationView navi = layOut(game, null, null);
        assertEquals("ポイント", ((TextView) navi.findViewById(R.id.drawer_point)).getText().toString());
        assertEquals("お知らせ", ((TextView) navi.findViewById(R.id.drawer_announce)).getText().toString());
        // The point, setting and inquiry items open a screen told apart by its PAGE extra; the
        // terms and header items open URIs instead.
        assertEquals(7, click(game, navi, R.id.drawer_point).getIntExtra("PAGE", 0));
        assertEquals(4, click(game, navi, R.id.drawer_setting).getIntExtra("PAGE", 0));
        assertEquals(3, click(game, navi, R.id.drawer_inquiry).getIntExtra("PAGE", 0));
        assertEquals("http://sp.portal.example/rule/", click(game, navi, R.id.drawer_term).getDataString());
        assertEquals("http://www.galratix.com/app/-/appstore/download/",
                click(game, navi, R.id.navigation_header).getDataString());

        View first = navi.findViewById(R.id.reccomend_game_1);
        View second = navi.findViewById(R.id.reccomend_game_2);
        // Icons load in the background; the first slot turns visible once they have arrived.
        Wait.until(() -> first.getVisibility() == View.VISIBLE);
        // The first request the server received asked for games with is_adult 0, the flag u1 was
        // created with.
        assertEquals("0", server.receivedParams.get(0).get("is_adult"));
        assertEquals("新作ゲーム", ((TextView) first.findViewById(R.id.gridItemAppName)).getText().toString());
        assertEquals("人気ゲーム", ((TextView) second.findViewById(R.id.gridItemAppName)).getText().toString());
        // Only g1, the game added with the new flag set, shows the new icon.
        assertEquals(View.VISIBLE, first.findViewById(R.id.icon_new).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.icon_new).getVisibility());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.galratix.app.store";
        // With the store app installed, a game click opens the store's netgame URI carrying the
        // game's app id, and the my-games item opens the store's activity.
        shadowOf(game.getPackageManager()).installPackage(store);
        first.performClick();
        Intent detail = shadowOf(game).getNextStartedActivity();
        assertEquals("dmmgamestore://netgame", detail.getDataString());
        assertEquals("g1", detail.getStringExtra("extrakeyAppId"));
        assertEquals("com.galratix.app.store.activity.MyAppActivity",
                click(game, navi, R.id.drawer_mygame).getComponent().getClassName());

        // A second drawer loads its icons without starting another image queue.
        long dispatchers = networkDispatchers();
        DmmNavigationView again = layOut(Robolectric.buildActivity(GameActivity.class).setup().get(), null, null);
        Wait.until(() -> again.findViewById(R.id.reccomend_game_1).getVisibility() == View.VISIBLE);
        assertEquals(dispatchers, networkDispatchers());
    }

    private static long networkDispatchers() {
        // Counts Volley NetworkDispatcher threads, which each new request queue adds.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void noGamesHideTheFooter() throws Exception {
        // Replaces the server with one that lists no games; signing in again points the SDK at it.
        server.stop();
        server = new PlatformServer().consumer("ck", "cs").user("u1", "1001", false);
        TestSdk.signIn(server, "sandbox", "u1");
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        DmmNavigationView navi = layOut(game, null, null);
        Wait.until(() -> navi.findViewById(R.id.navigation_footer).getVisibility() == View.GONE);
    }

    @Test
    public void sandboxLogoutRestartsTheLogin() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Stores u1 as the sandbox user so that the logout item is shown.
        new SandboxUserInfo(game).setUniqueId("u1");
        DmmNavigationView navi = layOut(game, null, null);
        View logout = navi.findViewById(R.id.drawer_sandbox_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logout clears the stored id, starts DmmMainActivity again and finishes the game's
        // activity.
        assertEquals("", new SandboxUserInfo(game).getUniqueId());
        assertEquals(DmmMainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.isFinishing());
    }

    @Test
    public void slideAndGravityFollowTheLayout() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // slideEnabled false must lock the drawer closed, and gravity right must put it on the
        // right edge.
        layOut(game, "right", "false");
        DmmDrawerLayout drawer = (DmmDrawerLayout) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Gravity.RIGHT, drawer.getDrawerGravity());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.RIGHT));

        Activity plain = Robolectric.buildActivity(GameActivity.class).setup().get();
        // With no attributes the drawer sits on the left and stays unlocked.
        layOut(plain, null, null);
        DmmDrawerLayout other = (DmmDrawerLayout) ((ViewGroup) plain.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Gravity.LEFT, other.getDrawerGravity());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, other.getDrawerLockMode(Gravity.LEFT));
    }

    @Test
    public void balloonShowsOnTheFirstStartOnly() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        layOut(game, "right", null);
        // The first initializeDmmMenu shows one toast at the drawer's right gravity; the second
        // call must show none.
        DmmSdk.initializeDmmMenu(game);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Gravity.RIGHT, ShadowToast.getLatestToast().getGravity());
        DmmSdk.initializeDmmMenu(game);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
