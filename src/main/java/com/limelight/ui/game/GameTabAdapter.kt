/*
 * Draws the category tab strip: each GameTypeBean name is bound into item_game_tab, and the row
 * whose position equals selectIndex gets the selected look. Taps go to the listener as a position.
 * The adapter never changes selectIndex itself, so the owner sets it and rebinds the rows, as
 * GameKuFragment does with notifyDataSetChanged.
 */
package com.limelight.ui.game

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.limelight.R
import com.limelight.base.BaseAdapter
import com.limelight.base.BaseViewHolder
import com.limelight.bean.GameTypeBean

class GameTabAdapter(var listener: (Int) -> Unit) : BaseAdapter<GameTypeBean>() {

    var selectIndex = 0

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_game_tab
    }

    override fun onBindItemHolder(holder: BaseViewHolder, position: Int) {
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        val line = holder.getView<View>(R.id.line)
        tvTitle.text = "" + mDataList[position].name
        // 选中项字体放大并显示下划线
        if (selectIndex == position) {
            tvTitle.textSize = 18f
            tvTitle.setTextColor(Color.WHITE)
            tvTitle.setPadding(0, 0, 0, 1)
            line.visibility = View.VISIBLE
        } else {
            tvTitle.textSize = 13f
            tvTitle.setTextColor(Color.parseColor("#CCDDDDDD"))
            tvTitle.setPadding(0, 0, 0, 4)
            line.visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            listener(position)
        }
    }
}
