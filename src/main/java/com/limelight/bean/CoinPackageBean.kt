/*
 * Mutable coin package record whose unset fields default to zero, null or false.
 */
package com.limelight.bean

class CoinPackageBean {

    var id: Int = 0
    var coins: Int = 0
    var amount: Int = 0
    var bonus_coins: Int = 0
    var game_times: List<Int>? = null
    var pay_type: Int? = null
    var order_no: String? = null
    var payed_at: String? = null
    var selected = false
}
