/*
 * Mutable entry with text fields, an image number, a URL and a jump type.
 */
package com.limelight.bean

class MyBean {

    var name = ""
    var id = ""
    var imgSource = 0
    var content = ""
    var url = ""
    var jumpType =""

}
