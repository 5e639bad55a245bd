package com.galratix.app.common;

/**
 * ビルド設定の定数クラス<br />
 */
public final class BuildConfig {
    /** Debugビルド判定 */
    public static final boolean DEBUG = true;
}
