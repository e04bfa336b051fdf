/*
 * Shows the details of one account-book type, picked by an integer the launching Intent passes
 * under "accounttype", and lets the user adopt that type. initView wires the back button and
 * title, reads the type, fills the header, labels, description text and four description images
 * for types 1 to 6, and then hands the image list to the adapter. The use button builds a
 * CreateAccountTypeRequst carrying the type. For a logged-in user it sends the request to the
 * server on Dispatchers.IO; otherwise it stores the request through BillUtils.insertBillType. On
 * success, toComplate returns the same type to the caller with result code 101 and closes the
 * page.
 */
package com.ly.account.efficient.ui.home.bill

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.adapter.IconAdapter
import app.theme.isLoggedIn

import com.ly.account.efficient.R
import com.ly.account.efficient.api.GXRetrofitClient
import com.ly.account.efficient.api.NEW_URL
import com.ly.account.efficient.bean.CreateAccountTypeRequst
import com.ly.account.efficient.ui.base.GXBaseActivity
import com.ly.account.efficient.util.BillUtils
import com.ly.account.efficient.util.RxUtils
import com.ly.account.efficient.util.StatusBarUtil
import com.ly.account.efficient.util.ToastUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 账本详情页
 */
@SuppressLint("SetTextI18n")
class BillTypeDetailActivityGX:GXBaseActivity() {
    /**
     * Type code read from the Intent in initView. It stays 0 when the extra is missing; 0 or any
     * value outside 1..6 falls into the empty else branch. The same value goes into the create
     * request and is returned by toComplate.
     */
    private var accounttype = 0
    /**
     * Drawable resource IDs for the description image list. The matched branch of the when block
     * adds four IDs, and the list is passed to the adapter after that block, so it is empty for an
     * unknown type.
     */
    private var dsecIds = mutableListOf<Any>()
    /**
     * Created in initView before anything fills dsecIds. It must exist before setNewInstance at
     * the end of initView, or the lateinit access throws.
     */
    private lateinit var mGXAccoutDescImageAdapter: IconAdapter
    /**
     * The views that initView looks up by ID, such as tv_use and every tv_account_lable_* view,
     * have to exist in this layout.
     */
    override fun setLayoutId(): Int {
        return R.layout.activity_bill_type_detail
    }

    /**
     * Step order matters: the type is read before the click handler and the when block use it, and
     * the adapter is created before the list is handed to it.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).apply {
            setOnClickListener {
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_title).apply {
            text = "账本详情"
        }
        val rl_top = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarUtil.setPaddingSmart(this, rl_top)
        // The safe call skips a null Intent, and getIntExtra falls back to 0 when the key is
        // absent. For example, a caller passing accounttype=6 gets the finance-book content below.
        intent?.let { accounttype = it.getIntExtra("accounttype", 0) }

        mGXAccoutDescImageAdapter = IconAdapter()
        // If the layout has no rv_account_desc, the adapter is still created and receives the
        // list, but nothing shows it.
        findViewById<RecyclerView>(R.id.rv_account_desc)?.let {
            it.adapter = mGXAccoutDescImageAdapter
        }
        val  tv_use =   findViewById<TextView>(R.id.tv_use)
        // The handler is registered through RxUtils.doubleClick instead of setOnClickListener, so
        // that helper decides which clicks reach onEventClick.
        RxUtils.doubleClick(tv_use,object :RxUtils.OnEvent{
            override fun onEventClick() {
                // Each click builds a fresh request that sets only booksType here.
                var mBillType = CreateAccountTypeRequst()
                mBillType.booksType = accounttype
                // Login state picks the path: remote creation when logged in, local insertion
                // otherwise. Both paths end in toComplate only on success.
                if (isLoggedIn()){
                    // A new CoroutineScope on Dispatchers.IO runs the service call. The toasts and
                    // the toComplate call inside this block are made from that coroutine.
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            val apiService = GXRetrofitClient(NEW_URL).service
                            val data = apiService.createAccountType(mBillType)
                            // Only code 200 finishes the page, and code 400 shows the server's
                            // message. A null response or any other code does nothing, so the page
                            // stays open and the user can tap again.
                            if (data != null){
                                if (data.code == 200){
                                    toComplate()
                                }else if (data.code == 400){
                                    ToastUtils.showLong(data.message)
                                }
                            }
                        }catch (e:Exception){
                            // Any exception from building the client or from the call is shown as
                            // its toString in a long toast, and the page stays open.
                            ToastUtils.showLong(e.toString())
                        }
                    }
                }else{
                    // The offline path completes at once after the local insert, with no result
                    // check.
                    BillUtils.insertBillType(mBillType)
                    toComplate()
                }
            }

        })

        // Each branch from 1 to 6 sets the same group of views to that type's background, logos,
        // title, tip, labels and description, then adds four image IDs. For example, accounttype=3
        // gives the pet background, hides the third label, shows "4229.6w人使用" in label four and
        // adds the four pet images. The else branch changes nothing, so the layout defaults stay
        // and dsecIds stays empty.
        when(accounttype){
            1 ->{
                findViewById<LinearLayout>(R.id.ly_account_bg).apply {
                    setBackgroundResource(R.drawable.bg_account_standard)  //标准账本
                }
                findViewById<ImageView>(R.id.iv_account_logo).apply {
                    setImageResource(R.mipmap.book_standard_logo)
                }
                findViewById<TextView>(R.id.tv_account_title).apply {
                    text="标准账本"
                }
                findViewById<TextView>(R.id.tv_account_tip).apply {
                    text="千万人的记账首选"
                }
                findViewById<TextView>(R.id.tv_account_lable_one).apply {
                    text="生活"
                }
                findViewById<TextView>(R.id.tv_account_lable_two).apply {
                    text="家庭"
                }
                findViewById<TextView>(R.id.tv_account_lable_three).apply {
                    text="个人"
                }
                findViewById<TextView>(R.id.tv_account_lable_four).apply {
                    text="98899w人使用"
                }
                findViewById<ImageView>(R.id.iv_account_logo_two).apply {
                    setImageResource(R.mipmap.book_standard_logo_two)
                }
                findViewById<TextView>(R.id.tv_account_lable_five).apply {
                    text="标准账本，理财生活从此刻开始\n帮你轻松管钱告别月光，早日实现财务自由\n培养记账习惯，理性消费"
                }
                dsecIds.add(R.mipmap.book_standard_desc1)
                dsecIds.add(R.mipmap.book_standard_desc2)
                dsecIds.add(R.mipmap.book_standard_desc3)
                dsecIds.add(R.mipmap.book_standard_desc4)
            }
            2 ->{

                findViewById<LinearLayout>(R.id.ly_account_bg).apply {
                    setBackgroundResource(R.drawable.bg_account_daily)  //日常账本
                }
                findViewById<ImageView>(R.id.iv_account_logo).apply {
                    setImageResource(R.mipmap.book_daily_logo)
                }
                findViewById<TextView>(R.id.tv_account_title).apply {
                    text="日常账本"
                }
                findViewById<TextView>(R.id.tv_account_tip).apply {
                    text="随手记录日常收支"
                }
                findViewById<TextView>(R.id.tv_account_lable_one).apply {
                    text="消费"
                }
                findViewById<TextView>(R.id.tv_account_lable_two).apply {
                    text="省钱"
                }
                findViewById<TextView>(R.id.tv_account_lable_three).apply {
                    text="日常开支"
                }
                findViewById<TextView>(R.id.tv_account_lable_four).apply {
                    text="98899w人使用"
                }
                findViewById<ImageView>(R.id.iv_account_logo_two).apply {
                    setImageResource(R.mipmap.book_daily_logo_two)
                }
                findViewById<TextView>(R.id.tv_account_lable_five).apply {
                    text="满足日常生活的记账需求，每一笔开销都有仪式感\n每月一份数据报表，让你随时掌握消费情况\n快捷导入/导出，个人账单明细一目了然"
                }
                dsecIds.add(R.mipmap.book_daily_desc1)
                dsecIds.add(R.mipmap.book_daily_desc2)
                dsecIds.add(R.mipmap.book_daily_desc3)
                dsecIds.add(R.mipmap.book_daily_desc4)
            }
            3 ->{

                findViewById<LinearLayout>(R.id.ly_account_bg).apply {
                    setBackgroundResource(R.drawable.bg_account_pet)  //宠物账本
                }
                findViewById<ImageView>(R.id.iv_account_logo).apply {
                    setImageResource(R.mipmap.book_pet_logo)
                }
                findViewById<TextView>(R.id.tv_account_title).apply {
                    text="宠物账本"
                }
                findViewById<TextView>(R.id.tv_account_tip).apply {
                    text="关注宠物快乐生活"
                }
                findViewById<TextView>(R.id.tv_account_lable_one).apply {
                    text="狗粮"
                }
                findViewById<TextView>(R.id.tv_account_lable_two).apply {
                    text="猫粮"
                }
                findViewById<TextView>(R.id.tv_account_lable_three).apply {
                    // Only types 3 and 4 hide the third label. The other branches set its text and
                    // never touch its visibility, so they rely on the layout's own visibility for
                    // it.
                    visibility=View.GONE
                }
                findViewById<TextView>(R.id.tv_account_lable_four).apply {
                    text="4229.6w人使用"
                }
                findViewById<ImageView>(R.id.iv_account_logo_two).apply {
                    setImageResource(R.mipmap.book_pet_logo_two)
                }
                findViewById<TextView>(R.id.tv_account_lable_five).apply {
                    text="铲屎官账本，记录宠物每一笔\n二级分类，满足各种生活场景\n多宠物管理，爱宠人士必备"
                }
                dsecIds.add(R.mipmap.book_pet_desc1)
                dsecIds.add(R.mipmap.book_pet_desc2)
                dsecIds.add(R.mipmap.book_pet_desc3)
                dsecIds.add(R.mipmap.book_pet_desc4)
            }
            4 ->{

                findViewById<LinearLayout>(R.id.ly_account_bg).apply {
                    setBackgroundResource(R.drawable.bg_account_business)  //生意账本
                }
                findViewById<ImageView>(R.id.iv_account_logo).apply {
                    setImageResource(R.mipmap.book_business_logo)
                }
                findViewById<TextView>(R.id.tv_account_title).apply {
                    text="生意账本"
                }
                findViewById<TextView>(R.id.tv_account_tip).apply {
                    text="生意兴隆的必备本"
                }
                findViewById<TextView>(R.id.tv_account_lable_one).apply {
                    text="开店"
                }
                findViewById<TextView>(R.id.tv_account_lable_two).apply {
                    text="零售"
                }
                findViewById<TextView>(R.id.tv_account_lable_three).apply {
                    visibility=View.GONE
                }
                findViewById<TextView>(R.id.tv_account_lable_four).apply {
                    text="98899w人使用"
                }
                findViewById<ImageView>(R.id.iv_account_logo_two).apply {
                    setImageResource(R.mipmap.book_business_logo_two)
                }
                findViewById<TextView>(R.id.tv_account_lable_five).apply {
                    text="生意往来，进货出纳工资省心记\n管理统计负债、净资产，轻松知道个人财务情况\n赚了多少，亏了多少，多维报表，全面呈现"
                }
                dsecIds.add(R.mipmap.book_business_desc1)
                dsecIds.add(R.mipmap.book_business_desc2)
                dsecIds.add(R.mipmap.book_business_desc3)
                dsecIds.add(R.mipmap.book_business_desc4)
            }
            5 ->{

                findViewById<LinearLayout>(R.id.ly_account_bg).apply {
                    setBackgroundResource(R.drawable.bg_account_family)  //家庭账本
                }
                findViewById<ImageView>(R.id.iv_account_logo).apply {
                    setImageResource(R.mipmap.book_family_logo)
                }
                findViewById<TextView>(R.id.tv_account_title).apply {
                    text="家庭账本"
                }
                findViewById<TextView>(R.id.tv_account_tip).apply {
                    text="轻松经营家庭账目"
                }
                findViewById<TextView>(R.id.tv_account_lable_one).apply {
                    text="家庭"
                }
                findViewById<TextView>(R.id.tv_account_lable_two).apply {
                    text="零售"
                }
                findViewById<TextView>(R.id.tv_account_lable_three).apply {
                    text="送福利"
                }
                findViewById<TextView>(R.id.tv_account_lable_four).apply {
                    text="98899w人使用"
                }
                findViewById<ImageView>(R.id.iv_account_logo_two).apply {
                    setImageResource(R.mipmap.book_family_logo_two)
                }
                findViewById<TextView>(R.id.tv_account_lable_five).apply {
                    text="家庭账本，每一笔都是成长足\n分类吃喝玩乐一应俱全\n专门为家庭场景打造，记录家庭成员的收支流水"
                }
                dsecIds.add(R.mipmap.book_family_desc1)
                dsecIds.add(R.mipmap.book_family_desc2)
                dsecIds.add(R.mipmap.book_family_desc3)
                dsecIds.add(R.mipmap.book_family_desc4)
            }
            6 ->{

                findViewById<LinearLayout>(R.id.ly_account_bg).apply {
                    setBackgroundResource(R.drawable.bg_account_finance)  //理财账本
                }
                findViewById<ImageView>(R.id.iv_account_logo).apply {
                    setImageResource(R.mipmap.book_finance_logo)
                }
                findViewById<TextView>(R.id.tv_account_title).apply {
                    text="理财账本"
                }
                findViewById<TextView>(R.id.tv_account_tip).apply {
                    text="您的掌上投资管家"
                }
                findViewById<TextView>(R.id.tv_account_lable_one).apply {
                    text="理财"
                }
                findViewById<TextView>(R.id.tv_account_lable_two).apply {
                    text="项目管理"
                }
                findViewById<TextView>(R.id.tv_account_lable_three).apply {
                    text="投资"
                }
                // Only type 6 turns tv_account_lable_six visible and gives it text. Every other
                // type leaves it as the layout declares it.
                findViewById<TextView>(R.id.tv_account_lable_six).apply {
                    visibility=View.VISIBLE
                }
                findViewById<TextView>(R.id.tv_account_lable_six).apply {
                    text="金融"
                }
                findViewById<TextView>(R.id.tv_account_lable_four).apply {
                    text="3048.8w人使用"
                }
                findViewById<ImageView>(R.id.iv_account_logo_two).apply {
                    setImageResource(R.mipmap.book_finance_logo_two)
                }
                findViewById<TextView>(R.id.tv_account_lable_five).apply {
                    text="图表功能分析理财状况 ，理财生活从此刻开始\n制定科学理财计划，轻松实现小目标\n全面项目资产管理，帮你管好投资理财账单"
                }
                dsecIds.add(R.mipmap.book_finance_desc1)
                dsecIds.add(R.mipmap.book_finance_desc2)
                dsecIds.add(R.mipmap.book_finance_desc3)
                dsecIds.add(R.mipmap.book_finance_desc4)
            }
            else ->{

            }
        }
        // This is called after the when block, so the adapter gets exactly the four images of the
        // chosen type, or an empty list for an unknown type. Both the click paths and the display
        // depend on initView having run first.
        mGXAccoutDescImageAdapter.setNewInstance(dsecIds)
    }


    /**
     * Both click paths end here. The caller receives accounttype under the same "accounttype" key
     * with result code 101, and the activity finishes right after. On the logged-in path this is
     * called from the IO coroutine.
     */
    fun toComplate(){
        var mIntent = Intent()
        mIntent.putExtra("accounttype",accounttype)
        setResult(101,mIntent)
        finish()
    }

    /**
     * Left empty because all setup, including the type read and the list fill, happens in
     * initView.
     */
    override fun initData() {

    }
}
