/*
 * Holds a coin total and a list of Gpu records, empty by default.
 */
package com.limelight.bean

class ComputerCardBean {

    var total_coins: Long = 0
    var gpu_list: List<Gpu> = ArrayList()
}
