/*
 * Wraps the app's default SharedPreferences: reads go straight to stored values, while writes are
 * staged on one shared editor. Callers must call SetUpdateMode before any setter and then
 * UpdateFinish to save; a setter called with no editor open throws NullPointerException.
 * deletePreferences follows the same open, clear, commit order.
 */
package com.zalravan.fourskillbefly.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPref {
    public static final String PREF_UPDATE_DATETIME = "pref_update_datetime";
    public static final String PREF_WRITING_MONTH_DATE = "pref_writing_month_date";
    public static final String PREF_WRITING_MONTH_CHECK = "pref_writing_month_check";
    public static final String PREF_SPEAKING_MONTH_DATE = "pref_speaking_month_date";
    public static final String PREF_SPEAKING_MONTH_CHECK = "pref_speaking_month_check";

    private Context m_Context = null;
    private SharedPreferences m_Pref = null;
    private SharedPreferences.Editor m_Editor = null;

    /**
     * The application context is used, so every instance opens the same default preferences file
     * whatever context is passed in.
     */
    public SharedPref(Context context) {
        m_Context = context;
        m_Pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * The old editor is dropped without a commit, so its clear and any staged puts never reach
     * storage.
     */
    public void SetUpdateMode() {
        if (m_Editor != null) {
            m_Editor.clear();
            m_Editor = null;
        }
        m_Editor = m_Pref.edit();
    }

    /**
     * commit writes synchronously; the editor stays open, so later setters keep staging on it.
     */
    public void UpdateFinish() {
        m_Editor.commit();
    }

    /**
     * A fresh editor holding only the clear is committed, erasing every key in the file, not just
     * the constants above.
     */
    public void deletePreferences() {
        SetUpdateMode();
        m_Editor.clear();
        UpdateFinish();
    }

    public boolean contains(String key) {
        return m_Pref.contains(key);
    }
    /**
     * Only staged; nothing is stored until UpdateFinish.
     */
    public void setInt(String key, int data) {
        m_Editor.putInt(key, data);
    }
    /**
     * Returns 0 when the key is absent.
     */
    public int getInt(String key)
    {
        return  m_Pref.getInt(key, 0);
    }
    public int getInt(String key, int defValue) { return m_Pref.getInt(key, defValue); }

    public long getLong(String key, long defValue) { return m_Pref.getLong(key, defValue); }
    public void setLong(String key, long data) {
        m_Editor.putLong(key, data);
    }

    public void setBoolean(String key, boolean data) {
        m_Editor.putBoolean(key, data);
    }
    /**
     * Returns false when the key is absent.
     */
    public boolean getBoolean(String key)
    {
        return m_Pref.getBoolean(key, false);
    }
    public boolean getBoolean(String key, boolean defValue) { return m_Pref.getBoolean(key, defValue); }

    public void setString(String key, String data) {
        m_Editor.putString(key, data);
    }
    /**
     * Returns an empty string when the key is absent.
     */
    public String getString(String key)
    {
        return  m_Pref.getString(key, "");
    }
    public String getString(String key, String defValue)
    {
        return m_Pref.getString(key, defValue);
    }
}
