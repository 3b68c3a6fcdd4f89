/*
 * Mutable card record holding its amounts as strings, not numbers; every field starts empty or
 * false.
 */
package com.limelight.bean

class VipCardBean{
    var select: Boolean = false

    var id: String = ""

    var name: String = ""

    var original_amount: String = ""

    var discount_amount: String = ""

    var amount: String = ""

    var desc: String = ""
}
