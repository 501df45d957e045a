/*
 * Shows a membership purchase screen: feature lists and a comparison table for the membership
 * tiers, the purchasable plans loaded in the background, and a choice of a one, two or three year
 * plan before paying. onCreate reads the saved user's token first. It then builds the views, fills
 * the comparison rows, starts the plan load and finally resolves the login service. The token and
 * the row list must be ready before the steps that read them. The chosen plan is not stored in
 * this class: picking a period writes that plan's price and product ids into TxPayManager, and the
 * buy button hands off to the login service's startPay.
 */
package com.ralravo.outerhelper.outerhelper.setting

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.adapter.MemberAdapter
import com.ralravo.outerhelper.outerhelper.adapter.TabFragmentAdapter
import com.ralravo.outerhelper.outerhelper.beans.AdvMemberInfo
import com.ralravo.outerhelper.outerhelper.beans.MineMoreBean
import com.ralravo.outerhelper.outerhelper.databases.UmengAnalyticsHelper
import com.ralravo.outerhelper.outerhelper.enums.UmengAnalytics
import com.ralravo.outerhelper.outerhelper.fragment.MemberAdvancedFragment
import com.ralravo.outerhelper.outerhelper.fragment.MemberOrdinaryFragment
import com.ralravo.outerhelper.outerhelper.utils.widget.ScalePageTransformer
import com.ralravo.project.tx_base.MyApplication
import com.ralravo.project.tx_base.service.LoginService
import com.ralravo.project.tx_common_util.device.iPhoneAndAndroidUtils
import com.ralravo.project.tx_common_util.density.DensityUtil
import com.ralravo.project.tx_common_util.preference.PreferenceUtils
import com.ralravo.project.tx_common_util.recycler.BaseRecyclerAdapter
import com.ralravo.project.tx_common_util.recycler.DividerDecoration
import com.ralravo.project.tx_common_util.recycler.RecyclerViewHolder
import com.ralravo.project.tx_common_util.system.BaseActivity
import com.ralravo.project.tx_login.beans.ZKTXHttpDataBean
import com.ralravo.project.tx_pay_tools.TxPayManager
import com.ralravo.project.tx_pay_tools.tx_pay_bean.OuterComboInfo
import com.ralravo.project.tx_teamlocation_provider.tl_config.TlProviderFactory
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/vip/welcome")
class VipPayActivity : BaseActivity() {

    /**
     * Both fragments are created in initFragmentList during initView; as lateinit fields, reading
     * either before initView has run throws UninitializedPropertyAccessException.
     */
    private lateinit var memberOrdinaryFragment: MemberOrdinaryFragment      // 普通会员布局
    private lateinit var memberAdvancedFragment: MemberAdvancedFragment      // 高级会员布局

    /**
     * Pixel width applied to the pager in initView, taken from DensityUtil.dp2px for 304 dp and
     * truncated to Int.
     */
    private var pagerWidth: Int = 0
    /**
     * Saved user object read from preferences in onCreate; when nothing was saved it stays null
     * and token keeps its empty default.
     */
    private var currentUserInfo: ZKTXHttpDataBean? = null
    /**
     * Assigned only in checkLoginState, which onCreate calls last; until then it is null, and the
     * buy button's safe call does nothing.
     */
    var loginService: LoginService? = null
    /**
     * Login state copied from the service in checkLoginState; it is 2 before that call and also
     * whenever the service is null.
     */
    var loginState = 2
    /**
     * Written by the IO coroutine in initData and read on the main thread by the period click
     * handlers. Until the load finishes it is null, so an early click changes only the visuals and
     * leaves TxPayManager's ids as they were.
     */
    private var comboNewsInfo: List<OuterComboInfo>? = null      // 当前所有的会员
    /**
     * Copied from currentUserInfo in onCreate before initView and initData run, because both pass
     * it on: to the fragments' arguments and to the plan request.
     */
    private var token: String = ""      // 用户token

    /**
     * 普通会员图标资源
     */
    private val ordMemberImageArray = intArrayOf(
        R.drawable.ord_member_label, R.drawable.ord_member_drow, R.drawable.ord_member_dot, R.drawable.ord_member_gather,
        R.drawable.ord_member_gui, R.drawable.ord_member_vector, R.drawable.ord_member_data, R.drawable.ord_member_field,
        R.drawable.ord_member_orthograph, R.drawable.ord_member_map
    )
    /**
     * 普通会员内容
     */
    private val ordMemberTextArray = arrayOf(
        "标注", "绘制", "兴趣点", "附件采集", "轨迹记录", "矢量加载", "数据导出", "数据字段", "正射支持", "更多功能"
    )

    /**
     * Rebuilt in initData by pairing ordMemberTextArray and ordMemberImageArray by index. The loop
     * runs over the image indices, so the text array must be at least as long; both hold 10
     * entries.
     */
    private val ordMemberList = ArrayList<MineMoreBean>()

    /**
     * 高级会员图标资源
     */
    private val advMemberImageArray = intArrayOf(
        R.drawable.adv_member, R.drawable.adv_folder_copy, R.drawable.adv_projection_location, R.drawable.adv_stand_load,
        R.drawable.adv_template_label, R.drawable.adv_shp_data_compile, R.drawable.adv_shp_data_derive, R.drawable.adv_admimis_search
    )
    /**
     * 高级会员内容
     */
    private val advMemberTextArray =
        arrayOf("LSV移动端会员", "文件夹复制", "投影坐标修改", "台账导入", "模板化标注", "SHP数据编辑", "SHP数据导出", "行政区搜索")
    /**
     * Filled in initData the same way from the 8 advanced icons and labels, paired by index.
     */
    private val advMemberList = ArrayList<MineMoreBean>()
    /**
     * Rows of the comparison table. initVipInfo appends to this list, and the advanced
     * RecyclerView adapter built in initData is handed the same list. onCreate therefore calls
     * initVipInfo first so the rows exist when the adapter is created. Unlike the other two lists
     * it is never cleared, so a second initVipInfo call would add the six rows again.
     */
    private val advMemberNewList = ArrayList<AdvMemberInfo>()

    /**
     * 初始化状态栏
     */
    private fun initStatusBar() {
        // LAYOUT_FULLSCREEN lets the layout extend under the status bar, and LIGHT_STATUS_BAR
        // draws dark icons so they stay visible on the white bar.
        val window = window
        window.statusBarColor = Color.WHITE
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /**
     * Builds the two local feature lists, starts the asynchronous plan load, and connects the
     * ordinary grid and the comparison list to their adapters. The adapter setup below runs at
     * once, without waiting for the load.
     */
    private fun initData() {
        // Clearing first keeps a repeated call from doubling the feature rows.
        ordMemberList.clear()
        advMemberList.clear()
        for (i in ordMemberImageArray.indices) {
            ordMemberList.add(MineMoreBean(ordMemberTextArray[i], ordMemberImageArray[i]))
        }
        for (i in advMemberImageArray.indices) {
            advMemberList.add(MineMoreBean(advMemberTextArray[i], advMemberImageArray[i]))
        }

        // 获取可以购买的会员
        GlobalScope.launch(Dispatchers.IO) {

            // 从支付管理中取出所有当前的会员，这里只加载外业会员
            comboNewsInfo = TxPayManager.getComboNewsInfo(token)
            // Only plans whose productType is "outdoor" and whose period is "1Y", "2Y" or "3Y"
            // reach the views; any other combination is skipped. Each match writes its price and
            // originalPrice as strings into that period's two views.
            if (!comboNewsInfo.isNullOrEmpty()) {
                comboNewsInfo?.forEach { combo ->
                    if (combo.period == "1Y" && combo.productType == "outdoor") {

                        // 这里，如果是一年，直接设置一年的PriceId和ProductId
                        TxPayManager.setCurrentPriceId(combo.priceId)
                        TxPayManager.setCurrentProductId(combo.productId)

                        // This block runs on Dispatchers.IO, so view updates switch to the main
                        // thread. Android only allows views to be touched from the thread that
                        // created them.
                        withContext(Dispatchers.Main) {
                            // 这里，说明是1年
                            findViewById<TextView>(R.id.select_one_year_money).text = "${combo.price}"
                            findViewById<TextView>(R.id.one_year_old).text = "${combo.originalPrice}"
                        }
                    } else if (combo.period == "2Y" && combo.productType == "outdoor") {
                        withContext(Dispatchers.Main) {
                            // 这里，说明是2年
                            findViewById<TextView>(R.id.select_two_year_money).text = "${combo.price}"
                            findViewById<TextView>(R.id.two_year_old).text = "${combo.originalPrice}"
                        }
                    } else if (combo.period == "3Y" && combo.productType == "outdoor") {
                        withContext(Dispatchers.Main) {
                            // 这里，说明是3年
                            findViewById<TextView>(R.id.select_three_year_money).text = "${combo.price}"
                            findViewById<TextView>(R.id.three_year_old).text = "${combo.originalPrice}"
                        }
                    }
                }
            } else if (!comboNewsInfo.isNullOrEmpty()) {
                comboNewsInfo?.forEach { combo ->
                    if (combo.period == "1Y" && combo.productType == "outdoor") {
                        TxPayManager.setCurrentPriceId(combo.priceId)
                        TxPayManager.setCurrentProductId(combo.productId)

                        withContext(Dispatchers.Main) {
                            findViewById<TextView>(R.id.select_two_year_money).text = "${combo.price}"
                            findViewById<TextView>(R.id.one_year_old).text = "${combo.originalPrice}"
                        }
                    } else if (combo.period == "2Y" && combo.productType == "outdoor") {
                        withContext(Dispatchers.Main) {
                            findViewById<TextView>(R.id.select_two_year_money).text = "${combo.price}"
                            findViewById<TextView>(R.id.two_year_old).text = "${combo.originalPrice}"
                        }
                    } else if (combo.period == "3Y" && combo.productType == "outdoor") {
                        withContext(Dispatchers.Main) {
                            findViewById<TextView>(R.id.select_two_year_money).text = "${combo.price}"
                            findViewById<TextView>(R.id.three_year_old).text = "${combo.originalPrice}"
                        }
                    }
                }
            }
        }

        //普通会员
        val adapter = MemberAdapter(this, "ord_member")
        // Five columns, so the 10 ordinary features fill two full rows.
        findViewById<RecyclerView>(R.id.ordinary_member_recyclerview).adapter = adapter
        findViewById<RecyclerView>(R.id.ordinary_member_recyclerview).layoutManager = GridLayoutManager(
            this,
            5
        )
        // The list already holds all 10 items here; setItems hands it to the adapter and
        // notifyDataSetChanged redraws the grid.
        adapter.setItems(ordMemberList)
        adapter.notifyDataSetChanged()


        // Binds each AdvMemberInfo to one item_new_vipinfo row with three columns: the feature
        // title, the ordinary user value and the member value.
        val baseRecyclerAdapter = object : BaseRecyclerAdapter<AdvMemberInfo>(this, advMemberNewList) {

            override fun convert(holder: RecyclerViewHolder?, position: Int, mAdvMemberInfo: AdvMemberInfo?) {
                // A null holder or a null row ends binding early and leaves that view's previous
                // contents in place.
                if (null == holder) {
                    return
                }
                if (null == mAdvMemberInfo) {
                    return
                }

                // 显示权限的名称
                holder.setText(R.id.item_new_vipinfo_infotitle, mAdvMemberInfo.getVipInfoTitle())
                // Only the header row gets 15sp text in all three columns; initVipInfo adds it
                // first. Other rows keep the size set in the layout.
                if (mAdvMemberInfo.isTableTitle) {
                    // 表头信息使用较大字号
                    val txtName = holder.findView(R.id.item_new_vipinfo_infotitle) as TextView
                    val txtCount1 = holder.findView(R.id.item_new_vipinfo_custom) as TextView
                    val txtCount2 = holder.findView(R.id.item_new_vipinfo_vip) as TextView
                    txtName.textSize = 15f
                    txtCount1.textSize = 15f
                    txtCount2.textSize = 15f
                }
                // 普通用户信息
                holder.setText(R.id.item_new_vipinfo_custom, mAdvMemberInfo.getCustomMemberInfo())

                // VIP信息
                holder.setText(R.id.item_new_vipinfo_vip, mAdvMemberInfo.getVipMemberInfo())
            }

            // Every position, header included, uses the same row layout; the header differs only
            // in text size.
            override fun getLayoutId(position: Int): Int {
                return R.layout.item_new_vipinfo
            }
        }
        //高级会员
        findViewById<RecyclerView>(R.id.advanced_member_recyclerview).adapter = baseRecyclerAdapter
        // The list is vertical, with a divider drawn from divider_px between rows.
        findViewById<RecyclerView>(R.id.advanced_member_recyclerview).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.advanced_member_recyclerview).addItemDecoration(
            DividerDecoration(
                this,
                1, R.drawable.divider_px
            )
        )
    }

    /**
     * Creates both fragments so both lateinit fields are set, but returns only the advanced one,
     * so the pager holds a single page.
     */
    private fun initFragmentList(): List<Fragment> {
        memberOrdinaryFragment = MemberOrdinaryFragment()
        memberAdvancedFragment = MemberAdvancedFragment()

        // 只展示高级会员页面
        val fragmentList = listOf(
            memberAdvancedFragment
        )
        return fragmentList
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun initView() {

        // 初始化会员页面
        val fragmentList = initFragmentList()

        // One Bundle holding the user token serves as the arguments of both fragments. The token
        // must already be read, which is why onCreate sets it before calling initView.
        val bundle = Bundle()
        bundle.putString("userToken", token)
        memberOrdinaryFragment.arguments = bundle
        memberAdvancedFragment.arguments = bundle

        // ViewPager.pageMargin is measured in pixels, so the 12 below is not scaled by screen
        // density the way the 304 dp width is.
        pagerWidth = DensityUtil.dp2px(this, 304f).toInt()
        // 宽度：304dp
        val layoutParams = findViewById<ViewPager>(R.id.memberViewPager).layoutParams
        layoutParams.width = pagerWidth
        findViewById<ViewPager>(R.id.memberViewPager).layoutParams = layoutParams
        findViewById<ViewPager>(R.id.memberViewPager).pageMargin = 12
        // ScalePageTransformer is applied to each page while scrolling; false keeps the normal
        // drawing order of pages.
        findViewById<ViewPager>(R.id.memberViewPager).setPageTransformer(false, ScalePageTransformer())
        val adapter = TabFragmentAdapter(
            supportFragmentManager, fragmentList,
            arrayOf("外业精灵会员")
        )

        // The adapter gets one title to match its one fragment.
        findViewById<ViewPager>(R.id.memberViewPager).adapter = adapter
        findViewById<ViewPager>(R.id.memberViewPager).offscreenPageLimit = 1
        // ViewPager clamps a requested item to the last page. With a single page, index 1 resolves
        // to page 0.
        findViewById<ViewPager>(R.id.memberViewPager).currentItem = 1
        findViewById<ViewPager>(R.id.memberViewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Page 0 shows the ordinary scroll area and hides the advanced one; any other position
            // does the reverse. The listener is added after currentItem is set, so the starting
            // visibility comes from the layout XML, not from this method.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    findViewById<NestedScrollView>(R.id.is_ordinary_layout).visibility = View.VISIBLE
                    findViewById<NestedScrollView>(R.id.is_advanced_layout).visibility = View.GONE
                } else {
                    findViewById<NestedScrollView>(R.id.is_ordinary_layout).visibility = View.GONE
                    findViewById<NestedScrollView>(R.id.is_advanced_layout).visibility = View.VISIBLE
                }
            }
        })
        // Sends a VIEW intent with the membership description web address, leaving it to whichever
        // installed app handles such links.
        findViewById<TextView>(R.id.ordinary_member_detail).setOnClickListener {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.data = Uri.parse("http://www.mapvendor.example/outdoorvip.html")
            startActivity(intent)
        }

        // The three original-price views are drawn struck through; initData later fills them with
        // each plan's originalPrice.
        findViewById<TextView>(R.id.one_year_old).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView>(R.id.two_year_old).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView>(R.id.three_year_old).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

        //投诉与反馈
        findViewById<AppCompatTextView>(R.id.actionbar_other_button).setOnClickListener {
            // Logs the feedback analytics event before showing the customer service dialog.
            UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.PayVipFeedBock)
            showUserServiceDialog()
        }

        // 后退
        findViewById<AppCompatImageButton>(R.id.actionbar_back).setOnClickListener {
            this.finish()
        }

        // 选择一年会员按钮事件
        findViewById<RelativeLayout>(R.id.member_one_year_layout).setOnClickListener {
            // Each period box runs the same steps. It logs its own analytics event and shows only
            // its own check marker. It gives itself the selected background and the other two
            // boxes the unselected one. Finally it pushes the matching plan's ids into
            // TxPayManager.
            UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.PayVipOneYear)
            findViewById<RelativeLayout>(R.id.is_select_one).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.is_select_two).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.is_select_three).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.member_one_year_layout).setBackgroundDrawable(
                resources.getDrawable(
                    R.drawable.bg_member_select_year
                )
            )
            findViewById<RelativeLayout>(R.id.member_two_year_layout).setBackgroundDrawable(
                resources.getDrawable(
                    R.drawable.bg_member_no_select_year
                )
            )
            findViewById<RelativeLayout>(R.id.member_three_year_layout).setBackgroundDrawable(
                resources.getDrawable(
                    R.drawable.bg_member_no_select_year
                )
            )

            // If comboNewsInfo is null or has no outdoor one-year plan, TxPayManager's ids stay
            // untouched. If several plans match, the last one in the list wins.
            comboNewsInfo?.forEach { combo ->
                if (combo.period == "1Y" && combo.productType == "outdoor") {

                    // 这里，如果是一年，直接设置一年的PriceId和ProductId
                    TxPayManager.setCurrentPriceId(combo.priceId)
                    TxPayManager.setCurrentProductId(combo.productId)
                }
            }
        }

        // 用户选择两年会员的按钮事件
        findViewById<RelativeLayout>(R.id.member_two_year_layout).setOnClickListener {
            UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.PayVipTwoYear)
            findViewById<RelativeLayout>(R.id.is_select_one).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.is_select_two).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.is_select_three).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.member_one_year_layout).setBackgroundDrawable(
                resources.getDrawable(
                    R.drawable.bg_member_no_select_year
                )
            )
            findViewById<RelativeLayout>(R.id.member_two_year_layout).setBackgroundDrawable(
                resources.getDrawable(
                    R.drawable.bg_member_select_year
                )
            )
            findViewById<RelativeLayout>(R.id.member_three_year_layout).setBackgroundDrawable(
                resources.getDrawable(
                    R.drawable.bg_member_no_select_year
                )
            )

            // Same matching as the one-year box, on period "2Y"; with no match, the ids set
            // earlier stay in place.
            comboNewsInfo?.forEach { combo ->
                if (combo.period == "2Y" && combo.productType == "outdoor") {

                    // 这里，如果是两年，直接设置两年的PriceId和ProductId
                    TxPayManager.setCurrentPriceId(combo.priceId)
                    TxPayManager.setCurrentProductId(combo.productId)
                }
            }
        }

        // 用户选择三年会员的按钮事件
        findViewById<RelativeLayout>(R.id.member_three_year_layout).setOnClickListener {
            UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.PayVipThreeYear)
            findViewById<RelativeLayout>(R.id.is_select_one).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.is_select_two).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.is_select_three).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.member_one_year_layout).setBackgroundDrawable(
                resources.getDrawable(
                    R.drawable.bg_member_no_select_year
                )
            )
            findViewById<RelativeLayout>(R.id.member_two_year_layout).setBackgroundDrawable(
                resources.getDrawable(
                    R.drawable.bg_member_no_select_year
                )
            )
            findViewById<RelativeLayout>(R.id.member_three_year_layout).setBackgroundDrawable(
                resources.getDrawable(
                    R.drawable.bg_member_select_year
                )
            )

            // Same matching on period "3Y"; with no match, the ids set earlier stay in place.
            comboNewsInfo?.forEach { combo ->
                if (combo.period == "3Y" && combo.productType == "outdoor") {

                    // 这里，如果是三年，直接设置三年的PriceId和ProductId
                    TxPayManager.setCurrentPriceId(combo.priceId)
                    TxPayManager.setCurrentProductId(combo.productId)
                }
            }
        }

        // 提交按钮事件
        findViewById<Button>(R.id.buy_member_button).setOnClickListener {
            // Payment goes through loginService, which checkLoginState sets at the end of
            // onCreate. Without a network connection, only a toast appears and startPay is not
            // called.
            UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.PayVipSubmitBut)
            if (iPhoneAndAndroidUtils.isNetworkConnected(this)) {
                loginService?.startPay(this)
            } else {
                Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * 初始化会员权益对比信息
     */
    private fun initVipInfo() {

        // 组装用户的VIP信息
        val isTableHead = true
        // Each AdvMemberInfo takes four values in this order: the header flag, the title, the
        // ordinary user text and the member text. Only the first row passes the header flag.
        val isNotTableHead = false

        val infoTitle = "权益对比"
        val customerUserText = "普通用户"
        val vipUserText = "会员用户"
        // The header row is added first so it sits at position 0 and is bound with the larger text
        // size.
        val adminsep = AdvMemberInfo(isTableHead, infoTitle, customerUserText, vipUserText)
        advMemberNewList.add(adminsep)

        // 行政边界搜索
        val adminTitle = "行政边界搜索"
        val customTitleUserType = "无"
        val vipTitleUserType = "支持"
        val admin = AdvMemberInfo(isNotTableHead, adminTitle, customTitleUserType, vipTitleUserType)
        advMemberNewList.add(admin)

        // 附件压缩
        val zipTitle = "附件压缩"
        val customZipTitleUserType = "无"
        val vipZipTiileUserType = "支持"
        val zipMode = AdvMemberInfo(isNotTableHead, zipTitle, customZipTitleUserType, vipZipTiileUserType)
        advMemberNewList.add(zipMode)

        // 单次导出要素数量
        val exportTitle = "单次导出要素数量"
        // These limits are display text only; nothing in this class enforces them.
        val customUserExportCountString = "2000个"
        val vipUserExportCountString = "无限制"

        val exportMode = AdvMemberInfo(isNotTableHead, exportTitle, customUserExportCountString, vipUserExportCountString)
        advMemberNewList.add(exportMode)

        // 单次导出附件体积
        val exportFileTitle = "单次导出附件体积"
        val customUserFileString = "1G"
        val vipUserFileString = "无限制"
        val exportSize = AdvMemberInfo(isNotTableHead, exportFileTitle, customUserFileString, vipUserFileString)
        advMemberNewList.add(exportSize)

        // 无人机最大正射影像单文件
        val exportSideTitle = "无人机正射影像单文件"
        val customUserSideString = "3G"
        val vipUserFileSideString = "无限制"
        val exportBigData = AdvMemberInfo(isNotTableHead, exportSideTitle, customUserSideString, vipUserFileSideString)
        advMemberNewList.add(exportBigData)
    }

    /**
     * 投诉与反馈
     */
    private fun showUserServiceDialog() {
        // Inflates the dialog layout with no parent; the builder's setView attaches it to the
        // dialog instead.
        val inflate = View.inflate(this, R.layout.dialog_user_service, null)
        val qrCodeDrawable = resources.getDrawable(R.drawable.wx_service_icon)
        inflate.findViewById<ImageView>(R.id.service_code_img).setImageDrawable(qrCodeDrawable)
        // The dialog's only button is a close button, which just dismisses it.
        val dialog = AlertDialog.Builder(this)
            .setView(inflate)
            .setNegativeButton("关闭") { dialog, which -> dialog.dismiss() }.create()

        dialog.show()
    }

    /**
     * 是否已登录
     */
    fun checkLoginState() {
        // 初始化服务
        loginService = ARouter.getInstance().build("/login/loginservice")
            .navigation() as LoginService

        // 判断是否登录
        loginState = loginService?.getLoginState(this) ?: 2
        // If the service or its user info is null, the name falls back to "未知用户". That name is
        // then reported to analytics and set as the user name in the team location config.
        val crtUserString = loginService?.getUserInfo(this)?.userName ?: "未知用户"
        // Registers the resolved user name as the signed-in profile with the analytics SDK.
        MobclickAgent.onProfileSignIn(crtUserString)
        TlProviderFactory.getInstance(this).teamConfig.setUserName(crtUserString)
        // The refresh runs after the name has been read and reported, so its result does not
        // change the name used above.
        loginService?.refreshUserInfo(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member)
        // Registers this activity with the application object's own activity list.
        MyApplication.getInstance().addActivity(this)
        // When nothing has been saved under ZKTXHttpDataBean, currentUserInfo stays null and token
        // remains empty, and that empty token is what the fragments and the plan request receive.
        currentUserInfo = PreferenceUtils.getObject(this, ZKTXHttpDataBean::class.java)
        if (null != currentUserInfo) {
            token = (currentUserInfo as ZKTXHttpDataBean).token
        }
        // Order matters: the token must be set before initView and initData, and initVipInfo must
        // fill the rows before initData builds the adapter. checkLoginState runs last, and
        // loginService stays null until it does.
        initStatusBar()
        initView()
        initVipInfo()
        initData()
        checkLoginState()
    }
}
