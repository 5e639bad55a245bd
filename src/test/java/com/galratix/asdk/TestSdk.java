package com.galratix.asdk;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.core.DmmSdkCore;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import standin.PlatformServer;

/** Starts the SDK as a host game does, with the configuration a game's XML resource would hold. */
public final class TestSdk {

    /** The consumer key and secret that the platform stand-in knows. */
    public static final String[] KEYS = { "consumerKey", "ck", "consumerSecret", "cs", "consumerKeySandbox", "ck",
            "consumerSecretSandbox", "cs" };

    private TestSdk() {
    }

    /** A configuration of the mode, with ids, game name and keys, and then the extra key-value pairs. */
    public static String[] config(String mode, String... extra) {
        String[] base = { "developmentMode", mode, "appId", "app1", "appIdSandbox", "app1", "gameName", "Game" };
        String[] all = new String[base.length + KEYS.length + extra.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(KEYS, 0, all, base.length, KEYS.length);
        System.arraycopy(extra, 0, all, base.length + KEYS.length, extra.length);
        return all;
    }

    /** DmmSdk.initialize with a configuration XML of these keys and values (null values are left out). */
    public static void initialize(String... keyValues) {
        StringBuilder xml = new StringBuilder("<dmm_asdk_configuration>");
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                xml.append('<').append(keyValues[i]).append('>').append(keyValues[i + 1]).append("</")
                        .append(keyValues[i]).append('>');
            }
        }
        final String text = xml.append("</dmm_asdk_configuration>").toString();
        Application app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                return parser(text);
            }
        };
        DmmSdk.initialize(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        }, 0);
    }

    /**
     * Initializes the SDK in the mode against the stand-in: the endpoints from its configuration, and the user
     * signed in when uniqueId is not null.
     */
    public static void signIn(PlatformServer server, String mode, String uniqueId, String... extra) throws IOException {
        initialize(config(mode, extra));
        DmmSdk.clearInitialized();
        DmmSdk.setDefaultHttpClient(server.route().httpClient());
        DmmSdkCore.initializeEndpoints();
        if (uniqueId != null) {
            DmmSdkCore.getSettings().setUniqueId(uniqueId);
            DmmSdkCore.initializeUser(uniqueId);
        }
    }

    private static XmlResourceParser parser(String text) {
        final XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(text));
        } catch (XmlPullParserException e) {
            throw new IllegalStateException(e);
        }
        return (XmlResourceParser) Proxy.newProxyInstance(TestSdk.class.getClassLoader(),
                new Class<?>[] { XmlResourceParser.class }, (proxy, method, args) -> {
                    try {
                        return method.invoke(parser, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }
}
