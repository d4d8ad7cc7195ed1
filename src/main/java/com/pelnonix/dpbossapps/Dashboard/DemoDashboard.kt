/*
 * Shows a demo dashboard with three parts: a drawer of account actions, a WebView that loads a
 * stored display URL, and a list of games fetched from the server. onCreate binds the views, wires
 * the listeners and starts the WebView. It then fires two asynchronous requests. CheckUserAccount
 * fills the share text and app link, and sends non-demo users on to MainDashboard;
 * getDemoDashboardData fills the game list. Every request posts the same four stored values
 * (apikey, appkey, mid, userid), and only an HTTP 200 whose JSON status is "success" counts as
 * success. Tapping a list row comes back through Dashdata, which opens DemoMainBazar.
 */
package com.pelnonix.dpbossapps.Dashboard

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelnonix.dpbossapps.Dashboard.Adapter.DemoDashboardAdapter
import com.pelnonix.dpbossapps.Dashboard.Model.DemoDashboardModel
import com.pelnonix.dpbossapps.Game.DemoMainBazar
import com.pelnonix.dpbossapps.Login.LoginActivity
import com.pelnonix.dpbossapps.R
import com.pelnonix.dpbossapps.SideBarActivity.Chang_Password
import com.pelnonix.dpbossapps.SideBarActivity.DemoProfile
import com.pelnonix.dpbossapps.Utils.ApiClient
import com.pelnonix.dpbossapps.Utils.ApiPlaceHolder
import com.pelnonix.dpbossapps.Utils.BaseActivity
import com.pelnonix.dpbossapps.Utils.SharedPrefUtils
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the adapter's senddata callback so the adapter, which receives this activity, can
 * report row taps back through Dashdata.
 */
class DemoDashboard : BaseActivity(), DemoDashboardAdapter.senddata {
    private lateinit var demorv: RecyclerView
    /**
     * One list instance lives for the whole activity: it is cleared and refilled on each
     * successful game fetch, then handed to a fresh adapter.
     */
    private lateinit var demodashboardlist : ArrayList<DemoDashboardModel>
    private lateinit var demoDashboardAdapter : DemoDashboardAdapter

    private lateinit var navigationView: NavigationView
    private lateinit var drawerLayout: DrawerLayout

    private lateinit var share_msg : String
    private lateinit var applink: String
    private lateinit var navView: View

    private lateinit var open_header : ImageView

    private lateinit var whatsapp : ImageView

    private lateinit var profile_cl: ConstraintLayout
    private lateinit var sharefriends_cl: ConstraintLayout
    private lateinit var rateapp_cl: ConstraintLayout
    private lateinit var changepass_cl: ConstraintLayout
    private lateinit var deleteacc_cl: ConstraintLayout
    private lateinit var logout_cl: ConstraintLayout

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private lateinit var myWebView : WebView

    private var currentIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demo_dashboard)


        demorv = findViewById(R.id.demorv)
        demodashboardlist = ArrayList()

        navigationView = findViewById(R.id.demo_nav_view)
        // The drawer items sit inside the navigation view's first header view, so they must be
        // looked up through navView rather than through the activity layout.
        navView = navigationView.getHeaderView(0)
        drawerLayout = findViewById(R.id.demo_drawer_layout)

        open_header = findViewById(R.id.open_header)
        whatsapp = findViewById(R.id.whatsapp)


        profile_cl = navView.findViewById(R.id.profile_cl)
        sharefriends_cl = navView.findViewById(R.id.sharefrind_cl)
        rateapp_cl = navView.findViewById(R.id.rateapp_cl)
        changepass_cl = navView.findViewById(R.id.changepass_cl)
        deleteacc_cl = navView.findViewById(R.id.delacc_cl)
        logout_cl = navView.findViewById(R.id.logout_cl)


        whatsapp.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            // The stored number is appended directly to the query string, and the resulting
            // ACTION_VIEW intent goes to whichever app handles that URL.
            intent.data =
                Uri.parse("http://api.whatsapp.com/send?phone=" + SharedPrefUtils.getWhatsapp(this))
            startActivity(intent)
        }
        open_header.setOnClickListener {
            // The button toggles the drawer, closing it when open and opening it otherwise.
            if (drawerLayout.isOpen)
                drawerLayout.close()
            else
                drawerLayout.open()
        }

        profile_cl.setOnClickListener {
            startActivity(Intent(this, DemoProfile::class.java))
        }
        sharefriends_cl.setOnClickListener {
            // Reading an uninitialized lateinit throws UninitializedPropertyAccessException, so
            // this guard turns the tap into a no-op instead.
            if (!::share_msg.isInitialized) return@setOnClickListener
            // ACTION_SEND with type text/plain lets the system offer any app that accepts plain
            // text.
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, share_msg)
                type = "text/plain"
            }
            startActivity(sendIntent)
        }
        rateapp_cl.setOnClickListener {
            if (!::applink.isInitialized) return@setOnClickListener
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(applink)
            startActivity(i)
        }
        changepass_cl.setOnClickListener {
            startActivity(Intent(this, Chang_Password::class.java))
        }
        // Deletion needs confirmation first; the dialog calls DeleteAccount only on its yes
        // button.
        deleteacc_cl.setOnClickListener { DeleteAccPopup() }

        logout_cl.setOnClickListener {
            showLogoutPopup()
        }
        swipeRefreshLayout = findViewById(R.id.refreshLayout)
        swipeRefreshLayout.isRefreshing = false
        // The URL is read once here, and the refresh listener reuses this captured value, so a
        // stored URL that changes later is only picked up when the activity is created again.
        val url = SharedPrefUtils.getDisplayURL(this)
        myWebView = findViewById(R.id.webView)
        myWebView.settings.javaScriptEnabled = true
        myWebView.webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from loading the link itself. Falling through to
            // super lets the WebView open the link in place.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                currentIndex++
                // Hand matching links over to an external app
                if (request?.url?.toString() == "(link unavailable)"||request?.url?.toString() == "(link unavailable)") {
                    startActivity(Intent(Intent.ACTION_VIEW, request?.url))
                    return true

                }

                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        // These settings are applied before the first loadUrl, so they already hold for the
        // initial page. loadWithOverviewMode together with useWideViewPort zooms the page out to
        // fit the screen width. builtInZoomControls with displayZoomControls off gives pinch zoom
        // without the on-screen buttons.
        val webSettings: WebSettings = myWebView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.setSupportZoom(true)
        webSettings.defaultTextEncodingName = "utf-8"
        myWebView.loadUrl(url)
        swipeRefreshLayout.setOnRefreshListener {
            // Reload the WebView here
            myWebView.loadUrl(url)
            // The spinner is cleared as soon as the reload is requested, not when the page
            // finishes loading.
            swipeRefreshLayout.isRefreshing = false
        }

        // The two requests run at the same time and may finish in either order, so
        // CheckUserAccount can redirect to MainDashboard before the game list arrives.
        CheckUserAccount()

        getDemoDashboardData()
    }

    override fun onBackPressed() {
        // The back key walks the WebView's page history first and leaves the activity only when
        // there is no earlier page.
        if (myWebView.canGoBack()) {
            myWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Builds a yes/no confirmation dialog from popup_delete_acc; only the yes button triggers the
     * server-side deletion.
     */
    private fun DeleteAccPopup() {
        val dialogBuilder = AlertDialog.Builder(this)

        // Inflate the dialog layout
        val dialogView = layoutInflater.inflate(R.layout.popup_delete_acc, null)
        // The layout is inflated with a null parent because the dialog provides its own container.
        dialogBuilder.setView(dialogView)

        val yesButton = dialogView.findViewById<TextView>(R.id.yesButton)
        val noButton = dialogView.findViewById<TextView>(R.id.noButton)

        // The dialog is created before the listeners are attached so that both lambdas capture
        // this exact instance and can dismiss it.
        val alertDialog = dialogBuilder.create()

        yesButton.setOnClickListener {
            // Handle Yes action
            alertDialog.dismiss()
            // The dialog closes before the request starts; the outcome appears later as a snack
            // bar from the asynchronous callback.
            DeleteAccount()
        }

        noButton.setOnClickListener {
            // Handle No action

            alertDialog.dismiss()
        }

        alertDialog.show()
    }


    /**
     * Builds the logout confirmation from popup_logout, using the same yes/no pattern as the
     * delete dialog.
     */
    private fun showLogoutPopup() {
        val dialogBuilder = AlertDialog.Builder(this)

        // Inflate the dialog layout
        val dialogView = layoutInflater.inflate(R.layout.popup_logout, null)
        dialogBuilder.setView(dialogView)

        val yesButton = dialogView.findViewById<TextView>(R.id.yesButton)
        val noButton = dialogView.findViewById<TextView>(R.id.noButton)

        val alertDialog = dialogBuilder.create()

        yesButton.setOnClickListener {
            // Handle Yes action
            SharedPrefUtils.setAppKey(this, "")
            SharedPrefUtils.setUserid(this, "")
            alertDialog.dismiss()
            startActivity(Intent(this, LoginActivity::class.java))
            // finish removes this dashboard from the back stack, so pressing back on the login
            // screen does not return here.
            finish()
        }

        noButton.setOnClickListener {
            // Handle No action
            alertDialog.dismiss()
        }

        alertDialog.show()
    }

    /**
     * Posts the stored credentials to deleteUserAccount. On success it shows the server message,
     * clears the stored userid and goes to LoginActivity.
     */
    fun DeleteAccount() {
        val retrofitAPI = ApiClient.buildService(ApiPlaceHolder::class.java)
        val paramObject = JsonObject()
        paramObject.addProperty("apikey", SharedPrefUtils.getApikey(this))

        paramObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        paramObject.addProperty("mid", SharedPrefUtils.getMid(this))

        paramObject.addProperty("userid", SharedPrefUtils.getUserid(this))

        val call = retrofitAPI.deleteUserAccount(paramObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Each failure layer maps to its own red message: a non-200 code, a null body,
                // unparsable JSON and a non-success status. onFailure covers requests that never
                // got a response.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            // string() consumes the response body, so the body is read exactly
                            // once and then parsed.
                            val jsonObject = JSONObject(response.body()!!.string())
                            if (jsonObject.getString("status") == "success") {
                                showSnackBarGreen(jsonObject.getString("message"))
                                // Only userid is cleared here, while logout also clears appkey.
                                SharedPrefUtils.setUserid(this@DemoDashboard, "")
                                startActivity(Intent(this@DemoDashboard, LoginActivity::class.java))
                                finish()
                            } else {
                                showSnackBarRed("User not Register")
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                    }
                } else {
                    showSnackBarRed("Response 200 Error")

                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }
    /**
     * Posts the stored credentials to checkUserAccount. A successful reply supplies the drawer's
     * share text and app link and decides whether this user belongs on the demo dashboard.
     */
    fun CheckUserAccount() {
        val retrofitAPI = ApiClient.buildService(ApiPlaceHolder::class.java)
        val paramObject = JsonObject()
        paramObject.addProperty("apikey", SharedPrefUtils.getApikey(this))

        paramObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        paramObject.addProperty("mid", SharedPrefUtils.getMid(this))

        paramObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        Log.e("APIKEEYYY",SharedPrefUtils.getMid(this))
        Log.e("APIKEEYYY",SharedPrefUtils.getUserid(this))

        val call = retrofitAPI.checkUserAccount(paramObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val jsonObject = JSONObject(response.body()!!.string())
                            if (jsonObject.getString("status") == "success") {
                                // The expected shape is data.0 holding the user and
                                // data.appsetting.0 holding the settings, for example
                                // {"status":"success","data":{"0":{"user_demo":"0"},"appsetting":{"0":{"share_message":"..","app_link":".."}}}}.
                                // Each level is re-parsed from its string form.
                                val data = JSONObject(jsonObject.get("data").toString())
                                val user = JSONObject(data.get("0").toString())
                                val jsonappsetting = JSONObject(data.get("appsetting").toString())
                                val setting = JSONObject(jsonappsetting.get("0").toString())
                                // share_msg and applink are assigned only here, on a successful
                                // check, and the share and rate drawer items read them; until
                                // then those items do nothing.
                                share_msg = setting.getString("share_message")
                                applink = setting.getString("app_link")
                                // Only the string "0" counts as a full account: it opens
                                // MainDashboard and finishes this activity. Any other value keeps
                                // the user here.
                                if (user.getString("user_demo") == "0") {
                                    startActivity(Intent(this@DemoDashboard, MainDashboard::class.java))
                                    finish()
                                }
                            } else {
                                showSnackBarRed("User not Register")
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                    }
                } else {
                    showSnackBarRed("Response 200 Error")

                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }

    /**
     * Fetches the game list from GameList and, on success, rebuilds the RecyclerView from the
     * returned data array. Other outcomes show a short toast.
     */
    fun getDemoDashboardData(){
        val retrofitAPI = ApiClient.buildService(ApiPlaceHolder::class.java)
        val paramObject = JsonObject()
        paramObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        paramObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        paramObject.addProperty("mid", SharedPrefUtils.getMid(this))
        paramObject.addProperty("userid", SharedPrefUtils.getUserid(this))

        val call = retrofitAPI.GameList(paramObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            // string() can throw IOException and the parse can throw
                            // JSONException; both are caught below and shown as the same "Fail"
                            // toast.
                            val jsonObject = JSONObject(response.body()!!.string())
                            if (jsonObject.getString("status") == "success") {
                                val mainjsonArray = jsonObject.getJSONArray("data")
                                // Clearing before the refill keeps a repeated fetch from
                                // duplicating rows.
                                demodashboardlist.clear()
                                for (i in 0 until mainjsonArray.length()) {
                                    val json = mainjsonArray.getJSONObject(i)
                                    // Prefixing "" turns every field into a string, and a JSON
                                    // null becomes the text "null". A missing key throws partway
                                    // through, leaving the list partly filled and the adapter not
                                    // replaced.
                                    demodashboardlist.add(
                                        DemoDashboardModel(
                                            "" + json.get("gameid"),
                                            "" + json.get("name"),
                                            "" + json.get("name_hindi"),
                                            "" + json.get("open_time"),
                                            "" + json.get("opentime_label"),
                                            "" + json.get("close_time"),
                                            "" + json.get("closetime_label"),
                                            "" + json.get("game_status"),
                                            "" + json.get("market_status"),
                                            "" + json.get("result"),
                                            "" + json.get("open_result_status"),
                                            "" + json.get("close_result_status"),
                                            "" + json.get("chart_url")
                                        )
                                    )
                                }
                                // Set up the RecyclerView
                                demorv.layoutManager = LinearLayoutManager(this@DemoDashboard)
                                // A new adapter is built on each successful fetch, wrapping the
                                // shared list.
                                demoDashboardAdapter = DemoDashboardAdapter(this@DemoDashboard, demodashboardlist)
                                demorv.adapter = demoDashboardAdapter

                            } else {
                                // A non-success status shows the server's own message field.
                                Toast.makeText(this@DemoDashboard,jsonObject.getString("message"),Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: IOException) {
                            Toast.makeText(this@DemoDashboard,"Fail",Toast.LENGTH_SHORT).show()
                        } catch (e: JSONException) {
                            Toast.makeText(this@DemoDashboard,"Fail",Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this@DemoDashboard,"Fail",Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@DemoDashboard,"Fail",Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Toast.makeText(this@DemoDashboard,"Fail",Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The row position is not used; only the chart_url and gamename of the tapped model are passed
     * on, as the "ChartUrl" and "Title" extras.
     */
    override fun Dashdata(itemviewmodel: DemoDashboardModel, pos: Int) {
        val intent = Intent(this, DemoMainBazar::class.java)
        intent.putExtra("ChartUrl", itemviewmodel.chart_url)
        intent.putExtra("Title", itemviewmodel.gamename)
        startActivity(intent)
    }

}
