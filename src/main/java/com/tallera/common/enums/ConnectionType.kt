/*
 * Gives each connection kind an integer code in value: Invalid is -1, and the rest run from 0 to
 * 12 without gaps.
 */
package com.tallera.common.enums

enum class ConnectionType(val value: Int) {
    Invalid(-1),
    Infinity(0),
    IntelligentSeries(1),
    BlackberryBes(2),
    Apple(3),
    Android(4),
    BlackberryBis(5),
    WindowsPhone(6),
    Spectrum(7),
    WindowsRT(8),
    WindowsApp(9),
    WebApp(10),
    RedAlert(11),
    Wctp(12);
}
