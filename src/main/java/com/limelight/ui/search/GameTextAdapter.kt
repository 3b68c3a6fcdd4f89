/*
 * Shows each NvApp as a single text row with a divider below it and sends the tapped app to
 * listener; the rows come from BaseAdapter's mDataList.
 */
package com.limelight.ui.search

import android.view.View
import android.widget.TextView
import com.limelight.R
import com.limelight.base.BaseAdapter
import com.limelight.base.BaseViewHolder
import com.limelight.nvstream.http.NvApp

class GameTextAdapter(var listener:(NvApp)->Unit):BaseAdapter<NvApp>() {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_game_text
    }

    override fun onBindItemHolder(holder: BaseViewHolder, position: Int) {
        val tvText = holder.getView<TextView>(R.id.tvText)
        val viewLine = holder.getView<View>(R.id.viewLine)
        val game = mDataList[position]
        tvText.text = "${game.appName}"
        // The divider is hidden only under the final row, so a list of 3 shows dividers under rows
        // 0 and 1.
        viewLine.visibility = if(position == mDataList.size-1) View.GONE else View.VISIBLE
        holder.itemView.setOnClickListener {
            listener(game)
        }
    }
}
