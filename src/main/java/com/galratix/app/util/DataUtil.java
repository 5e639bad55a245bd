/*
 * Computes the SHA-1 digest of a string and returns it as lowercase hexadecimal text.
 */
package com.galratix.app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * データ系.
 *
 */
public final class DataUtil {

    /**
     * コンストラクタ.
     *
     * インスタンス化させないようにprivate化するただそれだけだ
     */
    private DataUtil() {
    }

    /**
     * 文字列からハッシュ値を返す.
     *
     * @param str 文字列
     * @return ハッシュ値
     */

    public static String getHash(final String str) {

        String hash = "";
        int c;
        int i;

        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            // The string is encoded with the platform default charset; a null str throws
            // NullPointerException here, which the catch below does not handle.
            sha.update(str.getBytes());

            // ハッシュ値の取り出し
            byte[] hash_bytes = sha.digest();

            for (i = 0; i < hash_bytes.length; i++) {
                c = hash_bytes[i];
                // Java bytes are signed, so negative values are shifted into 0..255: byte -1
                // becomes 255 and prints as ff.
                if (c < 0) {
                    c += 256;
                }
                // ハッシュ値の16進数1桁を「0」で埋める
                if (c < 16) {
                    // Values below 16 print as one digit, so a 0 is put in front (10 gives 0a),
                    // which keeps the 20-byte digest at 40 characters.
                    hash = hash + "0";
                }
                hash = hash + Integer.toString(c, 16);
            }
        } catch (NoSuchAlgorithmException e) {
            // If SHA-1 is unavailable, the stack trace is printed and hash keeps its initial
            // value.
            e.printStackTrace();
        }

        return hash;
    }
}
