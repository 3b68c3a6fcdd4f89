/*
 * Binds each PayRecordBean to an item_pay_record row showing the card name, price and payment
 * time. The row content depends on whether recharge_items is present.
 */
package com.limelight.ui.pay

import android.widget.TextView
import com.limelight.R
import com.limelight.base.BaseAdapter
import com.limelight.base.BaseViewHolder
import com.limelight.bean.PayRecordBean

class PayRecordAdapter : BaseAdapter<PayRecordBean>() {
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_pay_record
    }

    override fun onBindItemHolder(holder: BaseViewHolder, position: Int) {
        val tvType = holder.getView(R.id.tvType) as TextView
        val tvTime = holder.getView(R.id.tvTime) as TextView
        val tvPrice = holder.getView(R.id.tvPrice) as TextView
        val recordBean = mDataList[position]
        // Without recharge_items, the name is left blank and the price shows a fixed "¥0.0".
        // Otherwise the price is discount_amount with no currency sign.
        if (recordBean.recharge_items == null) {
            tvType.text = "会员卡："
            tvPrice.text = "¥" + 0.0
        } else {
            tvType.text =
                "会员卡：" + recordBean.recharge_items.name
            tvPrice.text = "" + recordBean.recharge_items.discount_amount
        }
        tvTime.text = "支付时间：" + recordBean.payed_at
    }
}
