/*
 * Static helpers for files: write or read one UTF-8 text file in the app's private internal
 * storage, delete a file by full path, and return the external storage root. The read and write
 * helpers catch IOException and report it as false or null, so callers must check the result.
 */
package com.galratix.app.common;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ファイル操作ユーティリティ<br />
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * アプリ専用領域にファイルを作成する(上書き).
     *
     * @param context コンテキスト
     * @param fileName ファイル名
     * @param value 書き込む文字列
     * @return true：成功/false：失敗
     */
    public static boolean createFileToPhone(Context context, String fileName, String value) {
        // MODE_PRIVATE truncates an existing file, so the new text replaces the old content
        // instead of being appended.
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(value.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * アプリ専用領域のファイルを読み込む.
     *
     * @param context コンテキスト
     * @param fileName ファイル名
     * @return ファイルの内容。ファイルがない、読めない場合はnull
     */
    public static String readFileFromPhone(Context context, String fileName) {
        try (FileInputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // All bytes are collected before decoding, so a multi-byte UTF-8 character split
            // across two 1024-byte reads still decodes correctly.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * ファイルを削除する.
     *
     * @param path ファイルのフルパス
     * @return true：削除した/false：削除できなかった
     */
    public static boolean removeFile(String path) {
        // Returns false when nothing exists at the path or the delete fails; those cases throw no
        // IOException.
        return new File(path).delete();
    }

    /**
     * 外部ストレージのルートパスを返す.
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
