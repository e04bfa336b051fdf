/*
 * Fills each item_account_type row from a book-type entry: convert maps booksType 1 to 6 to a
 * fixed title and icon, and shows or hides the delete icon from the item's isshowDeleta flag.
 * Whether the icon shows is therefore decided by the data, which setDeleteVisible rewrites for the
 * whole list before redrawing every row. Taps on the delete icon reach the adapter's child click
 * listener, set up in init.
 */
package app.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.account.efficient.R
import com.ly.account.efficient.bean.CreateAccountTypeRequst

class AccountTypeAdapter : BaseQuickAdapter<CreateAccountTypeRequst, BaseViewHolder>(R.layout.item_account_type) {

    init {
        // Registering iv_delete as a child click view sends taps on the icon to the child click
        // listener rather than to the row's item click.
        addChildClickViewIds(R.id.iv_delete)
    }

    override fun convert(holder: BaseViewHolder, item: CreateAccountTypeRequst) {
        // A booksType outside 1 to 6 matches no branch, so title and icon are not set for that
        // row.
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

        // Both branches set the icon's state, so a reused holder never keeps the previous row's
        // visibility; setGone also frees the icon's space.
        if (item.isshowDeleta) {
            holder.setVisible(R.id.iv_delete, true)
        } else {
            holder.setGone(R.id.iv_delete, true)
        }
    }

    // The standard book (type 1) can never be deleted
    fun setDeleteVisible(isvisible: Boolean) {
        for (i in data.indices) {
            if (data[i].booksType == 1) {
                data[i].isshowDeleta = false
            } else {
                data[i].isshowDeleta = isvisible
            }
        }
        // Every item's flag may have changed, so all rows are redrawn rather than single
        // positions.
        notifyDataSetChanged()
    }
}
