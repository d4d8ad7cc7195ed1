/*
 * Keeps string values in the private "session" preferences file, behind one private getter and one
 * private setter keyed by name. Only appkey and userid can be written through here.
 */
package com.pelnonix.dpbossapps.Utils

import android.content.Context

/**
 * The stored session that a login leaves, in one SharedPreferences file; each value is "" when unset.
 */
object SharedPrefUtils {
    private fun prefs(context: Context) = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    /**
     * The ?: "" covers getString's platform type, so callers always get a non-null String, "" for
     * an unset key.
     */
    private fun get(context: Context, key: String) = prefs(context).getString(key, "") ?: ""

    /**
     * apply writes to disk in the background, but a get in the same process sees the new value at
     * once.
     */
    private fun set(context: Context, key: String, value: String) = prefs(context).edit().putString(key, value).apply()

    fun getWhatsapp(context: Context) = get(context, "whatsapp")
    fun getDisplayURL(context: Context) = get(context, "display_url")
    fun getApikey(context: Context) = get(context, "apikey")
    fun getAppKey(context: Context) = get(context, "appkey")
    fun setAppKey(context: Context, appkey: String) = set(context, "appkey", appkey)
    fun getMid(context: Context) = get(context, "mid")
    fun getUserid(context: Context) = get(context, "userid")
    fun setUserid(context: Context, userid: String) = set(context, "userid", userid)
}
