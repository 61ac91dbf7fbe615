package com.tallera.common.utils

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A larger value means a higher priority.
 */
const val LOW_PRIORITY = 0
const val NORMAL_PRIORITY = 1
const val HIGH_PRIORITY = 2

/**
 * The legacy MSM database name.
 */
const val LEGACY_SQL_DB_NAME = "msm1.db"

/** Padding between cards. */
val cardSpacing: Dp = 4.dp

/** Supported file mimetypes. */
const val VIDEO_MIME = "video/*"
const val AUDIO_MIME = "audio/*"
const val IMAGE_MIME = "image/*"
const val PDF_MIME = "application/pdf"
