/*
 * Binds VipCardBean items into selectable card rows and reports taps through the constructor's
 * listener. Each bean's select flag drives the row background's selected state and the visibility
 * of the VIP icon. The original amount is drawn struck through next to the discount amount. This
 * adapter does not change select itself, so any change in highlighting depends on code that
 * updates the beans and rebinds the rows.
 */
package com.limelight.ui.pay

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.limelight.R
import com.limelight.base.BaseAdapter
import com.limelight.base.BaseViewHolder
import com.limelight.bean.VipCardBean
import com.limelight.view.GradientColorTextView

class VipCardAdapter(var listener: (position: Int) -> Unit) : BaseAdapter<VipCardBean>() {
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_vip_card
    }

    override fun onBindItemHolder(holder: BaseViewHolder, position: Int) {
        val tvCardType = holder.getView(R.id.tvCardType) as TextView
        val tvOriginalAmount = holder.getView(R.id.tv_original_amount) as TextView
        val tvDiscountAmount =
            holder.getView(R.id.tv_discount_amount) as GradientColorTextView
        val tvDesc = holder.getView(R.id.tvDesc) as TextView
        val ivVip = holder.getView(R.id.ivVip) as ImageView

        val llBg = holder.getView(R.id.llBg) as LinearLayout
        val bean = mDataList[position]
        // The same flag sets both the background state and the icon, so the two always match for a
        // bound row.
        llBg.isSelected = bean.select
        ivVip.visibility = if (bean.select) View.VISIBLE else View.GONE
        tvCardType.text = "" + bean.name
        tvOriginalAmount.text = "" + bean.original_amount
        tvDiscountAmount.text = "" + bean.discount_amount
        // OR-ing keeps the existing paint flags; on a recycled view the strike-through flag is
        // already set, and setting it again has no effect.
        tvOriginalAmount.paint.flags =
            tvOriginalAmount.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG //删除线
        tvOriginalAmount.paint.isAntiAlias = true

        tvDesc.text = "" + bean.desc

        // The listener receives the position captured when the row was bound.
        holder.itemView.setOnClickListener {
            listener(position)
        }
    }
}
