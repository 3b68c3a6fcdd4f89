/*
 * Mutable values shared by every caller through one singleton object.
 */
package com.limelight.bean

object Contants {

    var isStopGame = false
    var appid = "YOUR_WECHAT_APP_ID"
    var canPlayTime : Long = 0

}
