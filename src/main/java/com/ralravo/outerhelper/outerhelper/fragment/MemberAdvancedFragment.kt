/*
 * Shows the user's advanced-membership status and keeps it in step with the pay service. The
 * cached state lives under the "payState" and "payExpired" keys of the "loginInfo" preferences.
 * When the view is created, initData reads them, registers pay callbacks, starts a background
 * check through TxPayManager and renders the cached values at once. The check result and the
 * callbacks write back to the same keys and then call updatePayStateInfo, which re-reads them.
 * MemberObserver is told the non-member flag when a check returns state 0 or 1 and when a payment
 * succeeds.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.project.tx_base.observer.member.MemberObserver
import com.ralravo.project.tx_pay_tools.PayCallback
import com.ralravo.project.tx_pay_tools.TxPayManager
import droidninja.filepicker.fragments.BaseFragment
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("UseRequireInsteadOfGet")
class MemberAdvancedFragment : BaseFragment() {

    private lateinit var thisView: View

    /**
     * Lazy, so the activity is first touched from initData, which runs in onViewCreated while the
     * fragment is attached.
     */
    private val loginSp: SharedPreferences by lazy {
        activity!!.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        thisView = View.inflate(activity, R.layout.fragment_advanced_member,null)
        return thisView

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    private fun initData() {
        // The fragment must be created with a non-null "userToken" argument; otherwise this line
        // throws.
        val userToken: String = arguments!!.getString("userToken")!!
        val payState = loginSp.getInt("payState", 0)
        val payExpired = loginSp.getLong("payExpired", 0L)
        checkVipService(userToken, payState, payExpired)
        updatePayStateInfo()
    }



    private fun checkVipService(userToken: String, payState: Int, payExpired: Long) {
        // The callback is registered before the check is launched, so a payment that starts
        // afterwards reports back here.
        TxPayManager.initPay(activity!!).initPayCallback(object : PayCallback {
            override fun onServiceExpire(token: String) {
                // The state stays 1 but the expiry becomes 0, so updatePayStateInfo takes its
                // "paid but expired" branch.
                loginSp.edit().putInt("payState", 1).putLong("payExpired", 0).apply()
                updatePayStateInfo()
            }

            override fun onPaySuccess(expireTime: Long, orderId: String) {
                loginSp.edit()
                        .putInt("payState", 1)
                        .putLong("payExpired", expireTime)
                        .apply()
                updatePayStateInfo()
                MemberObserver.setNonMember(false)
            }

            override fun onCancel() {

            }

            override fun error() {}
        })
        // The coroutine is not tied to the fragment's lifecycle; the view?. lookups in
        // updatePayStateInfo do nothing if the view is already gone.
        GlobalScope.launch {
            val checkResult =
                    TxPayManager.checkUserService(userToken, payState, payExpired)
            val state = checkResult.state
            // Store the checked state and refresh the UI only for states 0 and 1
            if (state == 0 || state == 1) {
                // State 1 is the paid state, so state 1 sets non-member to false and state 0 sets
                // it to true.
                MemberObserver.setNonMember(state != 1)
                loginSp.edit().putLong("payExpired", checkResult.expiredTime).putInt("payState", state).apply()
                withContext(Dispatchers.Main) {
                    updatePayStateInfo()
                }
            }
        }
    }

    private fun updatePayStateInfo() {
        val payState = loginSp.getInt("payState", 0)
        val payExpired = loginSp.getLong("payExpired", 0L)
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        // A Long passed to format is read as epoch milliseconds, and the date is built even for
        // branches that do not show it.
        val expiredDate = sdf.format(payExpired)
        // Example with now at T: state 1 and expiry T+1 shows the date; state 1 and expiry 0 shows
        // pay_expired; state 0 and expiry T+1 shows the trial date; the defaults (0, 0) fall to
        // trial-expired. An expiry equal to now counts as active for state 1 but not for state 0.
        if (payState == 1 && payExpired >= System.currentTimeMillis()) {
            view?.findViewById<TextView>(R.id.advanced_member_message)?.text = "当前等级"
            view?.findViewById<TextView>(R.id.advanced_member_time)?.text = "到期时间：$expiredDate"
        } else if (payState == 1 && payExpired < System.currentTimeMillis()) {
            view?.findViewById<TextView>(R.id.advanced_member_message)?.text = "下一等级"
            view?.findViewById<TextView>(R.id.advanced_member_time)?.text = resources.getString(R.string.pay_expired)
        } else if (payState == 0 && payExpired > System.currentTimeMillis()) {
            view?.findViewById<TextView>(R.id.advanced_member_message)?.text = "当前等级"
            view?.findViewById<TextView>(R.id.advanced_member_time)?.text = resources.getString(R.string.pay_try,expiredDate)
        } else {
            view?.findViewById<TextView>(R.id.advanced_member_message)?.text = "下一等级"
            view?.findViewById<TextView>(R.id.advanced_member_time)?.text = resources.getString(R.string.pay_try_expired)
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
