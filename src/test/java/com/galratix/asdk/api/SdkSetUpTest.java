/*
 * Checks how DmmSdk reads its configuration and dispatches to listeners: the shipped XML resource,
 * each missing or rejected entry, task event listeners, and the ad SDK wrapper's event ids.
 * Configurations other than the shipped one are built by TestSdk.config and fed through
 * TestSdk.initialize, which turns key-value pairs into configuration XML. The ad test clears both
 * AIADSDK.CALLS and the wrapper's instance before each initialize so that the recorded call list
 * starts empty.
 */
package com.galratix.asdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.a_i_ad.AIADSDK;
import com.galratix.asdk.R;
import com.galratix.asdk.TestSdk;
import com.galratix.asdk.api.dmp.AiadSdkWrapper;
import com.galratix.asdk.core.DmmSdkCore;

import java.lang.reflect.Field;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkSetUpTest {

    @Test
    public void shippedConfigurationSetsUpTheSdk() throws Exception {
        // Resets the static SETTINGS by reflection so getSettings sees an SDK that was never
        // initialized and must throw.
        Field settings = DmmSdk.class.getDeclaredField("SETTINGS");
        settings.setAccessible(true);
        settings.set(null, null);
        try {
            DmmSdk.getSettings();
            fail();
        } catch (DmmSdkNotInitializedException expected) {
        }

        // The shipped configuration is in sandbox mode, so the sandbox app id and sandbox keys are
        // the ones read.
        DmmSdk.initialize(RuntimeEnvironment.getApplication(), R.xml.dmm_asdk_configuration);
        assertEquals(DmmSdkSetting.DEVELOPMENT_MODE_SANDBOX, DmmSdk.getSettings().getDevelopmentMode());
        assertEquals("YOUR_APP_ID_SANDBOX", DmmSdk.getSettings().getAppId());
        assertEquals("YOUR_GAME_NAME", DmmSdk.getSettings().getGameName());
        // The environment reads as production even though the development mode is sandbox.
        assertEquals(DmmSdkSetting.ENVIRONMENT_PRODUCTION, DmmSdk.getSettings().getEnvironment());
        assertEquals("YOUR_CONSUMER_KEY_SANDBOX", DmmSdkCore.getConsumer().getConsumerKey());
        assertEquals("YOUR_CONSUMER_SECRET_SANDBOX", DmmSdkCore.getConsumer().getConsumerSecret());
    }

    @Test
    public void eachMissingOrWrongEntryFailsTheSetUp() {
        // Each entry is set, or removed with null, on an otherwise valid sandbox configuration:
        // missing mode, unknown mode, missing sandbox id, game name or sandbox keys, and a theme
        // color that is not accepted.
        String[][] wrong = { { "developmentMode", null }, { "developmentMode", "debug" }, { "appIdSandbox", null },
                { "gameName", null }, { "consumerKeySandbox", null }, { "consumerSecretSandbox", null },
                { "themeColor", "red" } };
        for (String[] entry : wrong) {
            String[] config = TestSdk.config("sandbox");
            // Where the key is already in the configuration its value is replaced; otherwise the
            // pair is appended as an extra.
            int i = Arrays.asList(config).indexOf(entry[0]);
            if (i < 0) {
                config = TestSdk.config("sandbox", entry[0], entry[1]);
            } else {
                // A null value makes TestSdk.initialize leave that element out of the XML.
                config[i + 1] = entry[1];
            }
            try {
                TestSdk.initialize(config);
                fail(entry[0] + "=" + entry[1]);
            } catch (DmmSdkInitializationException expected) {
            }
        }
        // In release mode the plain consumerKey is read; the extra consumerKey pair comes after
        // the one in KEYS and rk is expected, so the later value wins. Black is read as theme
        // color 1.
        TestSdk.initialize(TestSdk.config("release", "themeColor", "Black", "consumerKey", "rk"));
        assertEquals(1, DmmSdk.getSettings().getThemeColor());
        assertEquals("rk", DmmSdkCore.getConsumer().getConsumerKey());
    }

    @Test
    public void taskEventsReachTheRegisteredListeners() {
        final List<Integer> events = new ArrayList<Integer>();
        // Records only the event type, which is the second TaskEvent argument here.
        TaskEventListener listener = event -> events.add(event.getEventType());
        DmmSdk.registerTaskEventListener(listener);
        DmmSdk.dispatchTaskEvent(new TaskEvent(272, 257));
        DmmSdk.unregisterTaskEventListener(listener);
        // After unregistering, the second dispatch must not reach the listener, so only 257 is
        // recorded.
        DmmSdk.dispatchTaskEvent(new TaskEvent(272, 258));
        assertEquals(Arrays.asList(257), events);
        try {
            // A null listener is refused with InvalidParameterException.
            DmmSdk.registerTaskEventListener(null);
            fail();
        } catch (InvalidParameterException expected) {
        }
    }

    @Test
    public void adCallsNeedTheThreeEventIds() {
        AIADSDK.CALLS.clear();
        AiadSdkWrapper.clearInstance();
        // With all three event ids set, firstBoot and boot send their ids, signUp sends the
        // sign-up id, and syncWithOlgId is recorded as a signUp with its own fixed id.
        TestSdk.initialize(TestSdk.config("release", "firstBootEventId", "1", "bootEventId", "2", "signUpEventId", "3"));
        AiadSdkWrapper.firstBoot();
        AiadSdkWrapper.boot();
        AiadSdkWrapper.signUp("u1");
        AiadSdkWrapper.syncWithOlgId("u1");
        assertEquals(Arrays.asList("init", "boot(1)", "boot(2)", "signUp(3,u1)", "signUp(1164,u1)"), AIADSDK.CALLS);

        AIADSDK.CALLS.clear();
        AiadSdkWrapper.clearInstance();
        // Without signUpEventId the wrapper still initializes the ad SDK but sends neither boot
        // nor signUp, and the settings report the ids as not set.
        TestSdk.initialize(TestSdk.config("release", "firstBootEventId", "1", "bootEventId", "2"));
        AiadSdkWrapper.boot();
        AiadSdkWrapper.signUp("u1");
        assertEquals(Arrays.asList("init"), AIADSDK.CALLS);
        assertFalse(DmmSdk.getSettings().isSetAiadEventId());
    }
}
