package com.limelight.bean

class GameComputerInfo {

    /**
     * Property names start with a capital letter, unlike the other beans, so keep their exact
     * spelling.
     */
    var Name: String = ""
    var Ip: String = ""
    var Tags: String = ""
    var Ports: String = ""
    var Root: Boolean = false
    var Ready: Boolean = false
    /**
     * Each port is its own Int defaulting to 0, separate from the Ports string.
     */
    var Port8000: Int = 0
    var Port47984: Int = 0
    var Port47989: Int = 0
    var Port47990: Int = 0
    var Port47991: Int = 0
    var Port47998: Int = 0
    var Port47999: Int = 0
    var Port48000: Int = 0
    var Port48010: Int = 0
    var Cert: String = ""
    var CertKey: String = ""
    var ServerCert: String = ""
}
