package com.tallera.common.theme

import androidx.compose.ui.graphics.Color

/**
 * Colour packs the user picks from. They are stored by ordinal, so new entries go at the end.
 */
enum class Themes(
    val primary: Color,
    val primaryVariant: Color,
    val secondary: Color,
    val secondaryVariant: Color,
    val onPrimary: Color,
    val onSecondary: Color,
) {
    DEFAULT(Color(0xFF2E7D32), Color(0xFF1B5E20), Color(0xFF00897B), Color(0xFF4DB6AC), Color.White, Color.White),
    BLUE(Color(0xFF1565C0), Color(0xFF0D47A1), Color(0xFFFF8F00), Color(0xFFFFB74D), Color.White, Color.Black),
    PURPLE(Color(0xFF6A1B9A), Color(0xFF4A148C), Color(0xFF26A69A), Color(0xFF80CBC4), Color.White, Color.Black),
    RED(Color(0xFFC62828), Color(0xFFB71C1C), Color(0xFF37474F), Color(0xFF90A4AE), Color.White, Color.White),
    ORANGE(Color(0xFFEF6C00), Color(0xFFE65100), Color(0xFF5D4037), Color(0xFFBCAAA4), Color.Black, Color.White),
    GRAY(Color(0xFF455A64), Color(0xFF263238), Color(0xFF7CB342), Color(0xFFAED581), Color.White, Color.Black);

    companion object {
        /** The pack stored under [ordinal]; an unknown value falls back to DEFAULT. */
        fun getTheme(ordinal: Int): Themes = values().getOrElse(ordinal) { DEFAULT }
    }
}
