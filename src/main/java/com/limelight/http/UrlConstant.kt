/*
 * Holds the server addresses and the endpoint paths that Api appends to BASE_URL. BASE_URL and
 * BASE_IMG are built from PortConstant.ip on two different ports.
 */
package com.limelight.http

import com.limelight.utils.PortConstant

/**
 * 接口地址
 */
object UrlConstant {
    var POLICY_PRIVACY_URL = "http://www.game-portal.example/legal/privacy-policy.html"
    /**
     * Built when the object is first used; being a var, it keeps its old value unless reassigned
     * after PortConstant.ip changes.
     */
    var BASE_URL = "http://" + PortConstant.ip + ":32108"//基础
    var BASE_IMG = "http://" + PortConstant.ip + ":32109/api"//基础

    const val UPDATE = "/latest/version"//app更新

    const val SMS_CODE = "/sms"//短信验证码
    const val HOME_BANNER = "/banner"//Banner
    const val GAME_LIST = "/game"//获取游戏列表
    /**
     * Carries its own query string, which getAuthorization drops when signing.
     */
    const val GAME_TYPES = "/dict/data?dict_type=game_type"//游戏分类
    const val GAME_CATEGORIES = "/game-categories"//游戏分类
    const val VIP_CARD = "/recharge/items"//充值列表
    /**
     * Ends in "device_id=", so callers append the id value.
     */
    const val USERINFO = "/member/tk?device_id="//用户信息
    const val PAY = "/recharge"//支付
    /**
     * Same path as PAY, so only the request a caller makes tells them apart.
     */
    const val PAY_RECORD = "/recharge"//充值记录
    /**
     * The trailing slash lets a value be appended as the next path segment.
     */
    const val PAY_RESULT = "/recharge/"//充值状态

    const val LOGIN = "/member/login"//登录
    const val PAY2 = "/coin/recharge"
    const val SCAN_RESULT = "/recharge/qrcode"
    //msg
    const val MSG_KG_STATUS = "/message-type-to-user"
    const val MSG_CLOSE = "/message-type-to-user/close"
    const val MSG_RECORD= "/message"
    const val MSG_READ= "/message/read"
    //record
    const val GAME_RECORD= "/game_record"
    const val CANCEL_QUEUE= "/game_record/cancel_queue"
    const val COIN_PACKAGES= "/coin/packages"
    const val COIN_INFO= "/member/coin_info"
    const val MY_INFO= "/member"
    const val QUESTION_ASK= "/question/ask"
    const val QUESTION_LOGS= "/question/logs"
    const val WEB_INFO= "/category"
}
