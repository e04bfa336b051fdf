/*
 * Extension properties that give MortgageFragment the views of its layout by id. Each access looks
 * the view up again through requireView, so using one before the view is created, or after it is
 * destroyed, throws.
 */
package com.ly.account.efficient.ui.mortage

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ly.account.efficient.R

// The views of home_activity_mortgage under the names MortgageFragment uses, found by id.
val MortgageFragment.rl_mortgage_top: View get() = requireView().findViewById(R.id.rl_mortgage_top)
val MortgageFragment.mor_btn_business: TextView get() = requireView().findViewById(R.id.mor_btn_business)
val MortgageFragment.mor_btn_provident_fund: TextView get() = requireView().findViewById(R.id.mor_btn_provident_fund)
val MortgageFragment.mor_btn_combination: TextView get() = requireView().findViewById(R.id.mor_btn_combination)
val MortgageFragment.viewPager: ViewPager get() = requireView().findViewById(R.id.viewPager)
