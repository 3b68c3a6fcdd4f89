/*
 * Binds coin packages into list rows that show the coin count, a price string and an optional
 * bonus label. Each bean's selected flag sets the selected state of the row and its coin and tag
 * views. A tap on a row passes that row's bean to the callback supplied by the owner.
 */
package com.limelight.ui.pay

import android.view.View
import android.widget.TextView
import com.limelight.R
import com.limelight.base.BaseAdapter
import com.limelight.base.BaseViewHolder
import com.limelight.bean.CoinPackageBean
import java.util.Locale

class CoinPackageAdapter(private val onPackageClicked: (CoinPackageBean) -> Unit) :
    BaseAdapter<CoinPackageBean>() {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.layout_item_pay_amount
    }

    override fun onBindItemHolder(holder: BaseViewHolder, position: Int) {
        val data = mDataList[position]
        val tvGift = holder.getView(R.id.tvGift) as TextView
        val tvCoins = holder.getView(R.id.tvCoins) as TextView
        val tvTag = holder.getView(R.id.tvTag) as TextView
        val tvAmount = holder.getView(R.id.tvAmount) as TextView

        holder.itemView.isSelected = data.selected
        tvCoins.isSelected = data.selected
        tvTag.isSelected = data.selected

        tvCoins.text = "${data.coins}"

        // The amount is stored in hundredths, so 1250 becomes "¥12.50"; Locale.CHINA keeps the
        // decimal separator a dot.
        val amount = String.format(Locale.CHINA, "¥%.2f", data.amount / 100.0)
        tvAmount.text = amount

        tvGift.visibility = if (data.bonus_coins <= 0) View.GONE else View.VISIBLE
        tvGift.text = if (data.bonus_coins > 0) "送${data.bonus_coins}金币" else ""

        holder.itemView.setOnClickListener { onPackageClicked(data) }

    }

}
