package com.galratix.asdk.api;

import android.graphics.drawable.Drawable;

import com.galratix.asdk.core.DmmSdkCore;

import java.io.Serializable;
import java.util.Map;

/**
 * This class store DMM SDK values. This class can access from {@link DmmSdk#getSettings()}.
 *
 */
public class DmmSdkSetting implements Serializable {

    /**
     * Unique serialization ID.
     */
    private static final long serialVersionUID = 1114628575374179196L;

    private String gameName;

    private String environment;

    private String developmentMode;

    private String appId;

    private String oauthSignaturePublicKey;

    private boolean isUIWidget;

    private String guestColor;

    private String guestBackground;

    private int themeColor;

    private Long firstBootEventId;

    private Long bootEventId;

    private Long signUpEventId;

    private boolean isSetEventId = false;

    private int guestOrientation;

    /**
     * "release" mode for development mode.
     */
    public static final String DEVELOPMENT_MODE_RELEASE = "release";

    /**
     * "sandbox" mode for development mode.
     */
    public static final String DEVELOPMENT_MODE_SANDBOX = "sandbox";

    /**
     * "guest_release" mode for development mode.
     */
    public static final String DEVELOPMENT_MODE_GUEST_RELEASE = "guest_release";

    /**
     * "guest_sandbox" mode for development mode.
     */
    public static final String DEVELOPMENT_MODE_GUEST_SANDBOX = "guest_sandbox";

    /**
     * "prod" environment.
     */
    public static final String ENVIRONMENT_PRODUCTION = "prod";

    /**
     * "stg" environment.
     */
    public static final String ENVIRONMENT_STAGING = "stg";

    /**
     * "dev" environment.
     */
    public static final String ENVIRONMENT_DEVELOP = "dev";

    /**
     * Pink Guest theme color.
     */
    public static final String GUESTCOLOR_PINK = "pink";

    /**
     * Blue Guest theme color.
     */
    public static final String GUESTCOLOR_BLUE = "blue";

    /**
     * yellow Guest theme color.
     */
    public static final String GUESTCOLOR_YELLOW = "yellow";

    /**
     * green Guest theme color.
     */
    public static final String GUESTCOLOR_GREEN = "green";

    /**
     * guest portrait orientation.
     */
    public static final int GUEST_ORIENTATION_PORTRAIT = 36864;

    /**
     * guest landscape orientation.
     */
    public static final int GUEST_ORIENTATION_LANDSCAPE = 36865;

    /**
     * Builds settings from the parsed XML map. developmentMode is required, matched ignoring case
     * and stored as its canonical constant. Release modes read appId and sandbox modes read
     * appIdSandbox, and an unknown mode or a missing ID throws DmmSdkInitializationException.
     */
    DmmSdkSetting(Map<String, String> map) {

        String developmentMode = map.get("developmentMode");

        if (null == developmentMode) {
            throw new DmmSdkInitializationException("developmentMode is not found in dmm_asdk_configuration.xml.");
        }

        String appId;
        if (developmentMode.equalsIgnoreCase(DEVELOPMENT_MODE_RELEASE)) {
            this.developmentMode = DEVELOPMENT_MODE_RELEASE;

            appId = map.get("appId");

        } else if (developmentMode.equalsIgnoreCase(DEVELOPMENT_MODE_GUEST_RELEASE)) {
            this.developmentMode = DEVELOPMENT_MODE_GUEST_RELEASE;

            appId = map.get("appId");

        } else if (developmentMode.equalsIgnoreCase(DEVELOPMENT_MODE_SANDBOX)) {
            this.developmentMode = DEVELOPMENT_MODE_SANDBOX;

            appId = map.get("appIdSandbox");

        } else if (developmentMode.equalsIgnoreCase(DEVELOPMENT_MODE_GUEST_SANDBOX)) {
            this.developmentMode = DEVELOPMENT_MODE_GUEST_SANDBOX;

            appId = map.get("appIdSandbox");

        } else {
            throw new DmmSdkInitializationException("developmentMode must be 'sandbox' or 'release' or 'guest_sandbox' "
                    + "or 'guest_release'.");
        }

        if (appId == null) {
            throw new DmmSdkInitializationException("appId is not found in dmm_asdk_configuration.xml.");
        }

        this.appId = appId;

        // 0 = white theme, 1 = black theme
        themeColor = 0;
        // An absent themeColor keeps white (0). Any value other than "white" or "black", in any
        // case, fails initialization.
        String theme = map.get("themeColor");

        if (null != theme) {
            if (theme.equalsIgnoreCase("white")) {
                themeColor = 0;
            } else if (theme.equalsIgnoreCase("black")) {
                themeColor = 1;
            } else {
                throw new DmmSdkInitializationException("themeColor must be 'black' or 'white'.");
            }
        }

        // An absent entry, or anything other than "true" in any case, gives false.
        this.isUIWidget = Boolean.parseBoolean(map.get("isDMMUIWidget"));

        String gameName = map.get("gameName");
        if (gameName == null) {
            throw new DmmSdkInitializationException("gameName is not found in dmm_asdk_configuration.xml.");
        }
        this.gameName = gameName;

        // The environment value is stored as given and not checked against the ENVIRONMENT_
        // constants. It defaults to prod only when absent.
        String environment = map.get("environment");
        if (environment == null) {
            this.environment = ENVIRONMENT_PRODUCTION;
        } else {
            this.environment = environment;
        }

        // The guest color is not checked against the GUESTCOLOR_ constants. It defaults to pink
        // only when absent.
        String guestColor = map.get("guestColor");
        if (guestColor == null) {
            this.guestColor = GUESTCOLOR_PINK;
        } else {
            this.guestColor = guestColor;
        }

        this.oauthSignaturePublicKey = map.get("oauthSignaturePublicKey");

        // The event IDs are optional. Non-numeric text makes Long.valueOf throw
        // NumberFormatException, which is not wrapped in DmmSdkInitializationException.
        String fbootEventId = map.get("firstBootEventId");
        if (fbootEventId != null) {
            firstBootEventId = Long.valueOf(fbootEventId);
        }

        String bootEventId = map.get("bootEventId");
        if (bootEventId != null) {
            this.bootEventId = Long.valueOf(bootEventId);
        }

        String signupEventId = map.get("signUpEventId");
        if (signupEventId != null) {
            this.signUpEventId = Long.valueOf(signupEventId);
        }

        // True only when all three event IDs are present.
        this.isSetEventId = !(firstBootEventId == null || this.bootEventId == null || this.signUpEventId == null);

        String orientation = map.get("guestOrientation");
        if (orientation != null) {
            // Only "landscape", in any case, selects landscape. Any other value behaves like an
            // absent entry and gives portrait.
            if (orientation.equalsIgnoreCase("landscape")) {
                this.guestBackground = "guest_bg_land";
                guestOrientation = GUEST_ORIENTATION_LANDSCAPE;
            } else {
                this.guestBackground = "guest_bg_port";
                guestOrientation = GUEST_ORIENTATION_PORTRAIT;
            }
        } else {
            this.guestBackground = "guest_bg_port";
            guestOrientation = GUEST_ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Get a game name from the configuration XML.
     * 
     * @return Game name
     */
    public String getGameName() {
        return gameName;
    }

    /**
     * Get a development mode from the configuration XML.
     * 
     * @return development mode {@value #DEVELOPMENT_MODE_SANDBOX}, {@value #DEVELOPMENT_MODE_RELEASE},
     *         {@value #DEVELOPMENT_MODE_GUEST_SANDBOX} or {@value #DEVELOPMENT_MODE_GUEST_RELEASE}
     */
    public String getDevelopmentMode() {
        return developmentMode;
    }

    /**
     * Get an environment from the configuration XML.
     * 
     * @return Environment
     */
    public String getEnvironment() {
        return environment;
    }

    /**
     * Get an application ID from the configuration XML.
     * 
     * @return Application ID
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Get Guest theme Color from the configuration XML. The default value is "pink".
     * 
     * @return Guest Theme Color
     */
    public String getGuestColor() {
        return guestColor;
    }

    /**
     * Get the user ID.
     * 
     * @return User ID
     */
    public String getUserId() {
        // Read from the core settings at call time, not from the configuration XML.
        return DmmSdkCore.getSettings().getUserId();
    }

    /**
     * Get the adult flag.
     * 
     * @return adult flag of the core settings
     */
    public boolean isAdult() {
        return DmmSdkCore.getSettings().isAdult();
    }

    /**
     * Is set up with DMM UI Widget or not. The default value is false.
     * 
     * @return isUIWidget
     */
    public boolean isUIWidget() {
        return isUIWidget;
    }

    /**
     * Get a theme color.
     * 
     * @return theme color. 0 (white) or 1 (black).
     */
    public int getThemeColor() {
        return themeColor;
    }

    /**
     * Get background name of Guest.
     * 
     * @return background name of Guest
     */
    public String getGuestBackground() {
        return guestBackground;
    }

    /**
     * Not supported.
     * @param guestBackground not support
     */
    public void setGuestBackground(Drawable guestBackground) {
        throw new UnsupportedOperationException();
    }

    /**
     * Get the orientation of DMM Guest.
     * 
     * @return The orientation. Value is {@link #GUEST_ORIENTATION_PORTRAIT} or {@link #GUEST_ORIENTATION_LANDSCAPE}.
     */
    public int getGuestOrientation() {
        return guestOrientation;
    }

    /**
     * Set the orientation of DMM Guest.
     * 
     * @param orientation Must be {@link #GUEST_ORIENTATION_PORTRAIT} or {@link #GUEST_ORIENTATION_LANDSCAPE}.
     */
    public void setGuestOrientation(int orientation) {
        // The value is not validated, and guestBackground is not updated, so the background name
        // keeps the orientation read from the configuration.
        guestOrientation = orientation;
    }

    /**
     * ID for the first time you will get the event you've started the game.
     * 
     * @return First time start of the game Event ID
     */
    public long getFirstBootEventId() {
        // Unboxing throws NullPointerException when the ID was absent from the configuration.
        // Check isSetAiadEventId() first; the same applies to the other two event ID getters.
        return firstBootEventId;
    }

    /**
     * ID for the event you've started the game. (otherwise the first time)
     * @return Start of the game Event ID
     */
    public long getBootEventId() {
        return bootEventId;
    }

    /**
     * ID for the event that made a member registration of the game.
     * @return Member registration event ID
     */
    public long getSignUpEventId() {
        return signUpEventId;
    }

    /**
     * If every EventId was set return true.
     * @return aiad event id set state
     */
    public boolean isSetAiadEventId() {
        return isSetEventId;
    }

    /**
     * OAuth2 signature public key
     * @return OAuth2 signature public key
     */
    public String getOauthSignaturePublicKey() {
        return oauthSignaturePublicKey;
    }
}
