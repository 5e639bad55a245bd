/*
 * Checks the app's utility classes under Robolectric: the hash and the saved-file round trip, the
 * network type read from the shadowed ConnectivityManager, package lookups and version comparison,
 * the slide and popup animations, and the background image loader. Network and package state is
 * set through shadows on the shared application context before the utility that reads it is
 * called. Animations are driven by hand with explicit sample times rather than a running looper.
 * The image loader test polls with Wait.until until the callback fills its one-slot array.
 */
package com.galratix.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.galratix.Wait;
import com.galratix.app.util.image.ImageLoaderCallBack;
import com.galratix.app.util.image.ImageLoaderTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * Robolectric's application for the current test; the saved file, the connectivity shadow and
     * the package manager used below all come from it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void hashAndSerializedValues() {
        // Pins the exact hex digest getHash returns for "abc", so a change of algorithm or of hex
        // letter case fails here.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DataUtil.getHash("abc"));
        // A name that was never saved must load as null instead of throwing.
        assertNull(SerializeUtil.load(context, "missing"));
        // Saving and then loading under the same name must give back the identical string.
        SerializeUtil.save(context, "{\"a\":1}", "cache.dmmg");
        assertEquals("{\"a\":1}", SerializeUtil.load(context, "cache.dmmg"));
    }

    @Test
    public void networkStatusFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each setActiveNetworkInfo replaces the shadow's active network, so the three checks see
        // Wi-Fi, then mobile, then no network at all.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtil.isWifi(context));
        // Only the network type differs from the Wi-Fi info above; is3g must be true for the
        // mobile type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtil.is3g(context));
        // With no active network, isOnline must report false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.isOnline(context));
    }

    @Test
    public void packagesAndVersions() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.other";
        info.versionCode = 5;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Installs a package with versionCode 5 in the shadow PackageManager, which the lookups
        // and version checks below read.
        shadowOf(context.getPackageManager()).installPackage(info);

        assertTrue(PackageUtil.isExistsPackage(context, "com.example.other"));
        assertFalse(PackageUtil.isExistsPackage(context, "com.example.none"));
        // isNeedToUpdate is true when the required version is above the installed one: 6 against 5
        // gives true, 5 against 5 gives false.
        assertTrue(PackageUtil.isNeedToUpdate(context.getPackageManager(), "com.example.other", 6));
        assertFalse(PackageUtil.isNeedToUpdate(context.getPackageManager(), "com.example.other", 5));
        // A package that isn't installed reports no update needed, even against version 99.
        assertFalse(PackageUtil.isNeedToUpdate(context.getPackageManager(), "com.example.none", 99));
        // The default Robolectric screen is not counted as a tablet by isTabletInch.
        assertFalse(DeviceUtil.isTabletInch(context));
    }

    @Test
    public void slideAnimationEndsAtTheOpenOffset() {
        View view = new View(context);
        view.layout(0, 0, 1080, 200);
        // Slides a 1080 by 200 view to a left offset of 300; the assertion checks the view's own
        // left edge, so the layout position must move, not only the drawn transform.
        Animation open = CommonAnimation.getSlideAnimation(view, 0, 300, 1080, 200, false);
        runToEnd(open);
        assertEquals(300, view.getLeft());

        // Running the close animation to its end must leave the view hidden.
        runToEnd(CommonAnimation.getPupUpClose(view, 1080, 1920));
        assertEquals(View.GONE, view.getVisibility());

        // Half way through the popup the view is partly on the 1920 px screen.
        Animation popup = CommonAnimation.getPopUp(view, 1080, 1920);
        // initialize is called by hand because the animation is not attached to a drawn view;
        // width and height are 1080 by 1920.
        popup.initialize(1080, 1920, 1080, 1920);
        popup.setStartTime(0);
        Transformation half = new Transformation();
        // The first sample at time 0 starts the animation; the second at 400 ms reads it part way
        // through.
        popup.getTransformation(0, half);
        popup.getTransformation(400, half);
        float[] matrix = new float[9];
        half.getMatrix().getValues(matrix);
        // MTRANS_Y is the vertical translation in the sampled matrix; added to the view's top it
        // gives where the view is drawn, which must lie above the 1920 px bottom edge.
        assertTrue(view.getTop() + matrix[Matrix.MTRANS_Y] < 1920);
    }

    /**
     * Runs an animation to completion without a looper: it starts at time 0 and is then sampled at
     * 10000 ms, past its end, so it reaches its final state and its end callbacks run.
     */
    private static void runToEnd(Animation animation) {
        animation.setStartTime(0);
        animation.getTransformation(0, new Transformation());
        animation.getTransformation(10000, new Transformation());
    }

    @Test
    public void imageLoaderHandsTheBitmapBack() {
        final Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // One-element array so the anonymous callback can store the result and the Wait.until
        // lambda can read it.
        final Bitmap[] got = new Bitmap[1];
        ImageLoaderTask task = new ImageLoaderTask();
        task.setOnCallBack(new ImageLoaderCallBack() {
            @Override
            public Bitmap getData(String url) {
                // getData receives the URL given to execute and returns the test bitmap only for
                // that URL, null otherwise.
                return "http://img.example/a.png".equals(url) ? bitmap : null;
            }

            @Override
            public void callback(Bitmap result) {
                got[0] = result;
            }
        });
        task.execute("http://img.example/a.png");
        // The result arrives later than execute returns, so the test polls until the callback has
        // filled the slot.
        Wait.until(() -> got[0] != null);
        // The loader must pass the very Bitmap that getData returned on to callback.
        assertSame(bitmap, got[0]);
    }
}
