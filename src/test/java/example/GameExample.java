package example;

import android.app.Activity;

import com.galratix.asdk.Screens;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.ui.DmmMainActivity;
import com.galratix.asdk.core.sandbox.DmmSandboxAuthenticationActivity;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;
import com.galratix.asdk.unity.DmmSdkPlugin;
import com.galratix.asdk.unity.NativePlugin;
import com.galratix.asdk.unity.UnityPlayerProxyActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.PlatformServer;

/**
 * The example run: the game starts the SDK's login (DmmMainActivity) under Robolectric, against the platform
 * stand-in, and prints the task events it receives and the screen it ends on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class GameExample {

    @Test
    public void start() throws Exception {
        // The platform stand-in knows the game's consumer (the shipped configuration's keys) and one player.
        PlatformServer platform = new PlatformServer()
                .consumer("YOUR_CONSUMER_KEY_SANDBOX", "YOUR_CONSUMER_SECRET_SANDBOX")
                .user("player-1", "5001", false);
        DmmSdk.setDefaultHttpClient(platform.route().httpClient());
        // The player signed in on the sandbox login screen on an earlier start.
        new SandboxUserInfo(RuntimeEnvironment.getApplication()).setUniqueId("player-1");

        DmmSdk.registerTaskEventListener(event -> System.out.println(
                "task event: class type " + event.getClassType() + ", event type " + event.getEventType()));
        DmmMainActivity login = Robolectric.buildActivity(DmmMainActivity.class).setup().get();

        // Android's part: run the screens the SDK starts, and hand their results back.
        ShadowActivity.IntentForResult signIn = Screens.awaitStartForResult(login);
        Screens.result(login, signIn, Screens.open(DmmSandboxAuthenticationActivity.class, signIn.intent));
        Activity screen = Screens.open(UnityPlayerProxyActivity.class, Screens.awaitStart(login));

        System.out.println("user: " + DmmSdk.getSettings().getUserId());
        System.out.println("screen: " + screen.getClass().getName());

        // The calls Unity makes from the game; the Unity stand-in keeps what the game receives.
        new DmmSdkPlugin("DmmSdk");
        System.out.println("login info: " + new NativePlugin("DmmSdk").getLoginInfoAsJson());
        for (String[] message : UnityPlayer.MESSAGES) {
            System.out.println("to Unity: " + message[0] + "." + message[1] + "(" + message[2] + ")");
        }
        platform.stop();
    }
}
