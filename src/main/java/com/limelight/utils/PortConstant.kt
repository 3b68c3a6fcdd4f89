/*
 * Holds process-wide mutable flags, port numbers starting at -1, identifiers and hosts; ip and
 * testIp prefer the platform.host system property.
 */
package com.limelight.utils

object PortConstant {

    var isBlack=false

    var isTest=false

    var rtsp_port=-1

    var control_port=-1

    var audio_port=-1

    var video_port=-1

    var blackId="48864710"

    var testBlackId="488647107"

    var sz_ip="192.168.7.225"

    var ip=System.getProperty("platform.host") ?: "203.0.113.10"

    var testIp=System.getProperty("platform.host") ?: "203.0.113.10"
}
