/*
 * Mutable record of one host: its name, address, tags, port text, two status flags, certificate
 * strings and integer port fields.
 */
package com.limelight.bean

class GameComputerInfo {

    var name: String = ""
    var ip: String = ""
    var tags: String = ""
    var ports: String = ""
    var root: Boolean = false
    var ready: Boolean = false
    /**
     * Integer fields named after port numbers; each defaults to zero.
     */
    var port8000: Int = 0
    var port47984: Int = 0
    var port47989: Int = 0
    var port47990: Int = 0
    var port47991: Int = 0
    var port47998: Int = 0
    var port47999: Int = 0
    var port48000: Int = 0
    var port48010: Int = 0
    var cert: String = ""
    var certKey: String = ""
    var serverCert: String = ""
}
