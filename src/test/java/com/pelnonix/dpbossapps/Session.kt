/*
 * Tests seed the same "session" preferences file that SharedPrefUtils reads, then poll with
 * waitFor while replies arrive on other threads.
 */
package com.pelnonix.dpbossapps

import android.content.Context
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** What a login leaves in the stored session, and a bounded wait for the server's replies. */
object Session {
    /**
     * commit writes synchronously, so the values are in place before the activity under test
     * starts.
     */
    fun store(context: Context, userid: String, appkey: String, apikey: String, mid: String, displayUrl: String, whatsapp: String) {
        context.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("userid", userid)
            .putString("appkey", appkey).putString("apikey", apikey).putString("mid", mid)
            .putString("display_url", displayUrl).putString("whatsapp", whatsapp).commit()
    }

    /**
     * Runs queued main-looper tasks, then checks the condition, up to 500 times 10 ms apart, which
     * is about five seconds. If the condition is still false, the final assertTrue fails the test
     * instead of returning.
     */
    fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        assertTrue(condition())
    }
}
