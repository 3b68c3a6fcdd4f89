/*
 * Mutable record holding only a string id, empty by default.
 */
package com.limelight.bean

class MsgBean {

    var id: String = ""
}
