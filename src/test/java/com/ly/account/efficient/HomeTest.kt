/*
 * Tests the home screen's bill list, month switch, books dialog and row actions, both for local
 * bills saved through BillUtils and for server bills after logging in on the stub server. rows
 * turns each laid-out row into its visible texts, so a whole list can be compared with one list of
 * strings. Day header rows carry the date with income and spend, and bill rows carry the name, the
 * tag and a signed amount. rowView and bookRows run the same layout pass before they reach child
 * views.
 */
package com.ly.account.efficient

import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.dialog.AccountTypeListDialog
import app.account.dialog.AddAccountDialog
import com.ly.account.efficient.ui.MainActivityGX
import com.ly.account.efficient.ui.calendarview.CalendarView
import com.ly.account.efficient.ui.home.NewHomeFragmentGX
import com.ly.account.efficient.ui.home.SelectDateDialog
import com.ly.account.efficient.ui.home.bill.BillTypeDetailActivityGX
import com.ly.account.efficient.ui.home.bill.RRBillDetailsActivityGX
import com.ly.account.efficient.util.BillUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomeTest : AppTest() {
    /**
     * The home page is found among the main activity's fragments; it holds the books dialog that
     * openBooks reads.
     */
    private fun home(activity: MainActivityGX) =
        activity.supportFragmentManager.fragments.first { it is NewHomeFragmentGX } as NewHomeFragmentGX

    private fun rows(activity: MainActivityGX): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.rv_home_bill)
        // measure(0, 0) is UNSPECIFIED; laying out at 1080×5000 makes the RecyclerView create
        // child views only for the rows that fit in that height.
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            // Only the visible views among these ids are kept and joined by spaces, so a header
            // reads like "yyyy-MM-02 收入：100 支出：12.5" and a bill like "餐饮 午饭 -12.5".
            listOf(R.id.tv_date, R.id.tv_income, R.id.tv_spending, R.id.tv_bill, R.id.tv_label, R.id.tv_money)
                .mapNotNull { row.findViewById<TextView>(it)?.takeIf { v -> v.visibility == View.VISIBLE }?.text }
                .joinToString(" ")
        }
    }

    private fun rowView(activity: MainActivityGX, index: Int, id: Int): View {
        // Called only for its layout pass, so that the child at index exists.
        rows(activity)
        return activity.findViewById<RecyclerView>(R.id.rv_home_bill).getChildAt(index).findViewById(id)
    }

    @Test
    fun localMonthListShowsBillsOfTheBookByDay() {
        // Book 2's bill on day 05 stays out of the book 1 list: day 05 shows only 交通, and the
        // month spend is 3 + 12.5 = 15.5.
        BillUtils.saveBill(bill("02", "餐饮", "12.5", tag = "午饭"))
        BillUtils.saveBill(bill("02", "工资", "100", type = 1))
        BillUtils.saveBill(bill("05", "交通", "3"))
        BillUtils.saveBill(bill("05", "购物", "50", books = 2))
        val activity = startMain()
        // Days run newest first, and each header comes just before its own bills.
        assertEquals(listOf("$month-05 支出：3", "交通 -3", "$month-02 收入：100 支出：12.5", "餐饮 午饭 -12.5", "工资 100"),
            rows(activity))
        assertEquals("$month", activity.findViewById<TextView>(R.id.tv_home_date).text)
        assertEquals("支出 15.5", activity.findViewById<TextView>(R.id.tv_month_expend).text)
    }

    @Test
    fun serverMonthListAndPullToRefresh() {
        loginOnServer("13800000001")
        serverBill("13800000001", bill("03", "餐饮", "20"))
        val activity = startMain()
        // One server bill gives two rows, its day header and the bill.
        waitUntil("server bills") { rows(activity).size == 2 }
        serverBill("13800000001", bill("04", "工资", "300", type = 1))
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refresh_home)
        // autoRefresh is retried whenever the layout is idle until the new day's header and bill
        // make four rows; server amounts show two decimals, so 300 becomes 300.00.
        waitUntil("refreshed") { if (refresh.state == RefreshState.None) refresh.autoRefresh(); rows(activity).size == 4 }
        assertEquals("$month-04 收入：300.00", rows(activity)[0])
    }

    @Test
    fun choosingAMonthScrollsTheCalendarAndReloads() {
        // The bill is dated in a fixed past month, so this month's list starts empty.
        BillUtils.saveBill(bill("01", "餐饮", "8").apply { billDate = "2024-03-01" })
        val activity = startMain()
        assertTrue(rows(activity).isEmpty())
        click(activity, R.id.tv_home_date)
        val dialog = ShadowDialog.getLatestDialog() as SelectDateDialog
        dialog.yearPicker.value = 2024
        dialog.monthPicker.value = 3
        dialog.confirmButton.performClick()
        idle()
        assertEquals("2024-03", activity.findViewById<TextView>(R.id.tv_home_date).text)
        // The calendar moves to the chosen month, curMonth 3, and the list reloads with that
        // month's bill.
        assertEquals(3, activity.findViewById<CalendarView>(R.id.calendarView).curMonth)
        assertEquals(listOf("2024-03-01 支出：8", "餐饮 -8"), rows(activity))
    }

    private fun openBooks(activity: MainActivityGX): AccountTypeListDialog {
        click(activity, R.id.tv_account_type)
        // The dialog is read from the home fragment's field after the click has opened it.
        return home(activity).mWCAccountTypeListDialog!!
    }

    private fun bookRows(dialog: AccountTypeListDialog): RecyclerView {
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rv_account_type)
        list.measure(0, 0); list.layout(0, 0, 1080, 3000)
        return list
    }

    @Test
    fun booksArePickedAddedAndDeletedLocally() {
        // The bill sits in book 2, which does not exist yet as a book.
        BillUtils.saveBill(bill("06", "购物", "50", books = 2))
        val activity = startMain()
        var dialog = openBooks(activity)
        dialog.requireView().findViewById<View>(R.id.tv_add_account).performClick()
        idle()
        val add = ShadowDialog.getLatestDialog() as AddAccountDialog
        // Adding the daily book locally gives books 1 and 2; picking row 1 switches home to that
        // book and shows its bill in row 1.
        add.findViewById<View>(R.id.iv_add_daily).performClick()
        idle()
        assertEquals(listOf(1, 2), BillUtils.getBillTypeList().map { it.booksType })
        bookRows(dialog).getChildAt(1).performClick()
        idle()
        assertEquals("日常账本", activity.findViewById<TextView>(R.id.tv_account_type).text)
        assertEquals("购物 -50", rows(activity)[1])
        dialog = openBooks(activity)
        // In edit mode, row 0, the standard book, shows no delete button.
        dialog.requireView().findViewById<View>(R.id.tv_edit).performClick()
        val list = bookRows(dialog)
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.iv_delete).visibility)
        list.getChildAt(1).findViewById<View>(R.id.iv_delete).performClick()
        idle()
        // Deleting book 2 also removes its bills and switches home back to book 1, "标准账本".
        assertEquals(listOf(1), BillUtils.getBillTypeList().map { it.booksType })
        assertEquals("标准账本", activity.findViewById<TextView>(R.id.tv_account_type).text)
        assertTrue(BillUtils.getBillList()!!.none { it.booksType == 2 })
    }

    @Test
    fun booksOnTheServerRefuseADuplicateAndTheDetailPageCreatesOne() {
        // While logged in, book changes go to the stub server.
        loginOnServer("13800000002")
        val activity = startMain()
        val dialog = openBooks(activity)
        dialog.requireView().findViewById<View>(R.id.tv_add_account).performClick()
        idle()
        val add = ShadowDialog.getLatestDialog() as AddAccountDialog
        add.findViewById<View>(R.id.iv_add_pet).performClick()
        // The pet book arrives on the server as type 3; adding the standard book a second time is
        // refused with the toast "该账本已存在".
        waitUntil("book created") { 3 in server.userOf("13800000002").books }
        add.findViewById<View>(R.id.iv_add_stand).performClick()
        waitToast("该账本已存在")
        // The family book opens a detail page instead of being created at once; tv_use then
        // creates type 5 on the server and returns it as "accounttype".
        add.findViewById<View>(R.id.iv_family_account).performClick()
        val detail = next<BillTypeDetailActivityGX>(activity)
        assertEquals("家庭账本", detail.findViewById<TextView>(R.id.tv_account_title).text)
        detail.findViewById<View>(R.id.tv_use).performClick()
        waitUntil("detail closed") { detail.isFinishing }
        val result = shadowOf(detail).resultIntent
        assertEquals(5, result.getIntExtra("accounttype", 0))
        assertTrue(5 in server.userOf("13800000002").books)
        // The detail's result is fed to main by hand with code 101, after which the family book's
        // name shows.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, 101, result)
        idle()
        assertEquals("家庭账本", activity.findViewById<TextView>(R.id.tv_account_type).text)
    }

    @Test
    fun rowsOpenDetailsAndSwipeDeletes() {
        loginOnServer("13800000003")
        serverBill("13800000003", bill("07", "餐饮", "9.9", tag = "早饭"))
        serverBill("13800000003", bill("07", "交通", "2"))
        val activity = startMain()
        // Two bills on one day give three rows: the header and the two bills, with 餐饮 and its tag
        // first.
        waitUntil("bills") { rows(activity).size == 3 }
        rowView(activity, 1, R.id.item_bill_layout).performClick()
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(RRBillDetailsActivityGX::class.java.name, details.component!!.className)
        // The row passes string extras: the amount with two decimals (9.9 becomes "9.90"), the tag
        // and the list's month.
        assertEquals("9.90", details.getStringExtra("billAmount"))
        assertEquals("早饭", details.getStringExtra("tagName"))
        assertEquals("$month", details.getStringExtra("chooseMonth"))
        // Pressing btn_delete on row 2 (交通) leaves only 餐饮 on the server and drops the header's
        // spend to 9.90.
        rowView(activity, 2, R.id.btn_delete).performClick()
        waitUntil("deleted") { rows(activity).size == 2 }
        assertEquals(listOf("餐饮"), server.userOf("13800000003").bills.map { it.billName })
        assertEquals("$month-07 支出：9.90", rows(activity)[0])
    }

    @Test
    fun localSwipeDeleteKeepsTotalsRight() {
        // Local bills 10 + 2.5; deleting row 1 (餐饮) leaves 2.5 in both the header and the month
        // spend.
        BillUtils.saveBill(bill("08", "餐饮", "10"))
        BillUtils.saveBill(bill("08", "交通", "2.5"))
        val activity = startMain()
        rowView(activity, 1, R.id.btn_delete).performClick()
        idle()
        assertEquals(listOf("$month-08 支出：2.5", "交通 -2.5"), rows(activity))
        assertEquals("支出 2.5", activity.findViewById<TextView>(R.id.tv_month_expend).text)
        // Deleting the last bill also removes its day header, so the list ends with no rows.
        rowView(activity, 1, R.id.btn_delete).performClick()
        idle()
        assertFalse(rows(activity).isNotEmpty())
    }
}
