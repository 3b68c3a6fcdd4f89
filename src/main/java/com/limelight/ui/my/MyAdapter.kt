/*
 * Binds a menu list where each row shows a title and an image and passes its item to the listener
 * when tapped.
 */
package com.limelight.ui.my

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.limelight.R
import com.limelight.base.BaseAdapter
import com.limelight.base.BaseViewHolder
import com.limelight.bean.MyBean

class MyAdapter(var listener: (item: MyBean) -> Unit) : BaseAdapter<MyBean>() {
    override fun onBindItemHolder(holder: BaseViewHolder, position: Int) {
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        val ivImg = holder.getView<ImageView>(R.id.ivImg)
        val line = holder.getView<View>(R.id.line)
        val itemData = mDataList[position]
        tvTitle.text = itemData.name
        ivImg.setImageResource(itemData.imgSource)
        // The divider line is hidden on the last row only.
        line.visibility = if (position == mDataList.size - 1) View.GONE else View.VISIBLE
        holder.itemView.setOnClickListener {
            // listener is a var read at tap time, so reassigning it changes later clicks too.
            listener.invoke(itemData)
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_my
    }
}
