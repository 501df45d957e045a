/*
 * Shows or hides one message on the ordinary-membership screen from the cached "payState" and
 * "payExpired" values in the "loginInfo" preferences. The message is hidden while a paid
 * membership or a trial has not yet expired, and shown in every other case. The preferences are
 * read only once, from onViewCreated, so later changes written there do not update this screen.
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
import droidninja.filepicker.fragments.BaseFragment
import java.text.SimpleDateFormat

@SuppressLint("UseRequireInsteadOfGet")
class MemberOrdinaryFragment : BaseFragment() {

    private lateinit var thisView: View

    /**
     * Lazy, so the activity is first used from onViewCreated while the fragment is attached.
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
        thisView = View.inflate(activity, R.layout.fragment_ordinary_member,null)
        return thisView

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    private fun initData() {
        val userToken = arguments!!.getString("userToken")
        val payState = loginSp.getInt("payState", 0)
        val payExpired = loginSp.getLong("payExpired", 0L)
        // The values are re-read from the preferences inside updatePayStateInfo rather than passed
        // in.
        updatePayStateInfo()
    }



    private fun updatePayStateInfo() {
        val payState = loginSp.getInt("payState", 0)
        val payExpired = loginSp.getLong("payExpired", 0L)
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val expiredDate = sdf.format(payExpired)
        // With state 1, an expiry equal to the current time still hides the message; with state 0
        // the expiry must be strictly later. The defaults (0, 0) show it.
        if (payState == 1 && payExpired >= System.currentTimeMillis()) {
            view?.findViewById<TextView>(R.id.ordinary_member_message)?.visibility = View.GONE
        } else if (payState == 1 && payExpired < System.currentTimeMillis()) {
            view?.findViewById<TextView>(R.id.ordinary_member_message)?.visibility = View.VISIBLE
        } else if (payState == 0 && payExpired > System.currentTimeMillis()) {
            view?.findViewById<TextView>(R.id.ordinary_member_message)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.ordinary_member_message)?.visibility = View.VISIBLE
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
