/*
 * Binds each NvApp message to a row showing its logo, title, description, time and an unread dot,
 * and reports taps on llStart through listener. Read state is changed on the item itself, so a row
 * bound again later stays without the dot.
 */
package com.limelight.ui.msg

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.limelight.R
import com.limelight.base.BaseAdapter
import com.limelight.base.BaseViewHolder
import com.limelight.nvstream.http.NvApp
import com.limelight.view.RoundedImageView

class MsgNoticeAdapter(var listener: (NvApp) -> Unit) : BaseAdapter<NvApp>() {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_msg_notice
    }

    override fun onBindItemHolder(holder: BaseViewHolder, position: Int) {
        val tvTitle = holder.getView(R.id.tvTitle) as TextView
        val tvContent = holder.getView(R.id.tvContent) as TextView
        val tvTime = holder.getView(R.id.tvTime) as TextView
        val ivImg = holder.getView(R.id.ivImg) as RoundedImageView
        val redView = holder.getView(R.id.redView) as View
        val item = mDataList[position]

        ivImg.loadImage(item.game_logo)

        // String templates show a null field as the text "null".
        tvTitle.text = "${item.game_title}"
        tvContent.text = "${item.game_desc}"
        tvTime.text = "${item.created_at}"
        redView.visibility = if (item.is_read) View.GONE else View.VISIBLE

        (holder.getView(R.id.llStart) as LinearLayout).setOnClickListener { v ->
            listener(item)
            // Opening a message marks it as read and hides the unread dot
            if (!item.is_read) {
                // This runs after listener(item), so the listener still sees is_read as false for
                // a message that was unread.
                item.is_read = true
                redView.visibility = View.GONE
            }
        }
    }
}
