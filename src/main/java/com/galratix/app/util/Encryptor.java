/*
 * Wraps the javax.crypto AES cipher. generateKey derives a 128-bit key from an id stored through
 * SaveLoginInfo, which is created as a random UUID when empty. getKey builds a 16-byte key from
 * raw bytes, and encrypt and decrypt run the cipher with whatever key they are given. Data must be
 * decrypted with the same key it was encrypted with. decrypt reports failure by returning null,
 * while encrypt throws.
 */
package com.galratix.app.util;

import android.content.Context;

import com.galratix.app.auth.entity.SaveLoginInfo;
import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.common.L;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * 暗号化クラスです.
 */
public final class Encryptor {

    /**
     * コンストラクタ.
     * インスタンス化出来ないように見せる
     */
    private Encryptor() {
    }

    /**
     * アルゴリズム.
     */
    private static final String ALGO_AES = "AES";

    /**
     * キーの長さ(ビット).
     */
    private static final int KEY_LENGTH_BITS = 128;

    /**
     * キーの長さ(バイト).
     */
    private static final int KEY_LENGTH_BYTES = 16;

    /**
     * キーを生成して返します.
     *
     * @param context コンテキスト
     *
     * @return キー
     */
    public static Key generateKey(final Context context) {
        try {
            SaveLoginInfo li = new SaveLoginInfo(context);
            String uuid;

            // The first call on a device stores a random UUID, and later calls reuse the stored
            // id, so every call feeds the same id to the seed step.
            if (DmmCommonUtil.isEmpty(li.getId())) {
                // UUID生成
                uuid = UUID.randomUUID().toString();
                // UUIDを端末内に保存
                li.setId(uuid);
            }

            KeyGenerator generator = KeyGenerator.getInstance(ALGO_AES);
            // シードを生成
            byte[] seed = com.galratix.app.common.Encryptor.nativeGenerateKey(li.getId());
            // The SecureRandom is seeded with the derived bytes before KeyGenerator.init uses it;
            // getInstance with a named provider throws if that provider is not installed, and the
            // catch below turns this into a RuntimeException.
            SecureRandom securerandom = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            securerandom.setSeed(seed);
            generator.init(KEY_LENGTH_BITS, securerandom);
            return generator.generateKey();
        } catch (Exception e) {
            // Every failure, checked or not, is rethrown unchecked with the original as its cause,
            // so callers never receive a null key.
            throw new RuntimeException(e);
        }
    }

    /**
     * byte[]からキーを生成して返します.
     *
     * @param key ベースとなるバイト
     *
     * @return キー
     */
    public static Key getKey(final byte[] key) {
        byte[] b = new byte[KEY_LENGTH_BYTES];
        // The result is always exactly 16 bytes: shorter input is padded with zero bytes and
        // longer input is cut, so 20 bytes keep only the first 16, while 5 bytes are followed by
        // 11 zeros.
        for (int i = 0; i < KEY_LENGTH_BYTES; i++) {
            if (i < key.length) {
                b[i] = key[i];
            } else {
                b[i] = 0;
            }
        }
        return new SecretKeySpec(b, ALGO_AES);
    }

    /**
     * エンクリプトします.
     *
     * @param data 暗号化したいもの
     * @param key  キー
     *
     * @return エンクリプトした結果
     *
     * @exception GeneralSecurityException フレームワークより参照
     */
    public static byte[] encrypt(final byte[] data, final Key key) throws GeneralSecurityException {
        // Plain "AES" leaves mode and padding to the provider default, so decrypt must resolve the
        // same transformation for the bytes to round-trip.
        Cipher cipher = Cipher.getInstance(ALGO_AES);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /**
     * デクリプトします.
     *
     * @param data 暗号化したもの
     * @param key  キー
     *
     * @return デクリプトした結果
     */
    public static byte[] decrypt(final byte[] data, final Key key) {
        try {
            Cipher cipher = Cipher.getInstance(ALGO_AES);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (BadPaddingException e) {
            L.i("鍵の不一致");
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        // Every caught failure ends here, so callers must check the result for null.
        return null;
    }
}
