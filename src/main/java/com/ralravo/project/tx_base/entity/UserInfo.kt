package com.ralravo.project.tx_base.entity

/**
 * 当前登录用户
 */
class UserInfo(val userName: String?, val phone: String?)
