/*
 * Declares three POST endpoints, each taking a Gson JsonObject body and returning the raw
 * ResponseBody unparsed, so callers read the JSON themselves. Paths resolve against ApiClient's
 * base URL.
 */
package com.pelnonix.dpbossapps.Utils

import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiPlaceHolder {
    @POST("checkUserAccount")
    fun checkUserAccount(@Body paramObject: JsonObject): Call<ResponseBody>

    @POST("gameList")
    fun GameList(@Body paramObject: JsonObject): Call<ResponseBody>

    @POST("deleteUserAccount")
    fun deleteUserAccount(@Body paramObject: JsonObject): Call<ResponseBody>
}
