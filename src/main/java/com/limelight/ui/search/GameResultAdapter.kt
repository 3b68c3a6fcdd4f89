/*
 * Binds NvApp items into the result layout in the same way as the hot-games adapter, but passes an
 * extra false to GameUtils.setGameInfo; a tap hands the bound app to listener.
 */
package com.limelight.ui.search

import com.limelight.R
import com.limelight.base.BaseAdapter
import com.limelight.base.BaseViewHolder
import com.limelight.nvstream.http.NvApp
import com.limelight.utils.GameUtils

class GameResultAdapter(var listener:(NvApp)->Unit):BaseAdapter<NvApp>() {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_game_result
    }

    override fun onBindItemHolder(holder: BaseViewHolder, position: Int) {
        holder.apply {
            // True only for the last position.
            val isLast = position == mDataList.size -1
            GameUtils.setGameInfo(this,mDataList[position],isLast,false)
            itemView.setOnClickListener{
                listener(mDataList[position])
            }
        }
    }
}
