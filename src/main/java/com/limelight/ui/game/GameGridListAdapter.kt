/*
 * Binds NvApp items from mDataList into item_game_grid, showing each app's name and loading
 * img_url into the rounded image. A tap passes the item's position to the listener given at
 * construction.
 */
package com.limelight.ui.game

import android.widget.TextView

import com.limelight.R
import com.limelight.base.BaseAdapter
import com.limelight.base.BaseViewHolder
import com.limelight.nvstream.http.NvApp
import com.limelight.view.RoundedImageView

class GameGridListAdapter(var listener: (Int) -> Unit) : BaseAdapter<NvApp>() {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_game_grid
    }

    override fun onBindItemHolder(holder: BaseViewHolder, position: Int) {
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        val ivImg = holder.getView<RoundedImageView>(R.id.ivImg)
        val app = mDataList[position]
        tvTitle.text = "" + app.getAppName()
        ivImg.loadImage(app.img_url)
        holder.itemView.setOnClickListener {
            listener(position)
        }
    }
}
