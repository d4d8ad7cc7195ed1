/*
 * Drives the dashboard screen under Robolectric against a MockWebServer whose dispatcher answers
 * each path from the mutable replies map, so a test can swap one reply before launching or
 * clicking. setUp starts the server, points ApiClient's base URL at it through the system property
 * and seeds the stored session. launch then builds the activity and waits through Session.waitFor
 * until both the account check reply and the game list reply are handled. Tests then check the
 * loaded WebView URL, the posted requests, rows, started intents, dialogs, snackbars, toasts and
 * stored preferences.
 */
package com.pelnonix.dpbossapps.Dashboard

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelnonix.dpbossapps.Game.DemoMainBazar
import com.pelnonix.dpbossapps.Login.LoginActivity
import com.pelnonix.dpbossapps.R
import com.pelnonix.dpbossapps.Session
import com.pelnonix.dpbossapps.SideBarActivity.Chang_Password
import com.pelnonix.dpbossapps.SideBarActivity.DemoProfile
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DemoDashboardTest {
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()
    private val stored = app.getSharedPreferences("session", 0)
    /**
     * Fixture read relative to the working directory; its "appsetting" and "games" entries are
     * spliced into the canned JSON bodies below.
     */
    private val data = JSONObject(File("stubs/api_data.json").readText())
    /**
     * Keyed by request path. The dispatcher reads this map on every request, so overwriting an
     * entry changes all later replies for that path.
     */
    private val replies = mutableMapOf(
        "/checkUserAccount" to reply("""{"status":"success","data":{"0":{"user_demo":"1"},
            "appsetting":{"0":${data.get("appsetting")}}}}"""),
        "/gameList" to reply("""{"status":"success","data":${data.get("games")}}"""),
        "/deleteUserAccount" to reply("""{"status":"success","message":"Account deleted"}"""))

    private fun reply(body: String, code: Int = 200) = MockResponse().setResponseCode(code).setBody(body)

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            // getValue throws for a path with no entry, so a request to any other endpoint gets no
            // canned reply.
            override fun dispatch(request: RecordedRequest) = replies.getValue(request.path!!)
        }
        server.start()
        // Set after start because server.url needs the bound port. The trailing slash lets
        // Retrofit resolve the relative endpoint paths.
        System.setProperty("api.base.url", server.url("/").toString())
        // Arguments are userid, appkey, apikey, mid, display URL and whatsapp. The same values
        // reappear in the assertions, such as userid "7" and appkey "ak7".
        Session.store(app, "7", "ak7", "key", "3", "http://display.test/", "919")
    }

    @After
    fun tearDown() = server.shutdown()

    /** Starts the dashboard and waits until both of its replies are handled, as `handled` tells. */
    private fun launch(handled: (DemoDashboard) -> Boolean = { rows(it).adapter != null && shared(it) }) =
        Robolectric.buildActivity(DemoDashboard::class.java).setup().get().also { a -> Session.waitFor { handled(a) } }

    private fun rows(activity: DemoDashboard) = activity.findViewById<RecyclerView>(R.id.demorv)

    /**
     * Reads the private share_msg field by reflection. A non-null value is taken to mean that the
     * account check reply has been processed.
     */
    private fun shared(activity: DemoDashboard) =
        DemoDashboard::class.java.getDeclaredField("share_msg").apply { isAccessible = true }.get(activity) != null

    private fun web(activity: DemoDashboard) = shadowOf(activity.findViewById<WebView>(R.id.webView))

    /**
     * Null while no snackbar is showing, which lets the waits use it as a condition.
     */
    private fun snackbar(activity: DemoDashboard) =
        activity.findViewById<TextView?>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /**
     * Returns the next intent recorded by the application shadow, or null if the click started
     * nothing. Each call consumes that intent.
     */
    private fun click(activity: DemoDashboard, id: Int) = activity.findViewById<View>(id).performClick().let { started() }

    private fun started() = shadowOf(app).nextStartedActivity

    /**
     * Clicks the view that opens a confirmation dialog, presses the given button in the newest
     * dialog, then idles the main looper so the posted work runs.
     */
    private fun popup(activity: DemoDashboard, id: Int, button: Int) {
        activity.findViewById<View>(id).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun opensDisplayUrlAndPostsTheSession() {
        val activity = launch()
        assertEquals("http://display.test/", web(activity).lastLoadedUrl)
        // Order is JavaScript, DOM storage, overview mode, wide viewport, built-in zoom, display
        // zoom and text encoding; only display zoom controls is expected to be off.
        assertEquals(listOf(true, true, true, true, true, false, "utf-8"), activity.findViewById<WebView>(R.id.webView).settings
            .run { listOf(javaScriptEnabled, domStorageEnabled, loadWithOverviewMode, useWideViewPort, builtInZoomControls,
                displayZoomControls, defaultTextEncodingName) })
        val body = """{"apikey":"key","appkey":"ak7","mid":"3","userid":"7"}"""
        // Takes exactly two requests. They are compared as a set because the two calls may arrive
        // in either order, and both must carry the same four session keys as their JSON body.
        val posted = (1..2).map { server.takeRequest() }.map { it.path to JSONObject(it.body.readUtf8()).toString() }
        assertEquals(setOf("/checkUserAccount" to body, "/gameList" to body), posted.toSet())
    }

    @Test
    fun pullToRefreshReloadsAndClearsTheSpinner() {
        val activity = launch()
        activity.findViewById<WebView>(R.id.webView).loadUrl("http://elsewhere.test/")
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        refresh.isRefreshing = true
        // Swiping is not simulated, so the refresh listener is reached through the private
        // mListener field. Firing it must reload the display URL and clear the spinner.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertEquals("http://display.test/", web(activity).lastLoadedUrl)
        assertFalse(refresh.isRefreshing)
    }

    @Test
    fun backStepsThroughHistoryThenCloses() {
        val activity = launch()
        // With two history entries, the first back press must call goBack once and keep the
        // activity open. The second must finish it.
        web(activity).pushEntryToHistory("http://display.test/")
        web(activity).pushEntryToHistory("http://page2.test/")
        activity.onBackPressed()
        assertEquals(1, web(activity).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun gameListFillsRowsAndARowOpensItsChart() {
        val activity = launch()
        // Measuring and laying out make the RecyclerView bind rows, so
        // findViewHolderForAdapterPosition can find position 0.
        rows(activity).measure(0, 0)
        rows(activity).layout(0, 0, 1000, 1000)
        // 3 is the number of entries in the fixture's "games" array. The first entry has name
        // Morning Star and result 140-5.
        assertEquals(3, rows(activity).adapter!!.itemCount)
        val row = rows(activity).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Morning Star", row.findViewById<TextView>(R.id.gamename).text)
        assertEquals("140-5", row.findViewById<TextView>(R.id.result).text)
        row.performClick()
        // The click's intent starts a real DemoMainBazar, which checks that the extras carry the
        // first game's title and chart URL.
        val bazar = Robolectric.buildActivity(DemoMainBazar::class.java, started()).setup().get()
        assertEquals("Morning Star", bazar.title)
        val chart = bazar.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("http://127.0.0.1:8080/chart/1", shadowOf(chart).lastLoadedUrl)
    }

    @Test
    fun whatsappOpensTheSendLink() {
        val intent = click(launch(), R.id.whatsapp)
        // The phone value "919" comes from the session seeded in setUp.
        assertEquals(listOf(Intent.ACTION_VIEW, "http://api.whatsapp.com/send?phone=919"), listOf(intent.action, intent.dataString))
    }

    @Test
    fun menuButtonOpensAndClosesTheDrawer() {
        val activity = launch()
        val drawer = activity.findViewById<DrawerLayout>(R.id.demo_drawer_layout)
        // Opening the drawer animates. Each of the 40 rounds sleeps 16 ms, advances the drawer's
        // scroller and runs main-looper tasks, about 640 ms in all.
        val settle = { repeat(40) { SystemClock.sleep(16); drawer.computeScroll(); shadowOf(Looper.getMainLooper()).idle() } }
        click(activity, R.id.open_header)
        settle()
        assertTrue(drawer.isOpen)
        click(activity, R.id.open_header)
        settle()
        assertFalse(drawer.isOpen)
    }

    @Test
    fun profileAndChangePasswordOpenTheirScreens() {
        val activity = launch()
        assertEquals(DemoProfile::class.java.name, click(activity, R.id.profile_cl).component!!.className)
        assertEquals(Chang_Password::class.java.name, click(activity, R.id.changepass_cl).component!!.className)
    }

    @Test
    fun shareAndRateUseTheAccountCheckSettings() {
        val activity = launch()
        // The share text and the rate link come from the account check's appsetting in the
        // fixture.
        val share = click(activity, R.id.sharefrind_cl)
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", "Join me on the app"),
            listOf(share.action, share.type, share.getStringExtra(Intent.EXTRA_TEXT)))
        val rate = click(activity, R.id.rateapp_cl)
        assertEquals(listOf(Intent.ACTION_VIEW, "http://127.0.0.1:8080/app"), listOf(rate.action, rate.dataString))
    }

    @Test
    fun deleteAccountNoClosesFailureKeepsTheUserYesDeletes() {
        val activity = launch()
        // No must dismiss the dialog without sending any request.
        popup(activity, R.id.delacc_cl, R.id.noButton)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // A failure status must show "User not Register" and keep userid "7". A later success must
        // show the server message, blank userid but keep appkey, start LoginActivity and finish.
        replies["/deleteUserAccount"] = reply("""{"status":"failure","message":"No user"}""")
        popup(activity, R.id.delacc_cl, R.id.yesButton)
        Session.waitFor { snackbar(activity) != null }
        assertEquals(listOf("User not Register", "7"), listOf(snackbar(activity), stored.getString("userid", null)))
        replies["/deleteUserAccount"] = reply("""{"status":"success","message":"Account deleted"}""")
        popup(activity, R.id.delacc_cl, R.id.yesButton)
        Session.waitFor { activity.isFinishing }
        assertEquals("Account deleted", snackbar(activity))
        assertEquals(listOf("", "ak7"), listOf(stored.getString("userid", null), stored.getString("appkey", null)))
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun logoutNoClosesYesClearsTheSession() {
        val activity = launch()
        popup(activity, R.id.logout_cl, R.id.noButton)
        assertFalse(ShadowDialog.getLatestDialog().isShowing || activity.isFinishing)
        popup(activity, R.id.logout_cl, R.id.yesButton)
        // Logout blanks both userid and appkey, whereas account deletion keeps appkey.
        assertEquals(listOf("", ""), listOf(stored.getString("userid", null), stored.getString("appkey", null)))
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun accountCheckHandsOffFullAccountsAndReportsErrors() {
        // user_demo "0" marks a full account. The dashboard must start MainDashboard and finish,
        // so this launch waits for isFinishing instead of share_msg.
        replies["/checkUserAccount"] = reply("""{"status":"success","data":{"0":{"user_demo":"0"},
            "appsetting":{"0":{"share_message":"m","app_link":"l"}}}}""")
        launch { rows(it).adapter != null && it.isFinishing }
        assertEquals(MainDashboard::class.java.name, started().component!!.className)
        // Each failing reply maps to its snackbar text: failure status gives "User not Register",
        // an unparseable body gives "Catch" and HTTP 500 gives "Response 200 Error". In all three
        // cases share and rate start nothing, because no settings arrived.
        for ((response, message) in listOf(reply("""{"status":"failure"}""") to "User not Register",
                reply("not json") to "Catch", reply("{}", 500) to "Response 200 Error")) {
            replies["/checkUserAccount"] = response
            val activity = launch { rows(it).adapter != null && snackbar(it) != null }
            assertEquals(message, snackbar(activity))
            assertNull(click(activity, R.id.sharefrind_cl) ?: click(activity, R.id.rateapp_cl))
        }
    }

    @Test
    fun gameListReportsOtherStatusAndErrors() {
        // Game list errors show as toasts and leave the adapter null. A failure status shows the
        // server's message, while bad JSON and HTTP 500 both show "Fail".
        for ((response, message) in listOf(reply("""{"status":"failure","message":"No games"}""") to "No games",
                reply("not json") to "Fail", reply("{}", 500) to "Fail")) {
            replies["/gameList"] = response
            // Reset so that the wait sees only the toast from this launch.
            ShadowToast.reset()
            assertNull(rows(launch { shared(it) && ShadowToast.getTextOfLatestToast() != null }).adapter)
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun noConnectionFailsBothCalls() {
        // With the server down both calls fail to connect. The account check must report "Fail" in
        // a snackbar and the game list must report "Fail" in a toast.
        server.shutdown()
        val activity = launch { snackbar(it) != null && ShadowToast.getTextOfLatestToast() != null }
        assertEquals(listOf("Fail", "Fail"), listOf(snackbar(activity), ShadowToast.getTextOfLatestToast()))
    }
}
