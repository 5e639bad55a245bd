/*
 * Stores one String per app-private file using Java object serialization and reads it back; save
 * and load must be given the same file name.
 */
package com.galratix.app.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** シリアライズ保存用ユーティリティ **/
public class SerializeUtil {

    /**
     * 保存する.
     *
     * @param context コンテキスト
     * @param value 文字列
     * @param file ファイル名(拡張子不要)
     */
    public static void save(Context context, String value, String file) {
        // MODE_PRIVATE replaces any existing content. I/O errors and any NullPointerException
        // raised inside the try are ignored, so the caller cannot tell whether the write
        // succeeded.
        try (FileOutputStream fileOut = context.openFileOutput(file, Context.MODE_PRIVATE);
             ObjectOutputStream objectOut = new ObjectOutputStream(fileOut)) {
            objectOut.writeObject(value);
        } catch(FileNotFoundException e){
        } catch(IOException | NullPointerException e){
        }
    }

    /**
     * 読み込む.
     *
     * @param context コンテキスト
     * @param file ファイル名(拡張子不要)
     */
    public static String load(Context context, String file) {
        String value = null;

        try (FileInputStream fileIn = context.openFileInput(file);
             ObjectInputStream objectIn = new ObjectInputStream(fileIn)) {
            // The cast assumes the file was written by save. A file holding another type throws
            // ClassCastException, which is not caught here, while a missing or unreadable file
            // makes the method return null.
            value = (String) objectIn.readObject();
        } catch(ClassNotFoundException | IOException e) {
        }
        return value;
    }
}
