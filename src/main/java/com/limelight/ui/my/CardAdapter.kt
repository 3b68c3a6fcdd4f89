/*
 * Binds each CardBean in the list to one item_my_card row. The bean's name picks one of two image
 * and label sets, the formatted lastTime picks between the open and renew states, and a tap passes
 * the row's position to the constructor's listener.
 */
package com.limelight.ui.my

import android.annotation.SuppressLint
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.limelight.R
import com.limelight.base.BaseAdapter
import com.limelight.base.BaseViewHolder
import com.limelight.bean.CardBean
import com.limelight.utils.AppUtils

/**
 * listener receives the position of the tapped row. It is a var, so it can be replaced after the
 * adapter is built.
 */
class CardAdapter(var listener: (Int) -> Unit) : BaseAdapter<CardBean>() {

    override fun getLayoutId(viewType: Int): Int = R.layout.item_my_card

    @SuppressLint("SetTextI18n")
    override fun onBindItemHolder(holder: BaseViewHolder, position: Int) {
        val tvState: TextView = holder.getView(R.id.tvState)
        val tvTimeText: TextView = holder.getView(R.id.tvTimeText)
        val tvTime: TextView = holder.getView(R.id.tvTime)
        val ivLogo: ImageView = holder.getView(R.id.ivLogo)
        val ivText: ImageView = holder.getView(R.id.ivText)
        val llBg: LinearLayout = holder.getView(R.id.llBg)
        val bean = mDataList[position]
        // Only names containing 4090 get the 4090 set. Every other name, including an empty one,
        // gets the 5090 set.
        if (bean.name.contains("4090")) {
            llBg.setBackgroundResource(R.mipmap.ic_card_4090)
            ivLogo.setImageResource(R.mipmap.ic_logo_4090)
            ivText.setImageResource(R.mipmap.ic_text_4090)
            tvTimeText.text = "4090显卡到期时间："
        } else {
            llBg.setBackgroundResource(R.mipmap.ic_card_5090)
            ivLogo.setImageResource(R.mipmap.ic_logo_5090)
            ivText.setImageResource(R.mipmap.ic_text_5090)
            tvTimeText.text = "5090显卡到期时间："
        }
        val date = AppUtils.getDate(bean.lastTime)
        // An empty formatted date shows the open label and the not-opened text. Any non-empty date
        // shows the renew label and the date.
        if(TextUtils.isEmpty(date)){
            tvState.text="开通"
            tvTime.text="未开通"
        }else{
            tvState.text="续费"
            tvTime.text=date
        }
        // Each bind replaces the click listener of a recycled view, so a tap reports the position
        // the view was last bound to.
        holder.itemView.setOnClickListener {
            listener.invoke(position)
        }
    }
}
