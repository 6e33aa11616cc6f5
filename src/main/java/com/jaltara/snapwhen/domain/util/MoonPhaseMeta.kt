package com.jaltara.snapwhen.domain.util

/** 月相信息元数据（名称、emoji、英文名） */
data class MoonPhaseMeta(val name: String, val emoji: String, val en: String)
