/*
 * Mutable card record holding text fields, an image number and a selection flag.
 */
package com.limelight.bean

class CardBean {

    var id: String = ""
    var name: String = ""
    var state: String = ""
    var lastTime: String = ""
    var imgSource: Int = 0
    var select: Boolean = false
}
