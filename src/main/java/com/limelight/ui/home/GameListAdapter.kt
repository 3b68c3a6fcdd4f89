/*
 * Binds NvApp entries to game cards: the title, logo, cover image, joined type names, a corner tag
 * chosen from rec_logo, and a description badge from rec_desc. The footer view appears only under
 * the last row. A tap passes the row position to the listener. Hot apps get their own view type,
 * but they use the same layout.
 */
package com.limelight.ui.home

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.limelight.R
import com.limelight.base.BaseAdapter
import com.limelight.base.BaseViewHolder
import com.limelight.nvstream.http.NvApp
import com.limelight.view.RoundedImageView

class GameListAdapter(var listener:(Int)->Unit): BaseAdapter<NvApp>() {

    /**
     * This is the view type returned for hot apps, but getLayoutId ignores viewType, so both types
     * inflate item_game.
     */
    private val HOT_GAME = 1

    override fun getItemViewType(position: Int): Int {
        // When the list is empty, this falls back to the base adapter's view type without indexing
        // it.
        return if (mDataList.isNotEmpty() && mDataList[position].isHot){
            HOT_GAME
        }else{
            super.getItemViewType(position)
        }
    }
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_game
    }

    @SuppressLint("SuspiciousIndentation")
    override fun onBindItemHolder(holder: BaseViewHolder, position: Int) {

        val tvTitle = holder.getView(R.id.tvTitle) as TextView
        val tvType = holder.getView(R.id.tvType) as TextView
        val ivImg = holder.getView(R.id.ivImg) as RoundedImageView
        val ivImg1 = holder.getView(R.id.ivImg1) as RoundedImageView

        val app = mDataList[position]

        tvTitle.text = ""+app.appName
        ivImg1.loadImage(app.logo)

        // Type names are joined in list order with "  |  " between them. For example, types A and
        // B give "A  |  B", and an app with no types gets empty text.
        var typeText = ""
        if (app.game_types.isNotEmpty()){
          app.game_types.forEach {
              if (TextUtils.isEmpty(typeText)){
                  typeText = "" + it.name
              }else{
                  typeText = typeText + "  |  " + it.name
              }
          }
        }
        tvType.text = typeText

        ivImg.loadImage(app.img_url)

        val bottom = holder.getView<View>(R.id.bottom)
        val ivTag = holder.getView(R.id.ivTag) as ImageView
        val llTag = holder.getView(R.id.llTag) as LinearLayout
        val tvTag = holder.getView(R.id.tvTag) as TextView

        //rec_logo 决定角标图片，其余值不显示角标
        when(app.rec_logo){
            "88" -> {
                ivTag.visibility = View.VISIBLE
                ivTag.setImageResource(R.mipmap.ic_hprc)
            }
            "89" -> {
                ivTag.visibility = View.VISIBLE
                ivTag.setImageResource(R.mipmap.ic_yszn)
            }
            "90" -> {
                ivTag.visibility = View.VISIBLE
                ivTag.setImageResource(R.mipmap.ic_bwzz)
            }
            "91" -> {
                ivTag.visibility = View.VISIBLE
                ivTag.setImageResource(R.mipmap.ic_sjss)
            }
            else -> {
                ivTag.visibility = View.GONE
            }
        }
        // Both branches set the visibility and the text because holders are reused across rows,
        // and a reused holder would otherwise keep the last row's badge.
        if (TextUtils.isEmpty(app.rec_desc)){
            llTag.visibility = View.GONE
            tvTag.text = ""
        }else{
            llTag.visibility = View.VISIBLE
            tvTag.text = app.rec_desc
        }
        // For example, in a list of 5 apps only position 4 shows the footer.
        bottom.visibility = if (position == mDataList.size - 1){
            View.VISIBLE
        }else{
            View.GONE
        }
        // The listener gets the position captured at the last bind of this holder.
        holder.itemView.setOnClickListener{
            listener.invoke(position)
        }

    }

}
