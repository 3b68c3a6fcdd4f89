/*
 * Mutable record holding a status, a label, an integer code and a long value.
 */
package com.limelight.bean

class Gpu {

    var status: Int = 0
    var dict_label: String = ""
    var dict_code: Int = 0
    var dict_value: Long = 0
}
