/*
 * Carries a page name, an event name and a data string, all three required by the constructor.
 */
package com.limelight.bean

class EventBusBean(var pageName: String, var event: String, var data: String)
