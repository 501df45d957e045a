/*
 * Holds one volatile flag, initially true and written only through setNonMember.
 */
package com.ralravo.project.tx_base.observer.member

/**
 * 会员状态：登录、支付后更新
 */
object MemberObserver {
    @Volatile
    var nonMemberState = true
        private set

    @JvmStatic
    fun setNonMember(nonMember: Boolean) {
        nonMemberState = nonMember
    }
}
