/*
 * Routes AIAD tracking calls through one static wrapper instance. Production builds forward each
 * call to AIADSDK, using event IDs from settings; other builds only log. The instance is created
 * lazily only in init, so init must run before firstBoot, boot, signUp or syncWithOlgId, which use
 * it without creating it. Those four also skip the call entirely when settings report that no AIAD
 * event ID is set. clearInstance drops the choice so that the next init makes it again.
 */
package com.galratix.asdk.api.dmp;

import android.content.Context;
import android.util.Log;

import com.a_i_ad.AIADSDK;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.core.util.Util;

public final class AiadSdkWrapper {

    /**
     * olgId をAIADに登録する際に使用するイベントIDです。
     */
    private static final long SYNC_WITH_OLGID_EVENT_ID = 1164L;

    /**
     * 本SDKがAiadSdkWrapper呼び出し時にのみ、セットアップするインスタンスです
     */
    private static AiadSdkWrapperBase sAiadSdkWrapperInstance = null;

    /**
     * Generate an instance.
     * <p/>
     * If production release, generate actual version. If not, generate dry run version.
     */
    public static void generateInstance() {
        // The real or dry-run implementation is chosen once per creation. The dry-run version
        // writes each call to the log under the tag "AIADSDK", showing the olgId as memberId.
        if (Util.isProductionRelease()) {
            // Case: Production release
            sAiadSdkWrapperInstance = new AiadSdkWrapperForProductionRelease();
        } else {
            // Case: Not production release
            sAiadSdkWrapperInstance = new AiadSdkWrapperBase() {
                @Override
                public void init(Context context) {
                    Log.d("AIADSDK", "#### AIAD init(dry run)");
                }

                @Override
                public void firstBoot() {
                    Log.d("AIADSDK", "#### AIAD (first)boot(dry run)");
                }

                @Override
                public void boot() {
                    Log.d("AIADSDK", "#### AIAD boot(dry run)");
                }

                @Override
                public void syncWithOlgId(String olgId) {
                    Log.d("AIADSDK", "#### AIAD syncWithOlgId(dry run), memberId=" + olgId);
                }

                @Override
                public void signUp(String olgId) {
                    Log.d("AIADSDK", "#### AIAD signUp(dry run), memberId=" + olgId);
                }
            };
        }
    }

    /**
     * Clears the instance.
     */
    public static void clearInstance() {
        // After this, the next init builds a fresh instance, re-reading the production check.
        sAiadSdkWrapperInstance = null;
    }

    /**
     * Call AiadSdk.init
     */
    public static void init(Context context) {
        // Creation only happens here, so init is the required first call into this wrapper.
        if (sAiadSdkWrapperInstance == null) {
            generateInstance();
        }

        sAiadSdkWrapperInstance.init(context);
    }

    /**
     * Call AiadSdk.boot(first)
     */
    public static void firstBoot() {
        // The same settings gate guards boot, signUp and syncWithOlgId; when it is false the call
        // is silently dropped.
        if (DmmSdk.getSettings().isSetAiadEventId()) {
            sAiadSdkWrapperInstance.firstBoot();
        }
    }

    /**
     * Call AiadSdk.boot
     */
    public static void boot() {
        if (DmmSdk.getSettings().isSetAiadEventId()) {
            sAiadSdkWrapperInstance.boot();
        }
    }

    /**
     * Call AiadSdk.signUp
     */
    public static void signUp(String olgId) {
        if (DmmSdk.getSettings().isSetAiadEventId()) {
            sAiadSdkWrapperInstance.signUp(olgId);
        }
    }

    /**
     * Call AiadSdk.signUp(for register olgId to AIAD)
     */
    public static void syncWithOlgId(String olgId) {
        if (DmmSdk.getSettings().isSetAiadEventId()) {
            sAiadSdkWrapperInstance.syncWithOlgId(olgId);
        }
    }

    /**
     * For production release. Call AiadSdk.
     */
    private static class AiadSdkWrapperForProductionRelease implements AiadSdkWrapperBase {
        @Override
        public void init(Context context) {
            AIADSDK.init(context);
        }

        @Override
        public void firstBoot() {
            // firstBoot and boot differ only in which configured event ID is passed to
            // AIADSDK.boot.
            AIADSDK.boot(DmmSdk.getSettings().getFirstBootEventId());
        }

        @Override
        public void boot() {
            AIADSDK.boot(DmmSdk.getSettings().getBootEventId());
        }

        @Override
        public void syncWithOlgId(String olgId) {
            // Uses the same AIADSDK.signUp call as signUp, but with the fixed
            // SYNC_WITH_OLGID_EVENT_ID instead of the configured sign-up event ID.
            AIADSDK.signUp(SYNC_WITH_OLGID_EVENT_ID, olgId);
        }

        @Override
        public void signUp(String olgId) {
            AIADSDK.signUp(DmmSdk.getSettings().getSignUpEventId(), olgId);
        }
    }

    /**
     * Contract shared by the production class and the dry-run anonymous class; the static methods
     * above call only through it.
     */
    private interface AiadSdkWrapperBase {

        /**
         * SDK初期化処理
         */
        void init(Context context);

        /**
         * First AiadSdk.boot.
         */
        void firstBoot();

        /**
         * Second or later AiadSdk.boot.
         */
        void boot();

        /**
         * olgId をAIADに登録するための処理。
         */
        void syncWithOlgId(String olgId);

        /**
         * User signs up or log in
         */
        void signUp(String olgId);
    }
}
