/*
 * Fills one game list row from an NvApp: the title, the image, the joined type names, and a bottom
 * view that is shown only for the last row.
 */
package com.limelight.utils

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.limelight.R
import com.limelight.base.BaseViewHolder
import com.limelight.nvstream.http.NvApp
import com.limelight.view.RoundedImageView

object GameUtils{
    fun setGameInfo(holder: BaseViewHolder,item: NvApp,isLast: Boolean,isLogo: Boolean = true){
        val title= holder.getView<TextView>(R.id.tvTitle)
        val tvType = holder.getView<TextView>(R.id.tvType)
        val img = holder.getView<RoundedImageView>(R.id.ivImg)
        val bottom: View =holder.getView(R.id.bottom)
        title.text = item.appName+""
        // isLogo is true by default and picks logo; passing false picks img_url.
        img.loadImage(if(isLogo)item.logo else item.img_url)
        val typeText = StringBuilder()
        if(!item.game_types.isEmpty())
            for(type in item.game_types){
                // The separator goes before every name except the first, so Action and RPG give
                // "Action  |  RPG".
                if(TextUtils.isEmpty(typeText)) typeText.append(type.name)
                else typeText.append("  |  ").append(type.name)
            }
        tvType.text = typeText
        bottom.visibility = if (isLast)View.VISIBLE else View.GONE
    }
}
