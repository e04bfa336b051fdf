/*
 * Fills each item_account_type_select row from a book-type entry, mapping booksType 1 to 6 to the
 * same titles and icons as the editable list. Here the isshowDeleta flag marks the chosen type and
 * drives the iv_right marker. setSelectedType rewrites that flag on every item and then redraws
 * all rows, so the marker follows the data.
 */
package app.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.account.efficient.R
import com.ly.account.efficient.bean.CreateAccountTypeRequst

class AccountTypeSelectAdapter : BaseQuickAdapter<CreateAccountTypeRequst, BaseViewHolder>(R.layout.item_account_type_select) {


    override fun convert(holder: BaseViewHolder, item: CreateAccountTypeRequst) {
        when (item.booksType) {
            1 -> {
                holder.setText(R.id.tv_title, "标准账本")
                    .setImageResource(R.id.iv_icon, R.mipmap.icon_starbooks)
            }

            2 -> {
                holder.setText(R.id.tv_title, "日常账本")
                    .setImageResource(R.id.iv_icon, R.mipmap.icon_routine)
            }

            3 -> {
                holder.setText(R.id.tv_title, "宠物账本")
                    .setImageResource(R.id.iv_icon, R.mipmap.icon_pet)
            }

            4 -> {
                holder.setText(R.id.tv_title, "生意账本")
                    .setImageResource(R.id.iv_icon, R.mipmap.icon_life)
            }

            5 -> {
                holder.setText(R.id.tv_title, "家庭账本")
                    .setImageResource(R.id.iv_icon, R.mipmap.icon_family)
            }

            6 -> {
                holder.setText(R.id.tv_title, "理财账本")
                    .setImageResource(R.id.iv_icon, R.mipmap.icon_finance)
            }
        }

        if (item.isshowDeleta) {
            // iv_right appears only on rows whose flag was set true by setSelectedType; the others
            // are gone and take no space.
            holder.setVisible(R.id.iv_right, true)
        } else {
            holder.setGone(R.id.iv_right, true)
        }
    }

    // Marks only the item whose book type matches as selected
    fun setSelectedType(selectedType: Int) {
        for (i in data.indices) {
            // For items of types 1, 2, 3 and selectedType 3, only the third flag becomes true; a
            // type that matches no item clears every marker.
            data[i].isshowDeleta = selectedType == data[i].booksType
        }
        notifyDataSetChanged()
    }
}
