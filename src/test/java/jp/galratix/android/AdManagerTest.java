package jp.galratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void everyCallReachesItsConversion() {
        AdManager manager = new AdManager(RuntimeEnvironment.getApplication());
        manager.sendConversion();
        manager.sendConversion("slot");
        manager.sendConversionOnInstall("action");
        manager.openConversionPage("page");
        manager.startConversionService();
        assertEquals(Arrays.asList("a()", "a(slot,true)", "g()", "b(action)", "a(page)", "ltv.e()"),
                manager.getBaseAdManager().calls);
    }

    @Test
    public void bindingHandsOutTheServiceBinder() {
        ConversionService service = Robolectric.setupService(ConversionService.class);
        ConversionBinder binder = (ConversionBinder) service.onBind(new Intent());
        assertSame(service, binder.service);
    }
}
