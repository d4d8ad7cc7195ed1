/*
 * Seeds the session from the fixture and starts whichever activity the package declares as its
 * launcher. It then waits until the list has an adapter and lays the list out so rows exist.
 * Finally it prints the loaded URL and each row's texts joined by " | ".
 */
package com.pelnonix.dpbossapps

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part in the README's start command, left out of `mvn test`: stores the session of
 * api_data.json's first user, the demo one, as a login would, launches the launcher activity
 * against stubs/api_server.py and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class DemoStart {
    @Test
    fun start() {
        val data = JSONObject(File("stubs/api_data.json").readText())
        // The first element of "users" supplies userid and appkey. apikey, mid, display_url and
        // whatsapp are read from the top level.
        val user = data.getJSONArray("users").getJSONObject(0)
        val app = RuntimeEnvironment.getApplication()
        Session.store(app, user.getString("userid"), user.getString("appkey"), data.getString("apikey"),
            data.getString("mid"), data.getString("display_url"), data.getString("whatsapp"))
        // The !! fails the run if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        val rows = activity.findViewById<RecyclerView>(R.id.demorv)
        Session.waitFor { rows.adapter != null }
        // Measuring and laying out at 1080 by 5000 pixels makes the RecyclerView create row views;
        // without it childCount stays zero and no rows print.
        rows.measure(0, 0)
        rows.layout(0, 0, 1080, 5000)
        println("${launch.component!!.shortClassName} shows " + shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        for (row in (0 until rows.childCount).map { rows.getChildAt(it) as ViewGroup }) {
            // Every child of a row is cast to TextView, so a row holding any other kind of view
            // throws here.
            println((0 until row.childCount).joinToString(" | ") { (row.getChildAt(it) as TextView).text })
        }
    }
}
