/*
 * Wraps one named SharedPreferences instance so callers read typed values with fixed defaults and
 * write single keys. The companion functions check for or delete the backing XML file by name
 * under the app data directory. Every put, remove and clear goes through the one shared editor
 * field and calls commit at once, so the write is on disk when the call returns. Any changes
 * staged earlier on that public editor without a commit are written along with it.
 */
package com.tormelin.ereader.core.cache

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.ContextCompat
import java.io.File

class SharedPrefsHelper(
    context: Context,
    name: String,
    mode: Int = Context.MODE_PRIVATE
) {

    companion object {
        fun isSharedPreferencesFileExist(context: Context, sp: String): Boolean {
            // Builds the path shared_prefs/<sp>.xml, so sp "reader" checks
            // shared_prefs/reader.xml; the result is false whenever that file is absent.
            File(getSharedPreferenceDir(context), "${sp}.xml").let {
                if (it.exists()) {
                    return true
                }
            }
            return false
        }

        fun deleteSharedPreferencesFile(context: Context, sp: String): Boolean {
            // Gives true when the file is already absent, so callers cannot tell "deleted" from
            // "never existed"; false comes only from a failed File.delete.
            File(getSharedPreferenceDir(context), "${sp}.xml").let {
                if (it.exists()) {
                    return it.delete()
                }
            }
            return true
        }

        /**
         *  应用数据目录下的 shared_prefs 文件夹
         */
        fun getSharedPreferenceDir(context: Context): File {
            // ContextCompat.getDataDir supplies the app's data directory on every API level.
            return File(ContextCompat.getDataDir(context), "shared_prefs")
        }
    }

    private val sharePreferences: SharedPreferences =
        context.getSharedPreferences(name, mode)
    /**
     * One editor is created per helper and reused by every write below.
     */
    val editor: SharedPreferences.Editor = sharePreferences.edit()
    /**
     * When the key is missing and defValues is null, the null result becomes a fresh empty
     * HashSet, so callers never get null.
     */
    fun getStringSet(key: String, defValues: MutableSet<String>? = HashSet()): MutableSet<String> =
        sharePreferences.getStringSet(key, defValues) ?: java.util.HashSet()

    /**
     * Removes every key in this preferences file, not just keys written through this helper.
     */
    fun clear() {
        editor.clear().commit()
    }

    operator fun contains(key: String): Boolean {
        return sharePreferences.contains(key)
    }

    fun getAll(): MutableMap<String, *> {
        return sharePreferences.all
    }

    fun getBoolean(key: String, defValue: Boolean = false): Boolean =
        sharePreferences.getBoolean(key, defValue)

    /**
     * Missing numeric keys default to -1, so a stored -1 looks the same as an absent key; use
     * contains to tell them apart.
     */
    fun getFloat(key: String, defValue: Float = -1F): Float =
        sharePreferences.getFloat(key, defValue)

    fun getInt(key: String, defValue: Int = -1): Int = sharePreferences.getInt(key, defValue)

    fun getLong(key: String, defValue: Long = -1L): Long = sharePreferences.getLong(key, defValue)

    /**
     * A null from the store, such as a missing key with a null default, becomes "", so the result
     * is never null.
     */
    fun getString(key: String, defValue: String? = ""): String =
        sharePreferences.getString(key, defValue) ?: ""

    fun putBoolean(key: String, value: Boolean) {
        editor.putBoolean(key, value).commit()
    }

    fun putFloat(key: String, value: Float) {
        editor.putFloat(key, value).commit()
    }

    fun putInt(key: String, value: Int) {
        editor.putInt(key, value).commit()
    }

    fun putLong(key: String, value: Long) {
        editor.putLong(key, value).commit()
    }

    fun putString(key: String, value: String?) {
        editor.putString(key, value).commit()
    }

    fun putStringSet(key: String, value: MutableSet<String>?) {
        editor.putStringSet(key, value).commit()
    }

    fun remove(key: String) {
        editor.remove(key).commit()
    }
}
