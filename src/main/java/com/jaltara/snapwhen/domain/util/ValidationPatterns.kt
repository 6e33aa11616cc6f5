package com.jaltara.snapwhen.domain.util

/** 表单校验正则（登录、注册、找回密码、修改密码、更换手机号共用）。 */
object ValidationPatterns {
    /** 大陆手机号：1 开头的 11 位数字 */
    val phone = Regex("^1[3-9]\\d{9}$")

    /** 短信验证码：4-6 位数字 */
    val smsCode = Regex("^\\d{4,6}$")

    /** 密码：8 位以上，包含大小写字母、数字和特殊字符 */
    val password = Regex("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[^A-Za-z0-9]).{8,}$")

    val email = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
}
