/*
 * Renders each coin purchase as one row showing the package's coin count, its payment time and its
 * price, all read from the bean at the bound position.
 */
package com.limelight.ui.pay

import android.widget.TextView
import com.limelight.R
import com.limelight.base.BaseAdapter
import com.limelight.base.BaseViewHolder
import com.limelight.bean.CoinPackageBean
import java.util.Locale

class CoinPayRecordAdapter : BaseAdapter<CoinPackageBean>() {
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_coin_pay_record
    }

    override fun onBindItemHolder(holder: BaseViewHolder, position: Int) {
        val data = mDataList[position]
        holder.getView<TextView>(R.id.tvPackage).let {
            it.text = "金币套餐：${data.coins}金币"
        }
        holder.getView<TextView>(R.id.tvTime).let {
            // A null payed_at prints an empty time after the label.
            it.text = "支付时间：${data.payed_at ?: ""}"
        }
        holder.getView<TextView>(R.id.tvAmount).let {
            // Same hundredths-to-yuan conversion as the package list: 600 shows as "¥6.00".
            it.text = String.format(Locale.CHINA, "¥%.2f", data.amount / 100.0)
        }
    }

}
