/*
 * Mutable payment record with string fields and a nested VipCardBean created fresh for each
 * instance.
 */
package com.limelight.bean

class PayRecordBean {

    var id: String = ""
    var order_no: String = ""
    var discount_amount: String = ""
    var payed_at: String = ""
    var transaction_id: String = ""
    var recharge_items = VipCardBean()

    var pay_type :String =""
}
