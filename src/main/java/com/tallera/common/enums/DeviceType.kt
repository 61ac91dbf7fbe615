/*
 * Gives each device kind an integer code, -1 for Undefined; the codes differ from ConnectionType,
 * so Android is 6 here but 4 there.
 */
package com.tallera.common.enums

enum class DeviceType(val value: Int, ) {
    Undefined(-1),
    Blackberry(0),
    iPad(1),
    iPhone(2),
    iPod(3),
    Infintiy(4),
    IS(5),
    Android(6),
    WindowsPhone(7),
    Spectrum(8),
    WindowsRT(9),
    WindowsApp(10),
    WebApp(11),
    RedAlert(12)
}
