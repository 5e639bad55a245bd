/*
 * Robolectric tests for HeaderFragment, hosted in a plain FragmentActivity, which loads its header
 * and floor navigation rows from a PlatformServer. Each test opens the fragment, waits through
 * Wait until rows appear or the server has recorded a call, and then checks three things. They are
 * the parameters in receivedParams, the row titles read by row and the logo drawable read by logo.
 * The cases are guest and member status, a cached second open, switching domain with the exchange
 * button, and a start URL that loads nothing while offline.
 */
package com.galratix.app.header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galratix.Wait;
import com.galratix.app.auth.entity.UserInfo;
import com.galratix.app.common.R;
import com.galratix.app.header.fragment.HeaderFragment;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class HeaderFragmentTest {

    private PlatformServer server;

    @Before
    public void start() throws Exception {
        server = new PlatformServer().route();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static HeaderFragment open(Intent intent) {
        // setup() takes the host through create, start and resume, so it can take a fragment right
        // away.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        HeaderFragment fragment = new HeaderFragment();
        // commitNow runs the transaction at once, so the fragment's view exists when open returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The service row titles of the floor navigation (rows and dividers alternate). */
    private static String row(HeaderFragment fragment, int index) {
        // Rows and dividers alternate, so row i is child 2i: row 1 is child 2.
        ViewGroup box = fragment.getView().findViewById(R.id.topNaviLlContBox);
        // Too few children, for example before data arrives, gives null instead of an index error.
        if (box.getChildCount() <= index * 2) {
            return null;
        }
        // The title is the first child of the row's layout.
        return ((TextView) ((ViewGroup) box.getChildAt(index * 2)).getChildAt(0)).getText().toString();
    }

    private static int logo(HeaderFragment fragment) {
        // Reports which drawable resource the logo button's background was built from.
        return shadowOf(fragment.getHeader().getLogoBtn().getBackground()).getCreatedFromResId();
    }

    @Test
    public void headerAndFloorNavigationFromTheApi() {
        HeaderFragment fragment = open(null);
        // Waiting for row 1 makes sure the answer has been applied before the first request's
        // parameters are read.
        Wait.until(() -> "動画".equals(row(fragment, 1)));
        Map<String, String> sent = server.receivedParams.get(0);
        assertEquals("dmmg", sent.get("domain"));
        // No unique id is stored, so the request goes out as guest; the exchange test stores one
        // and gets member.
        assertEquals("guest", sent.get("user_status"));
        assertEquals("http://www.general.example/digital/-/mylibrary/", sent.get("request_url"));
        assertEquals("android", sent.get("device"));
        assertEquals("app", sent.get("from"));
        assertEquals("PICKUP", row(fragment, 0));
        assertEquals("通販", row(fragment, 2));
        assertEquals(R.drawable.logo_com, logo(fragment));

        // Once the data has loaded, the floor button is visible.
        View floor = fragment.getHeader().getFloorBtn();
        assertEquals(View.VISIBLE, floor.getVisibility());
        // The first click opens the navigation and switches the button to the "on" icon.
        floor.performClick();
        assertTrue(fragment.getTopNav().isOpened());
        assertEquals(View.VISIBLE, fragment.getTopNav().getVisibility());
        assertEquals(R.drawable.ico_globalnav_on, shadowOf(floor.getBackground()).getCreatedFromResId());
        // A second click hides the navigation and switches the icon back.
        floor.performClick();
        assertEquals(View.GONE, fragment.getTopNav().getVisibility());
        assertEquals(R.drawable.ico_globalnav, shadowOf(floor.getBackground()).getCreatedFromResId());
    }

    @Test
    public void leavingBeforeTheAnswerAndNoData() {
        HeaderFragment fragment = open(null);
        // With null data the box has no rows.
        fragment.getTopNav().setTopNavigationData(null, false, null);
        assertNull(row(fragment, 0));
        // The fragment is removed while its request is still under way.
        fragment.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Waiting for the request and then idling lets the answer arrive after the fragment is
        // gone; the test passes if nothing throws.
        Wait.until(() -> server.received.size() == 1);
        Wait.idle(500);
    }

    @Test
    public void secondOpenUsesTheCache() {
        HeaderFragment first = open(null);
        Wait.until(() -> "動画".equals(row(first, 1)));
        // The second fragment shows row 1 at once, with no wait, from what the first load cached.
        HeaderFragment second = open(null);
        assertEquals("動画", row(second, 1));
        // Idling for a while gives any extra request time to show up; the server still saw only
        // one call.
        Wait.idle(300);
        assertEquals(1, server.received.size());
    }

    @Test
    public void exchangeLoadsTheOtherDomainForAMember() {
        // A stored unique id makes the next header request go out as member.
        new UserInfo(RuntimeEnvironment.getApplication()).setUniqueId("u1");
        HeaderFragment fragment = open(null);
        Wait.until(() -> "動画".equals(row(fragment, 1)));
        assertEquals("member", server.receivedParams.get(0).get("user_status"));

        TextView exchange = fragment.getView().findViewById(R.id.topNaviHeaderBtExcange);
        assertEquals("R18に切り替え", exchange.getText().toString());
        // Exchange switches to the adult domain, which starts a second request.
        exchange.performClick();
        Wait.until(() -> "アダルト動画".equals(row(fragment, 1)));
        // The second request carries domain dmma and the adult mylibrary URL; the logo turns to
        // the R18 drawable.
        assertEquals("dmma", server.receivedParams.get(1).get("domain"));
        assertEquals("http://www.adult.example/digital/-/mylibrary/", server.receivedParams.get(1).get("request_url"));
        assertEquals(R.drawable.logo_r18, logo(fragment));
    }

    @Test
    public void excludedUrlLoadsNothingAndOfflineKeepsTheLogo() {
        Context context = RuntimeEnvironment.getApplication();
        // No active network at all.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The start page URL comes from the extraKeyIniPageUrl extra; for this image URL the
        // fragment sends no request.
        HeaderFragment fragment = open(new Intent().putExtra("extraKeyIniPageUrl", "http://pics.general.example/a.jpg"));
        Wait.idle(300);
        // Even with no data and no network, the header stays visible with the general logo.
        assertTrue(server.received.isEmpty());
        assertEquals(View.VISIBLE, fragment.getHeader().getVisibility());
        assertEquals(R.drawable.logo_com, logo(fragment));
    }
}
