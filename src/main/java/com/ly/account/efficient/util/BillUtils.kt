/*
 * Stores the logged-out user's bills, books and recent tags as JSON strings in SPUtils, one whole
 * list per key. Every change reads the full list through read, changes the parsed objects in place
 * and writes the whole list back. Bills are grouped per month and book into a GXHomeBillBean.
 * saveBill and deleteBill keep its day entries and totals in step: each added or removed amount
 * changes both its day's and its month's income or expense total. Ids for days and bills come from
 * a counter that is also kept in SPUtils.
 */
package com.ly.account.efficient.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ly.account.efficient.R
import com.ly.account.efficient.bean.CreateAccountTypeRequst
import com.ly.account.efficient.bean.GXHomeBillBean
import com.ly.account.efficient.bean.GXLocalBillBean
import com.ly.account.efficient.bean.LabelBean
import com.ly.account.efficient.bean.GXSingleBillBean
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The logged-out user's data, kept as JSON in SPUtils: bills by month and book, books and tags.
 */
object BillUtils {
    private val gson = Gson()
    /**
     * Keys of the three JSON lists in SPUtils.
     */
    private const val BILLS = "local_bills"
    private const val BOOKS = "local_books"
    private const val LABELS = "local_labels"

    /** Expense and income categories with their icons. */
    val expenseLabels = linkedMapOf("餐饮" to R.mipmap.ic_label_food, "购物" to R.mipmap.ic_label_shopping,
        "交通" to R.mipmap.ic_label_traffic, "其他" to R.mipmap.ic_label_other)
    val incomeLabels = linkedMapOf("工资" to R.mipmap.ic_label_salary, "理财" to R.mipmap.ic_label_finance)

    /** The name of book 1 to 6. */
    fun getBooksName(booksType: Int): String = when (booksType) {
        2 -> "日常账本"
        3 -> "宠物账本"
        4 -> "生意账本"
        5 -> "家庭账本"
        6 -> "理财账本"
        else -> "标准账本"
    }

    /**
     * Looks in the expense labels first, then the income labels, and falls back to the "other"
     * icon for unknown or null names.
     */
    fun getLabelIcon(billName: String?): Int =
        expenseLabels[billName] ?: incomeLabels[billName] ?: R.mipmap.ic_label_other

    /**
     * Null when nothing is stored yet; each call parses a new list from the stored JSON.
     */
    fun getBillList(): MutableList<GXLocalBillBean>? = read(BILLS, object : TypeToken<MutableList<GXLocalBillBean>>() {})

    /**
     * Replaces the whole stored list with the JSON of list.
     */
    fun setBillList(list: List<GXLocalBillBean>) = SPUtils.getInstance().put(BILLS, gson.toJson(list))

    /** The month's bills of one book, an empty month when there are none. */
    fun getMonthBill(month: String, booksType: Int): GXHomeBillBean =
        getBillList()?.firstOrNull { it.date == month && it.booksType == booksType }?.jzHomeBillBean ?: GXHomeBillBean()

    /**
     * Removes one bill from the month of that book, taking its amount off the day's and the month's
     * totals; a day left without bills goes too.
     */
    fun deleteBill(month: String, booksType: Int, dailyBillId: Long, billId: Long) {
        // If any lookup finds nothing (no stored bills, month, day or bill), the call ends with
        // nothing changed.
        val bills = getBillList() ?: return
        val monthBill = bills.firstOrNull { it.date == month && it.booksType == booksType }?.jzHomeBillBean ?: return
        val day = monthBill.dailyBillDetailList?.firstOrNull { it.id == dailyBillId } ?: return
        val bill = day.userAccountBooks?.firstOrNull { it.id == billId } ?: return
        val amount = BigDecimal(bill.billAmount)
        // Only the name "收入" counts as income; any other name is taken off the expense totals.
        // E.g. removing 30.50 from a day at 100.00 leaves 69.50.
        if (bill.billTypeName == "收入") {
            day.incomeAmount = BigDecimal(day.incomeAmount).subtract(amount).toString()
            monthBill.totalIncomeAmount = BigDecimal(monthBill.totalIncomeAmount).subtract(amount).toString()
        } else {
            day.expenditureAmount = BigDecimal(day.expenditureAmount).subtract(amount).toString()
            monthBill.totalExpenditureAmount = BigDecimal(monthBill.totalExpenditureAmount).subtract(amount).toString()
        }
        day.userAccountBooks!!.remove(bill)
        // A day with no bills left is removed from the month, but the month entry itself stays
        // even when it is empty.
        if (day.userAccountBooks!!.isEmpty()) monthBill.dailyBillDetailList!!.remove(day)
        // bills holds the objects changed above, so writing it back saves those changes.
        setBillList(bills)
    }

    /**
     * Adds a bill to its day (yyyy-MM-dd) of its month and book, adding its amount to the day's and
     * the month's totals. A bill without an id gets a new one; the bean is given its ids.
     */
    fun saveBill(bean: GXSingleBillBean) {
        val date = bean.billDate!!
        // The first seven characters are the month: "2024-05-17" gives "2024-05".
        val month = date.substring(0, 7)
        val bills = getBillList() ?: mutableListOf()
        val local = bills.firstOrNull { it.date == month && it.booksType == bean.booksType }
            ?: GXLocalBillBean(month, bean.booksType, GXHomeBillBean()).also { bills.add(it) }
        // The !! calls require the GXHomeBillBean to have its day list present, including a newly
        // created one.
        val monthBill = local.jzHomeBillBean!!
        val days = monthBill.dailyBillDetailList!!
        val day = days.firstOrNull { it.billDate == date } ?: GXHomeBillBean.DailyBillDetail().also {
            it.id = newId()
            it.billDate = date
            it.weekFlag = weekOf(date)
            days.add(it)
            // Newest day first; comparing yyyy-MM-dd strings orders them by date.
            days.sortByDescending { d -> d.billDate }
        }
        val amount = BigDecimal(bean.billAmount)
        // A null or 0 id counts as no id. The bean gets the new id and its day's id written back.
        if (bean.id == null || bean.id == 0L) bean.id = newId()
        bean.dailyBillId = day.id
        val bill = GXHomeBillBean.DailyBillDetail.UserAccountBook()
        bill.id = bean.id!!
        bill.dailyBillId = day.id
        bill.billType = bean.billType
        // billType 1 is income and any other value is expense, the same rule the totals below use;
        // deleteBill later decides by this name.
        bill.billTypeName = if (bean.billType == 1) "收入" else "支出"
        bill.billName = bean.billName
        bill.billAmount = bean.billAmount!!
        bill.billDate = date
        bill.remarks = bean.remarks
        bill.tagName = bean.tagName
        bill.booksType = bean.booksType
        day.userAccountBooks!!.add(bill)
        if (bean.billType == 1) {
            day.incomeAmount = BigDecimal(day.incomeAmount).add(amount).toString()
            monthBill.totalIncomeAmount = BigDecimal(monthBill.totalIncomeAmount).add(amount).toString()
        } else {
            day.expenditureAmount = BigDecimal(day.expenditureAmount).add(amount).toString()
            monthBill.totalExpenditureAmount = BigDecimal(monthBill.totalExpenditureAmount).add(amount).toString()
        }
        setBillList(bills)
    }

    /**
     * Reads a counter stored as a string, adds one and writes it back. With nothing stored it
     * starts from "0", so the first id is 1.
     */
    private fun newId(): Long {
        val id = SPUtils.getInstance().getString("local_id", "0").toLong() + 1
        SPUtils.getInstance().put("local_id", id.toString())
        return id
    }

    private fun weekOf(date: String): String {
        val calendar = Calendar.getInstance()
        calendar.time = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date)!!
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the -1: 2024-05-17 is day 6, which gives
        // 星期五.
        return arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")[calendar.get(Calendar.DAY_OF_WEEK) - 1]
    }

    /** The books; the standard book 1 is always first. */
    fun getBillTypeList(): MutableList<CreateAccountTypeRequst> {
        val books = read(BOOKS, object : TypeToken<MutableList<CreateAccountTypeRequst>>() {}) ?: mutableListOf()
        // When the stored list lacks the standard book, it is added at the front of the returned
        // list; this call alone does not save it.
        if (books.none { it.booksType == 1 }) books.add(0, CreateAccountTypeRequst().apply { booksType = 1 })
        return books
    }

    fun insertBillType(book: CreateAccountTypeRequst) {
        val books = getBillTypeList()
        // A book whose booksType already exists is ignored. The saved list includes the standard
        // book that getBillTypeList may have added.
        if (books.none { it.booksType == book.booksType }) books.add(book)
        SPUtils.getInstance().put(BOOKS, gson.toJson(books))
    }

    /** Removes the book and its bills; the standard book stays. */
    fun deleteBillType(booksType: Int) {
        // The standard book is never deleted.
        if (booksType == 1) return
        SPUtils.getInstance().put(BOOKS, gson.toJson(getBillTypeList().filter { it.booksType != booksType }))
        // Also drops the book's bills from every month.
        setBillList(getBillList().orEmpty().filter { it.booksType != booksType })
    }

    fun clearBillType() = SPUtils.getInstance().put(BOOKS, null)

    fun getBillLabelList(): MutableList<LabelBean> =
        read(LABELS, object : TypeToken<MutableList<LabelBean>>() {}) ?: mutableListOf()

    /** Keeps the six newest tags, as many as ColorLabelAdapter has colours for. */
    fun insertBillLabel(label: String) {
        val labels = getBillLabelList()
        // A repeated tag moves to the front instead of appearing twice. Starting from
        // [a,b,c,d,e,f], inserting g gives [g,a,b,c,d,e], and inserting c gives [c,a,b,d,e,f].
        labels.removeAll { it.labelContent == label }
        labels.add(0, LabelBean(label))
        SPUtils.getInstance().put(LABELS, gson.toJson(labels.take(6)))
    }

    fun clearBillLabel() = SPUtils.getInstance().put(LABELS, null)

    private fun <T> read(key: String, type: TypeToken<T>): T? {
        val json = SPUtils.getInstance().getString(key, "")
        // An empty or missing value reads as null, which each caller turns into null or an empty
        // list.
        return if (json.isEmpty()) null else gson.fromJson(json, type.type)
    }
}
