/*
 * Message record that Gson fills from snake_case JSON keys; every field has a default, so an empty
 * instance has user_type "bot" and desc_type 2.
 */
package com.limelight.bean

import com.google.gson.annotations.SerializedName

data class QuestionMessageBean(
    val id: Int = 0,
    @SerializedName("user_type")
    var user_type: String = "bot",
    @SerializedName("desc_type")
    var desc_type:Int = 2,
    var desc: String = "",
    var content: String = "",
    @SerializedName("created_at")
    var created_at:String = "",
    @SerializedName("guess_list")
    var guess_list:List<QuestionGuessItem>? = null,
    var user:Boolean = false,
    var isExpanded: Boolean = false // 是否展开内容
)
