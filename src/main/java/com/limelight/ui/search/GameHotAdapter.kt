/*
 * Binds each NvApp into the hot-games layout through GameUtils.setGameInfo and hands the tapped
 * app to the listener passed in the constructor; the items come from BaseAdapter's mDataList.
 */
package com.limelight.ui.search

import com.limelight.R
import com.limelight.base.BaseAdapter
import com.limelight.base.BaseViewHolder
import com.limelight.nvstream.http.NvApp
import com.limelight.utils.GameUtils

open class GameHotAdapter(var listener:(NvApp)->Unit):BaseAdapter<NvApp>() {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_game_hot
    }

    override fun onBindItemHolder(holder: BaseViewHolder, position: Int) {
        holder.apply {
            // isLast is true only for the final item, e.g. index 4 in a list of 5.
            val isLast = position == mDataList.size -1
            GameUtils.setGameInfo(this,mDataList[position],isLast)
            itemView.setOnClickListener{
                listener(mDataList[position])
            }
        }

    }
}
