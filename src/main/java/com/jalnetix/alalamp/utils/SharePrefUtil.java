/*
 * Wraps one private SharedPreferences file: strings are stored directly, and Serializable objects
 * go through Java serialization and Base64 so they fit in a string entry, which saveObj writes
 * through saveString and getObj reads back and decodes. Every instance from create opens the same
 * file name, so a value saved through one instance is read through another.
 */
package com.jalnetix.alalamp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SharedPreferences 封装。对象以 Java 序列化后的 Base64 字符串保存。
 */
public class SharePrefUtil {
    private static final String TAG = "SharePrefUtil";
    private static final String FILE_NAME = "alalamp_config";
    private SharedPreferences sp;

    private SharePrefUtil(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharePrefUtil create(Context context) {
        return new SharePrefUtil(context);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public void saveString(String key, String value) {
        // Writes use apply, so the in-memory value changes at once while the disk write happens in
        // the background.
        if (value == null) {
            sp.edit().remove(key).apply();
        } else {
            sp.edit().putString(key, value).apply();
        }
    }

    public void saveObj(String key, Serializable obj) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            // Closing before toByteArray flushes the stream's buffered bytes into bos, so the
            // encoded string holds the whole object.
            oos.close();
            saveString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            // On any failure, such as an object graph that is not fully serializable, saveString
            // is never reached and the old value under the key stays.
            Log.e(TAG, "saveObj: " + key, e);
        }
    }

    /**
     * Returns null when nothing is stored under the key or it cannot be read back.
     */
    public Object getObj(String key) {
        String value = sp.getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            // Decodes with the same Base64 flags saveObj used, then deserializes; a corrupt string
            // or a class that no longer matches the stored bytes ends in the catch below.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            Object obj = ois.readObject();
            ois.close();
            return obj;
        } catch (Exception e) {
            Log.e(TAG, "getObj: " + key, e);
            return null;
        }
    }
}
