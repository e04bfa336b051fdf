/*
 * Hosts a three-page mortgage input screen for a business loan, a provident-fund loan and a
 * combination of both, each page inflated once in initView and shown through a ViewPager. Three
 * header buttons and the pager are kept in step: clicking a button moves the pager, and swiping
 * the pager restyles the buttons, both through updateDefault followed by highlighting one button.
 * Each page keeps its chosen repayment method in its own way field, fed by a RadioGroup listener.
 * Its start button validates that page's text fields in a fixed order, and only when every check
 * passes does it build a Mortgage and open MortgageResultActivity with it.
 */
package com.ly.account.efficient.ui.mortage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.ly.account.efficient.R
import com.ly.account.efficient.ui.base.GXBaseFragment
import com.ly.account.efficient.util.CheckNum
import com.ly.account.efficient.util.RxUtils
import com.ly.account.efficient.util.StatusBarUtil

import java.util.ArrayList


class MortgageFragment : GXBaseFragment() {
    /**
     * Page views in pager order, where index 0, 1 and 2 match the business, provident-fund and
     * combination buttons and the currentItem values their click handlers set. The adapter reuses
     * these same instances, so text typed on a page survives when the pager detaches and
     * reattaches it.
     */
    val mViews: MutableList<View> = ArrayList()
    /**
     * Assigned in initView; as a lateinit property, reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAdapter: PagerAdapter
    /**
     * Repayment method of the business page, passed as the first Mortgage argument. It starts as
     * the equal principal-and-interest label and changes only when that page's RadioGroup reports
     * one of its two buttons.
     */
    var way1: String = "等额本息"
    /**
     * way2 and way3 play the same role for the provident-fund and combination pages, each changed
     * only by its own page's RadioGroup.
     */
    var way2: String = "等额本息"
    var way3: String = "等额本息"


    override fun setLayoutResId(): Int   = R.layout.home_activity_mortgage


    /**
     * Hands a validated Mortgage to MortgageResultActivity.actionStart; requireActivity throws
     * IllegalStateException if the fragment is no longer attached.
     */
    private fun toActivityResult(mortgage: Mortgage){
        MortgageResultActivity.actionStart(requireActivity(),mortgage)
    }

    /**
     * Clears the highlight from all three header buttons by setting normal text colour and
     * background resource 0, which removes the background. Callers then restyle just the active
     * button, so exactly one button looks selected.
     */
    private  fun updateDefault(){
        mor_btn_business.isSelected = false
        mor_btn_provident_fund.isSelected = false
        mor_btn_combination.isSelected = false

        mor_btn_business.setTextColor(resources.getColor(R.color.mortgage_text_normal))
        mor_btn_provident_fund.setTextColor(resources.getColor(R.color.mortgage_text_normal))
        mor_btn_combination.setTextColor(resources.getColor(R.color.mortgage_text_normal))

        mor_btn_business.setBackgroundResource(0)
        mor_btn_provident_fund.setBackgroundResource(0)
        mor_btn_combination.setBackgroundResource(0)
    }

    /**
     * Starts on page 0, the business page, which matches the business button highlighted in
     * initView.
     */
    override fun initData() {
        viewPager.currentItem = 0
    }

    /**
     * Wires everything in a set order: header styling and clicks, page inflation, per-page
     * listeners, and then the adapter and page listener. The adapter reads mViews, so the three
     * pages are added before it is attached.
     */
    override fun initView() {
        StatusBarUtil.setPaddingSmart(requireActivity(),rl_mortgage_top)
        StatusBarUtil.darkMode(requireActivity(), true)

        // Initial highlight for page 0; no updateDefault call is needed because no other button is
        // highlighted yet.
        mor_btn_business.setBackgroundResource(R.drawable.shape_mortage_selected)
        mor_btn_business.setTextColor(resources.getColor(R.color.mortgage_text_selected))

        // Each button click moves the pager, then clears all highlights and restyles itself. A
        // move to a different page also fires onPageSelected, which applies the same styling
        // again, so the two paths must stay consistent.
        mor_btn_business.setOnClickListener {
            viewPager.currentItem = 0
            updateDefault()
            mor_btn_business.setBackgroundResource(R.drawable.shape_mortage_selected)
            mor_btn_business.setTextColor(resources.getColor(R.color.mortgage_text_selected))
        }
        mor_btn_provident_fund.setOnClickListener {
            viewPager.currentItem = 1
            updateDefault()
            mor_btn_provident_fund.setBackgroundResource(R.drawable.shape_mortage_selected)
            mor_btn_provident_fund.setTextColor(resources.getColor(R.color.mortgage_text_selected))
        }
        mor_btn_combination.setOnClickListener {
            viewPager.currentItem = 2
            updateDefault()
            mor_btn_combination.setBackgroundResource(R.drawable.shape_mortage_selected)
            mor_btn_combination.setTextColor(resources.getColor(R.color.mortgage_text_selected))
        }

        // Pages are inflated without a parent; the adapter adds them to the pager container later,
        // in instantiateItem.
        val mInflater = LayoutInflater.from(requireActivity())
        val tab01 = mInflater.inflate(R.layout.mortgage_business, null)
        val tab02 = mInflater.inflate(R.layout.mortgage_provident_fund, null)
        val tab03 = mInflater.inflate(R.layout.mortgage_combination, null)

        // All three layouts reuse ids such as rb_way, so each lookup is made on its own page root
        // to reach that page's view. A checked id other than the two listed leaves the method
        // unchanged.
        tab01.findViewById<RadioGroup>(R.id.rb_way).setOnCheckedChangeListener { _, checkedId ->
            when(checkedId){
                R.id.rb_equal_interest -> way1 = "等额本息"
                R.id.rb_equal_principal -> way1 = "等额本金"
            }
        }
        tab02.findViewById<RadioGroup>(R.id.rb_way).setOnCheckedChangeListener { _, checkedId ->
            when(checkedId){
                R.id.rb_equal_interest -> way2 = "等额本息"
                R.id.rb_equal_principal -> way2 = "等额本金"
            }
        }
        tab03.findViewById<RadioGroup>(R.id.rb_way).setOnCheckedChangeListener { _, checkedId ->
            when(checkedId){
                R.id.rb_equal_interest -> way3 = "等额本息"
                R.id.rb_equal_principal -> way3 = "等额本金"
            }
        }

        RxUtils.doubleClick(tab01.findViewById<Button>(R.id.bt_start_1), object : RxUtils.OnEvent{
            override fun onEventClick() {
                if(tab01.findViewById<EditText>(R.id.et_mor_amount).text.toString().isEmpty()){
                    Toast.makeText(requireActivity(),"请输入贷款金额！", Toast.LENGTH_SHORT).show()
                    return
                }else if(tab01.findViewById<EditText>(R.id.et_mor_rate).text.toString().isEmpty()){
                    Toast.makeText(requireActivity(),"请输入利率！", Toast.LENGTH_SHORT).show()
                    return
                }else if(tab01.findViewById<EditText>(R.id.et_mor_time).text.toString().isEmpty() || tab01.findViewById<EditText>(R.id.et_mor_time).text.toString() == "0"){
                    Toast.makeText(requireActivity(),"请输入贷款年限！", Toast.LENGTH_SHORT).show()
                    return
                }else if(!CheckNum.isNumber(tab01.findViewById<EditText>(R.id.et_mor_amount).text.toString()) ||
                        !CheckNum.isNumber(tab01.findViewById<EditText>(R.id.et_mor_rate).text.toString()) ||
                        !CheckNum.isNumber(tab01.findViewById<EditText>(R.id.et_mor_time).text.toString())){
                    Toast.makeText(requireActivity(),"输入的数字不合法！", Toast.LENGTH_SHORT).show()
                    return
                }else if(tab01.findViewById<EditText>(R.id.et_mor_amount).text.toString().toDouble() > 9999.0){
                    Toast.makeText(requireActivity(),"贷款金额最高为9999w元！", Toast.LENGTH_SHORT).show()
                    return
                }else if(tab01.findViewById<EditText>(R.id.et_mor_amount).text.toString().toDouble() < 1){
                    Toast.makeText(requireActivity(),"贷款金额最低为1w元！", Toast.LENGTH_SHORT).show()
                    return
                }else if(tab01.findViewById<EditText>(R.id.et_mor_time).text.toString().toInt() > 30){
                    Toast.makeText(requireActivity(),"贷款期限最高为30年！", Toast.LENGTH_SHORT).show()
                    return
                }else{
                    // With way1 as the equal principal-and-interest label, amount "50", rate "4.9"
                    // and years "20", this builds Mortgage(way1, "50", "4.9", null, null, "20").
                    // Positions four and five stay null for a business-only loan.
                    val mortgage = Mortgage(
                        way1,
                        tab01.findViewById<EditText>(R.id.et_mor_amount).text.toString(),
                        tab01.findViewById<EditText>(R.id.et_mor_rate).text.toString(),
                        null,null,
                        tab01.findViewById<EditText>(R.id.et_mor_time).text.toString()
                    )
                    toActivityResult(mortgage)
                }

            }
        })

        // Provident-fund page: the checks run in the same order as on the business page, but the
        // amount cap is 100 instead of 9999.
        RxUtils.doubleClick(tab02.findViewById<Button>(R.id.bt_start_2), object : RxUtils.OnEvent{
            override fun onEventClick() {
                if(tab02.findViewById<EditText>(R.id.et_mor_provident_fund_amount).text.toString().isEmpty()){
                    Toast.makeText(requireActivity(),"请输入贷款金额！", Toast.LENGTH_SHORT).show()
                    return
                }else if(tab02.findViewById<EditText>(R.id.et_mor_provident_fund_rate).text.toString().isEmpty()){
                    Toast.makeText(requireActivity(),"请输入利率！", Toast.LENGTH_SHORT).show()
                    return
                }else if(tab02.findViewById<EditText>(R.id.et_mor_provident_fund_time).text.toString().isEmpty() || tab02.findViewById<EditText>(R.id.et_mor_provident_fund_time).text.toString() == "0"){
                    Toast.makeText(requireActivity(),"请输入贷款年限！", Toast.LENGTH_SHORT).show()
                    return
                }else if(!CheckNum.isNumber(tab02.findViewById<EditText>(R.id.et_mor_provident_fund_amount).text.toString()) ||
                        !CheckNum.isNumber(tab02.findViewById<EditText>(R.id.et_mor_provident_fund_rate).text.toString()) ||
                        !CheckNum.isNumber(tab02.findViewById<EditText>(R.id.et_mor_provident_fund_time).text.toString())){
                    Toast.makeText(requireActivity(),"输入的数字不合法！", Toast.LENGTH_SHORT).show()
                    return
                }else if(tab02.findViewById<EditText>(R.id.et_mor_provident_fund_amount).text.toString().toDouble() > 100.0){
                    Toast.makeText(requireActivity(),"公积金贷款金额最高为100w元！", Toast.LENGTH_SHORT).show()
                    return
                }else if(tab02.findViewById<EditText>(R.id.et_mor_provident_fund_amount).text.toString().toDouble() < 1){
                    Toast.makeText(requireActivity(),"公积金贷款金额最低为1w元！", Toast.LENGTH_SHORT).show()
                    return
                }else if(tab02.findViewById<EditText>(R.id.et_mor_provident_fund_time).text.toString().toInt() > 30){
                    Toast.makeText(requireActivity(),"贷款期限最高为30年！", Toast.LENGTH_SHORT).show()
                    return
                }else{
                    // The fund values go in positions four and five, with positions two and three
                    // null, the mirror of the business page.
                    val mortgage = Mortgage(
                        way2,
                        null,null,
                        tab02.findViewById<EditText>(R.id.et_mor_provident_fund_amount).text.toString(),
                        tab02.findViewById<EditText>(R.id.et_mor_provident_fund_rate).text.toString(),
                        tab02.findViewById<EditText>(R.id.et_mor_provident_fund_time).text.toString()
                    )
                    toActivityResult(mortgage)
                }

            }
        })

        // Combination page: all five presence checks come first, then one numeric check across
        // every field, then the bounds for the business amount (1 to 9999), the fund amount (1 to
        // 100) and the years (at most 30).
        RxUtils.doubleClick(tab03.findViewById<Button>(R.id.bt_start_3), object : RxUtils.OnEvent{
            override fun onEventClick() {
                if(tab03.findViewById<EditText>(R.id.et_mor_bus_amount).text.toString().isEmpty()){
                    Toast.makeText(requireActivity(),"请输入商业贷款金额！", Toast.LENGTH_SHORT).show()
                    return
                }else if(tab03.findViewById<EditText>(R.id.et_mor_bus_rate).text.toString().isEmpty()){
                    Toast.makeText(requireActivity(),"请输入商业贷款利率！", Toast.LENGTH_SHORT).show()
                    return
                }else if(tab03.findViewById<EditText>(R.id.et_mor_fund_amount).text.toString().isEmpty()){
                    Toast.makeText(requireActivity(),"请输入公积金贷款金额！", Toast.LENGTH_SHORT).show()
                    return
                }else if(tab03.findViewById<EditText>(R.id.et_mor_fund_rate).text.toString().isEmpty()){
                    Toast.makeText(requireActivity(),"请输入公积金贷款利率！", Toast.LENGTH_SHORT).show()
                    return
                }else if(tab03.findViewById<EditText>(R.id.et_mor_com_time).text.toString().isEmpty() || tab03.findViewById<EditText>(R.id.et_mor_com_time).text.toString() == "0"){
                    Toast.makeText(requireActivity(),"请输入贷款年限！", Toast.LENGTH_SHORT).show()
                    return
                }else if(
                    !CheckNum.isNumber(tab03.findViewById<EditText>(R.id.et_mor_bus_amount).text.toString()) ||
                    !CheckNum.isNumber(tab03.findViewById<EditText>(R.id.et_mor_bus_rate).text.toString()) ||
                    !CheckNum.isNumber(tab03.findViewById<EditText>(R.id.et_mor_fund_amount).text.toString()) ||
                    !CheckNum.isNumber(tab03.findViewById<EditText>(R.id.et_mor_fund_rate).text.toString()) ||
                    !CheckNum.isNumber(tab03.findViewById<EditText>(R.id.et_mor_com_time).text.toString())) {
                    Toast.makeText(requireActivity(),"输入的数字不合法！", Toast.LENGTH_SHORT).show()
                    return
                }else if(tab03.findViewById<EditText>(R.id.et_mor_bus_amount).text.toString().toDouble() > 9999.0){
                    Toast.makeText(requireActivity(),"商业贷款金额最高为9999w元！", Toast.LENGTH_SHORT).show()
                    return
                }else if(tab03.findViewById<EditText>(R.id.et_mor_bus_amount).text.toString().toDouble() < 1){
                    Toast.makeText(requireActivity(),"商业贷款金额最低为1w元！", Toast.LENGTH_SHORT).show()
                    return
                }else if(tab03.findViewById<EditText>(R.id.et_mor_fund_amount).text.toString().toDouble() > 100){
                    Toast.makeText(requireActivity(),"公积金贷款金额最高为100w元！", Toast.LENGTH_SHORT).show()
                    return
                }else if(tab03.findViewById<EditText>(R.id.et_mor_fund_amount).text.toString().toDouble() < 1){
                    Toast.makeText(requireActivity(),"公积金贷款金额最低为1w元！", Toast.LENGTH_SHORT).show()
                    return
                }else if(tab03.findViewById<EditText>(R.id.et_mor_com_time).text.toString().toInt() > 30){
                    Toast.makeText(requireActivity(),"贷款期限最多30年！", Toast.LENGTH_SHORT).show()
                    return
                }else{
                    // All five value positions are filled, and the shared year count from
                    // et_mor_com_time goes last.
                    val mortgage = Mortgage(
                        way3,
                        tab03.findViewById<EditText>(R.id.et_mor_bus_amount).text.toString(),
                        tab03.findViewById<EditText>(R.id.et_mor_bus_rate).text.toString(),
                        tab03.findViewById<EditText>(R.id.et_mor_fund_amount).text.toString(),
                        tab03.findViewById<EditText>(R.id.et_mor_fund_rate).text.toString(),
                        tab03.findViewById<EditText>(R.id.et_mor_com_time).text.toString()
                    )
                    toActivityResult(mortgage)
                }
            }
        })

        // The order here fixes the page indices and must match the button indices 0, 1 and 2.
        mViews.add(tab01)
        mViews.add(tab02)
        mViews.add(tab03)


        // The adapter serves a fixed set of three pages from mViews, so getCount is constant once
        // initView has run.
        mAdapter = object : PagerAdapter() {
            // Detaching a page only removes it from the container; the instance stays in mViews
            // and instantiateItem adds it back unchanged.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(mViews[position])
            }

            override fun getCount(): Int = mViews.size

            // Returns the view itself as the page key, which is the value isViewFromObject
            // compares against.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = mViews[position]
                container.addView(view)
                return view
            }

            // Matches a child view to the key that instantiateItem returned; because that key is
            // the view itself, the two are equal for the page's own view.
            override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
                return arg0 == arg1
            }

        }
        viewPager.adapter = mAdapter
        // setOnPageChangeListener is the single-listener setter; swipes reach the header styling
        // only through this callback.
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Reads viewPager.currentItem rather than position, clears every button, then
            // highlights the one at that index. An index outside 0 to 2 would leave all buttons
            // cleared.
            override fun onPageSelected(position: Int) {
                //设置选中时常亮
                val cursor = viewPager.currentItem

                updateDefault()

                when(cursor){
                    0 -> {
                        mor_btn_business.setBackgroundResource(R.drawable.shape_mortage_selected)
                        mor_btn_business.setTextColor(resources.getColor(R.color.mortgage_text_selected))
                    }
                    1 -> {
                        mor_btn_provident_fund.setBackgroundResource(R.drawable.shape_mortage_selected)
                        mor_btn_provident_fund.setTextColor(resources.getColor(R.color.mortgage_text_selected))
                    }
                    2 -> {
                        mor_btn_combination.setBackgroundResource(R.drawable.shape_mortage_selected)
                        mor_btn_combination.setTextColor(resources.getColor(R.color.mortgage_text_selected))
                    }
                }
            }
        })
    }
}
