/*
 * Holds two fixed loading sequences, sunset and sunrise, each with four stage messages whose at
 * values rise from 0L, plus an ambience; getLoadSequence picks one by mode.
 */
package com.jaltara.snapwhen.data.model

val SUNSET_LOAD_SEQUENCE = LoadSequence(
    listOf(
        LoadingStage("正在定位拍摄地点…", at = 0L),
        LoadingStage("正在获取气象数据…", at = 700L),
        LoadingStage("正在计算太阳方位与地形遮挡…", at = 2200L),
        LoadingStage("正在生成拍摄建议…", at = 4200L),
    ),
    LoadingAmbience(
        0.18,
        0.86,
        -34.0,
        26.0,
        2600L,
    ),
)

val SUNRISE_LOAD_SEQUENCE = LoadSequence(
    listOf(
        LoadingStage("正在定位拍摄地点…", at = 0L),
        LoadingStage("正在获取晨间气象…", at = 600L),
        LoadingStage("正在计算日出方位与地形遮挡…", at = 1700L),
        LoadingStage("正在生成晨拍建议…", at = 2800L),
    ),
    LoadingAmbience(
        0.92,
        0.16,
        30.0,
        -36.0,
        2600L,
    ),
)

/**
 * Only exactly "sunrise" picks sunrise; any other mode falls back to sunset.
 */
fun getLoadSequence(mode: String): LoadSequence =
    if (mode == "sunrise") SUNRISE_LOAD_SEQUENCE else SUNSET_LOAD_SEQUENCE
