/*
 * Holds the string keys that name app events, such as payment success and game launch.
 */
package com.limelight.utils

object EventConstants {

    /**
     *  用户付费成功
     */
    const val WxPaySuccess = "wx_pay_success"

    /**
     * 启动游戏
     */
    const val GamePlayed = "event_game_played"

    const val GameKu="event_game_ku"
}
