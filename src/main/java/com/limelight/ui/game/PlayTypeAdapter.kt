/*
 * Shows GameTypeBean names as a single-choice list. The selected row gets white text on the
 * selected background, and the other rows get grey text. Tapping a different row moves the
 * selection, redraws every row and passes the new position to the listener.
 */
package com.limelight.ui.game

import android.graphics.Color
import android.widget.TextView
import com.limelight.R
import com.limelight.base.BaseAdapter
import com.limelight.base.BaseViewHolder
import com.limelight.bean.GameTypeBean

class PlayTypeAdapter(var listener:(Int)->Unit): BaseAdapter<GameTypeBean>() {

    /**
     * The first row is highlighted before any tap because this starts at 0.
     */
    var selectIndex = 0

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_play_type
    }

    override fun onBindItemHolder(holder: BaseViewHolder, position: Int) {

        val tvName = holder.getView(R.id.tvPlayTypeName) as TextView

        tvName.text = mDataList[position].name

        val color = if (selectIndex==position){
            tvName.setBackgroundResource(R.drawable.ic_one_bg_selected)
            Color.WHITE
        }else{
            tvName.setBackgroundResource(R.drawable.ic_one_bg_normal)
            Color.parseColor("#A0A0B0")
        }

        tvName.setTextColor(color)

        holder.itemView.setOnClickListener{
            // Tapping the row that is already selected neither redraws the list nor calls the
            // listener.
            if (selectIndex!=position){
                selectIndex = position
                notifyDataSetChanged()
                listener.invoke(position)
            }
        }

    }


}
