/*
 * Mutable type record whose id defaults to -1 and whose strings default to empty.
 */
package com.limelight.bean

class GameTypeBean {

    var id = -1
    var name = ""
    var dict_value = ""
}
