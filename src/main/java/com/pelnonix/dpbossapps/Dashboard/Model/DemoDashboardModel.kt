package com.pelnonix.dpbossapps.Dashboard.Model

/** One game of the dashboard's list, its values as the game list call sends them. */
data class DemoDashboardModel(
    val gameid: String,
    val gamename: String,
    val name_hindi: String,
    val open_time: String,
    val opentime_label: String,
    val close_time: String,
    val closetime_label: String,
    val game_status: String,
    val market_status: String,
    val result: String,
    val open_result_status: String,
    val close_result_status: String,
    val chart_url: String
)
