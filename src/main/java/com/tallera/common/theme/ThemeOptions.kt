/*
 * Light and dark mode choices; System follows the device's dark-theme setting.
 */
package com.tallera.common.theme

enum class ThemeOptions{
    Light,
    Dark,
    System
}
