/*
 * Gathers the status values a prediction can carry as compile-time string constants, so every
 * caller compares and stores one shared spelling.
 */
package com.jaltara.snapwhen.data.model

object PredictionStatus {
    const val CREATED = "created"
    const val PHOTO_UPLOADED = "photo_uploaded"
    const val REVIEWED = "reviewed"
    const val AI_ADVISED = "ai_advised"
    const val ALGORITHM_FAILED = "algorithm_failed"
    const val ALGORITHM_TIMEOUT = "algorithm_timeout"
    const val VERIFIED = "verified"
    const val ARCHIVED = "archived"
}
