/*
 * Mutable account holder: uid, coin count and two expiry strings, defaulting empty or zero.
 */
package com.limelight.bean

class UserInfo{
    var uid: String = ""
    var coins: Int = 0
    var expired_at_4090: String = ""
    var expired_at_5090: String = ""
}
