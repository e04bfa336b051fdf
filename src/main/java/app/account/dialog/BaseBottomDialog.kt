package app.account.dialog

import android.animation.AnimatorSet
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity

/**
 * A dialog at the bottom of the screen: the subclass gives its layout and sets up its views in
 * initView once the layout is set.
 */
abstract class BaseBottomDialog(activity: FragmentActivity) : Dialog(activity) {
    abstract fun getLayoutId(): Int
    abstract fun initView()

    open fun getDimAmount(): Float = 0.5f
    open fun getWidthRatio(): Float = 1f
    open fun getEnterAnimator(): AnimatorSet? = null
    open fun getExitAnimator(): AnimatorSet? = null
    open fun getEmptyResult(): Any? = null
    open fun getEmptyState(): Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setDimAmount(getDimAmount())
            it.setLayout((context.resources.displayMetrics.widthPixels * getWidthRatio()).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        initView()
        getEnterAnimator()?.start()
    }
}
