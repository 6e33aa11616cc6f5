/*
 * Returns the sunrise texts only for the exact StatsTrack.SUNRISE string; sunset, all, empty or
 * any other mode gets the sunset texts, both built once.
 */
@file:JvmName("UploadPhotoTextKt")

package com.jaltara.snapwhen.ui.theme

private val UPLOAD_TEXT_SUNSET = UploadPhotoText(
    placeholderHint = "请上传你亲自拍摄的日落照片",
    validateSubText = "截图/网图/非日落主题将被拒绝",
    windowHint = "当前时间已进入日落场景窗口，可以上传",
)

private val UPLOAD_TEXT_SUNRISE = UploadPhotoText(
    placeholderHint = "请上传你亲自拍摄的日出照片",
    validateSubText = "截图/网图/非日出主题将被拒绝",
    windowHint = "当前时间已进入日出场景窗口，可以上传",
)

/** sunrise → 日出文案，其余 → 日落文案。 */
fun uploadPhotoText(mode: String): UploadPhotoText =
    if (mode == StatsTrack.SUNRISE) UPLOAD_TEXT_SUNRISE else UPLOAD_TEXT_SUNSET
