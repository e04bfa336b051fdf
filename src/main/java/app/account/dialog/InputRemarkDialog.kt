package app.account.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ColorLabelAdapter
import com.ly.account.efficient.R
import com.ly.account.efficient.util.BillUtils

/**
 * A remark and a tag; the saved tags are offered, and a tag confirmed here is saved.
 */
class InputRemarkDialog(private val activity: FragmentActivity, private var remark: String, private var label: String) :
    DialogFragment() {
    interface OnRemarkListener {
        fun getRemark(remark: String, tagName: String)
    }

    private var listener: OnRemarkListener? = null

    fun setOnRemarkListener(listener: OnRemarkListener) {
        this.listener = listener
    }

    fun setRemarkAndLabel(remark: String, label: String) {
        this.remark = remark
        this.label = label
        view?.let { showValues(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_input_remark, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = ColorLabelAdapter(activity)
        val labels = view.findViewById<RecyclerView>(R.id.rv_labels)
        labels.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        labels.adapter = adapter
        adapter.setNewInstance(BillUtils.getBillLabelList())
        adapter.setOnItemClickListener { _, _, position ->
            view.findViewById<EditText>(R.id.et_label).setText(adapter.data[position].labelContent)
        }
        view.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            val remark = view.findViewById<EditText>(R.id.et_remark).text.toString().trim()
            val label = view.findViewById<EditText>(R.id.et_label).text.toString().trim()
            if (label.isNotEmpty()) BillUtils.insertBillLabel(label)
            listener?.getRemark(remark, label)
            dismiss()
        }
        showValues(view)
    }

    private fun showValues(view: View) {
        view.findViewById<EditText>(R.id.et_remark).setText(remark)
        view.findViewById<EditText>(R.id.et_label).setText(label)
    }
}
