/*
 * Binds each DemoDashboardModel in the list to one inflated item_demo_dashboard row, filling four
 * TextViews, and reports a tapped row with its position through the senddata callback that the
 * owning screen implements. The adapter only reads the list it was given, so a later change to
 * that list shows once the owner notifies the adapter.
 */
package com.pelnonix.dpbossapps.Dashboard.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnonix.dpbossapps.Dashboard.Model.DemoDashboardModel
import com.pelnonix.dpbossapps.R

/**
 * One row a game: its name, result, open and close times and market status. A tapped row is
 * handed to the activity's Dashdata.
 */
class DemoDashboardAdapter(private val activity: senddata, private val list: ArrayList<DemoDashboardModel>) :
    RecyclerView.Adapter<DemoDashboardAdapter.ViewHolder>() {

    interface senddata {
        fun Dashdata(itemviewmodel: DemoDashboardModel, pos: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val gamename: TextView = itemView.findViewById(R.id.gamename)
        val result: TextView = itemView.findViewById(R.id.result)
        val times: TextView = itemView.findViewById(R.id.times)
        val market_status: TextView = itemView.findViewById(R.id.market_status)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_demo_dashboard, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.gamename.text = item.gamename
        holder.result.text = item.result
        // Label and time are joined by one space, and the open and close halves by two: labels
        // "Open" and "Close" with 10:00 and 11:00 give "Open 10:00  Close 11:00".
        holder.times.text = item.opentime_label + " " + item.open_time + "  " + item.closetime_label + " " + item.close_time
        holder.market_status.text = item.market_status
        holder.itemView.setOnClickListener { activity.Dashdata(item, position) }
    }
}
