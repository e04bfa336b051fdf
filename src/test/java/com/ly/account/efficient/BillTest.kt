/*
 * Runs bill flows end to end through the UI: adding a bill from home, editing, sharing and
 * deleting a server bill, editing and deleting a local bill while checking month totals, and the
 * year summary. Local tests check their results through BillUtils. Server tests first log in on
 * the stub server and then check that user's stored bills. Each screen is built from the intent
 * the previous one started, either with next or by hand when a result must be fed back with
 * receiveResult.
 */
package com.ly.account.efficient

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.dialog.AccountTypeSelectorDialog
import app.account.dialog.InputRemarkDialog
import app.account.dialog.SelectTimeDialog
import com.bigkoo.pickerview.view.TimePickerView
import com.ly.account.efficient.bean.GXSingleBillBean
import com.ly.account.efficient.ui.home.RRSharePicActivityGX
import com.ly.account.efficient.ui.home.bill.NewAppendBillActivityGX
import com.ly.account.efficient.ui.home.bill.RRBillActivityGX
import com.ly.account.efficient.ui.home.bill.RRBillDetailsActivityGX
import com.ly.account.efficient.util.BillUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class BillTest : AppTest() {
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Row 1 of the label grid; the tests expect it to be "购物" for an expense and "理财" when editing
     * an income bill.
     */
    private fun chooseLabel(activity: NewAppendBillActivityGX, index: Int) =
        item(activity.findViewById(R.id.rv_bill_label), index).performClick()

    @Test
    fun addBillFromHomeWithDateRemarkTagAndBook() {
        // Adds book type 3 locally so that the book picker has a second row, which the test later
        // expects to read "宠物账本".
        BillUtils.insertBillType(com.ly.account.efficient.bean.CreateAccountTypeRequst().apply { booksType = 3 })
        val main = startMain()
        click(main, R.id.tv_add_bill)
        val add = next<NewAppendBillActivityGX>(main)
        // Saving with no amount and then with no category must each stop with a toast and keep the
        // screen open; the amount is checked first.
        click(add, R.id.tv_save)
        assertEquals("请输入金额", toast())
        add.findViewById<EditText>(R.id.et_amount).setText("23.5")
        click(add, R.id.tv_save)
        assertEquals("请选择类别", toast())
        chooseLabel(add, 1)
        assertEquals("购物", text(add, R.id.tv_selected_bill))
        click(add, R.id.tv_time)
        val date = ShadowDialog.getLatestDialog() as SelectTimeDialog
        // Picks day 3 of this month; the expected label turns yyyy-MM-03 into yyyy年MM月03日 by
        // replacing the first dash with 年, the second with 月 and appending 日.
        date.dayPicker.value = 3
        date.confirmButton.performClick()
        assertEquals("$month-03".replaceFirst("-", "年").replace("-", "月") + "日", text(add, R.id.tv_time))
        click(add, R.id.tv_remark)
        // The remark dialog is a fragment, so its fields are reached through requireView.
        val remark = add.mInputRemarkDialog!!.requireView()
        remark.findViewById<EditText>(R.id.et_remark).setText("超市")
        remark.findViewById<EditText>(R.id.et_label).setText("家用")
        remark.findViewById<View>(R.id.tv_confirm).performClick()
        // The label puts the tag before the remark, "家用" + "超市", and the tag is also saved to
        // BillUtils' label list.
        assertEquals("家用超市", text(add, R.id.tv_remark))
        assertEquals(listOf("家用"), BillUtils.getBillLabelList().map { it.labelContent })
        click(add, R.id.tv_select_accout)
        val books = (ShadowDialog.getLatestDialog() as AccountTypeSelectorDialog).findViewById<RecyclerView>(R.id.ry_selector)
        item(books, 1).performClick()
        assertEquals("宠物账本", text(add, R.id.tv_select_accout))
        // A local save finishes the screen at once, with no wait, and returns the bill in the
        // result under "singleBillBean".
        click(add, R.id.tv_save)
        assertTrue(add.isFinishing)
        val saved = shadowOf(add).resultIntent.getSerializableExtra("singleBillBean") as GXSingleBillBean
        assertEquals("$month-03", saved.billDate)
        // The bill is read back under 3, the book chosen above; the month holds one day with one
        // bill of 23.5, which is also the month's whole spend.
        val day = BillUtils.getMonthBill(month, 3).dailyBillDetailList!!.single()
        assertEquals("23.5", day.expenditureAmount)
        assertEquals(listOf("购物"), day.userAccountBooks!!.map { it.billName })
        assertEquals("23.5", BillUtils.getMonthBill(month, 3).totalExpenditureAmount)
    }

    /** Taps the home list's first bill row, as a user does, and opens its details. */
    private fun details(): RRBillDetailsActivityGX {
        // Row 0 of the home list is the day header, so the wait is for more than one item and row
        // 1 is the first bill.
        val main = startMain()
        val list = main.findViewById<RecyclerView>(R.id.rv_home_bill)
        waitUntil("the bills on home") { (list.adapter?.itemCount ?: 0) > 1 }
        item(list, 1).findViewById<View>(R.id.item_bill_layout).performClick()
        return next(main)
    }

    @Test
    fun serverBillIsEditedSharedAndDeleted() {
        // Once this phone is logged in, the bills come from the stub server rather than from
        // BillUtils.
        loginOnServer("13900000001")
        val b = bill("09", "工资", "1000", type = 1, tag = "月薪")
        serverBill("13900000001", b)
        val activity = details()
        assertEquals("工资", text(activity, R.id.tv_bill_name))
        assertEquals("月薪", text(activity, R.id.tv_label))
        click(activity, R.id.tv_editor)
        // The editor is requested for a result with isAppend 2, and the amount is shown with two
        // decimals: 1000 becomes "1000.00".
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(2, request.intent.getIntExtra("isAppend", 0))
        // Built from the request's own intent so that its result can be handed back to the details
        // screen below.
        val edit = Robolectric.buildActivity(NewAppendBillActivityGX::class.java, request.intent).setup().get()
        assertEquals("1000.00", edit.findViewById<EditText>(R.id.et_amount).text.toString())
        // Offline, opening the book picker fails with a toast containing ConnectException; the
        // picker dialog stays up and is dismissed by hand.
        offline { click(edit, R.id.tv_select_accout); waitFailure() }
        (ShadowDialog.getLatestDialog() as AccountTypeSelectorDialog).dismiss()
        edit.findViewById<EditText>(R.id.et_amount).setText("1200")
        chooseLabel(edit, 1)
        click(edit, R.id.tv_save)
        // A server save finishes the editor only after the request returns, so the test waits
        // here, unlike the local case.
        waitUntil("saved") { edit.isFinishing }
        val edited = server.userOf("13900000001").bills.single()
        // The server's only bill now has amount 1200 and label row 1, "理财"; toPlainString prints
        // 1200 without an exponent.
        assertEquals("1200" to "理财", edited.billAmount.toPlainString() to edited.billName)
        // Robolectric does not route results between activities built separately, so the editor's
        // result is delivered to details by hand.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        assertEquals("理财", text(activity, R.id.tv_bill_name))
        click(activity, R.id.iv_share)
        val share = next<RRSharePicActivityGX>(activity)
        assertEquals("1200", text(share, R.id.tv_share_amount))
        click(share, R.id.tv_share)
        // The share goes through a chooser, so the real intent is read from the chooser's
        // EXTRA_INTENT.
        val sent = shadowOf(share).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is date, name, the income word and amount joined by spaces.
        assertEquals("$month-09 理财 收入 1200", sent.getStringExtra(Intent.EXTRA_TEXT))
        // Offline, a delete must fail with a toast and leave details open; back online, the same
        // steps delete the bill and finish the screen.
        offline {
            click(activity, R.id.tv_delete)
            tapText(ShadowDialog.getLatestDialog().window!!.decorView, "删除")
            waitFailure()
        }
        assertFalse(activity.isFinishing)
        click(activity, R.id.tv_delete)
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, "删除")
        waitUntil("deleted") { activity.isFinishing }
        assertTrue(server.userOf("13900000001").bills.isEmpty())
    }

    @Test
    fun localBillIsEditedAndDeletedKeepingTotals() {
        // Two local bills on day 10 in book 1, 30 + 5 = 35.
        val b = bill("10", "餐饮", "30")
        BillUtils.saveBill(b)
        BillUtils.saveBill(bill("10", "交通", "5"))
        val activity = details()
        click(activity, R.id.tv_editor)
        val request = shadowOf(activity).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(NewAppendBillActivityGX::class.java, request.intent).setup().get()
        edit.findViewById<EditText>(R.id.et_amount).setText("40")
        click(edit, R.id.tv_save)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        // After the 30 is edited to 40 the total is 40 + 5 = 45, so the edit replaced the bill
        // instead of adding one.
        assertEquals("45", BillUtils.getMonthBill(month, 1).totalExpenditureAmount)
        // Deleting the opened bill, now 40, leaves 45 − 40 = 5 both in the month total and on the
        // day's row.
        click(activity, R.id.tv_delete)
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, "删除")
        // A local delete needs only one idle pass and no wait on a server.
        idle()
        assertEquals("删除成功", toast())
        val monthBill = BillUtils.getMonthBill(month, 1)
        assertEquals("5", monthBill.totalExpenditureAmount)
        assertEquals("5", monthBill.dailyBillDetailList!!.single().expenditureAmount)
    }

    @Test
    fun yearBillShowsTotalsMonthsAndAZeroRowForAnEmptyYear() {
        loginOnServer("13900000002")
        serverBill("13900000002", bill("11", "工资", "500.5", type = 1))
        serverBill("13900000002", bill("12", "餐饮", "100"))
        val activity = next<RRBillActivityGX>(startMain().also { click(it, R.id.tv_year_bill) })
        val rows = activity.findViewById<RecyclerView>(R.id.rv_year_bill)
        // Amounts are split into the integer part with its dot and two decimals: 500.5 − 100 =
        // 400.5 shows as "400." and "50", and income 500.5 shows as "500.".
        waitUntil("year bill") { text(activity, R.id.tv_year_balance) == "400." }
        assertEquals("50", text(activity, R.id.tv_year_balance_dot))
        assertEquals("500.", text(activity, R.id.tv_year_income))
        // Row 0 is the current month, shown as its number without a leading zero, for example "05"
        // becomes "5月".
        assertEquals("${month.substring(5).toInt()}月", item(rows, 0).findViewById<TextView>(R.id.hp_bill_month).text)
        click(activity, R.id.tv_choose_year)
        val picker = ShadowDialog.getLatestDialog() as TimePickerView
        picker.yearPicker.value = 2001
        picker.submitButton.performClick()
        // A year with no bills still shows a zero spend of "0.", keeps the month row and gives it
        // a balance of "0".
        waitUntil("empty year") { text(activity, R.id.tv_year_expend) == "0." }
        assertEquals("2001", text(activity, R.id.tv_choose_year))
        val zero = item(rows, 0)
        assertEquals("${month.substring(5).toInt()}月", zero.findViewById<TextView>(R.id.hp_bill_month).text)
        assertEquals("0", zero.findViewById<TextView>(R.id.hp_month_balance).text)
        // Choosing an empty year must not close the screen.
        assertFalse(activity.isFinishing)
    }
}
