/*
 * Binds played-game NvApp entries to rows. Each row shows the start-time text, and the title and
 * image come from the nested game when it is present. A footer appears only under the last row,
 * and a tap passes the row position to the listener.
 */
package com.limelight.ui.home

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.limelight.R
import com.limelight.base.BaseAdapter
import com.limelight.base.BaseViewHolder
import com.limelight.nvstream.http.NvApp
import com.limelight.view.RoundedImageView

class GamePlayedAdapter(var listener:(Int)->Unit): BaseAdapter<NvApp>() {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_played
    }

    override fun onBindItemHolder(holder: BaseViewHolder, position: Int) {

        val tvTitle = holder.getView(R.id.tvTitle) as TextView
        val tvTime = holder.getView(R.id.tvTime) as TextView
        val ivImg = holder.getView(R.id.ivImg) as RoundedImageView
        val bottom = holder.getView<View>(R.id.bottom)

        val app = mDataList[position]

        // An empty or null started_at_str clears the text, so a reused row does not keep an
        // earlier time.
        if(TextUtils.isEmpty(app.started_at_str)){
            tvTime.text = ""
        }else{
            tvTime.text = app.started_at_str
        }


        // The app's own img_url is the fallback. When game is present, its img_url and appName are
        // used; otherwise the title is cleared.
        var url = app.img_url
        app.game?.let {
            tvTitle.text = it.appName
            url = it.img_url
        }?:run{
            tvTitle.text = ""
        }
        ivImg.loadImage(url)
        bottom.visibility = if (position == mDataList.size - 1){
            View.VISIBLE
        }else{
            View.GONE
        }
        holder.itemView.setOnClickListener{
            listener.invoke(position)
        }

    }

}
