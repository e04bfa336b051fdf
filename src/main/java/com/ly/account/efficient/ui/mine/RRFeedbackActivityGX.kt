/*
 * Sends user feedback. The trimmed text must not be empty; it is then wrapped in a GXFeedbackBean
 * and passed to RemoteDataSource.feedback.
 */
package com.ly.account.efficient.ui.mine

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import app.repository.datasource.RemoteDataSource
import app.theme.showToast
import com.ly.account.efficient.R
import com.ly.account.efficient.bean.GXFeedbackBean
import com.ly.account.efficient.bean.base.GXResultData
import com.ly.account.efficient.ui.base.GXBaseActivity
import com.ly.account.efficient.util.RxUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 意见反馈
 */
class RRFeedbackActivityGX : GXBaseActivity() {
    override fun setLayoutId(): Int = R.layout.activity_feedback

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        RxUtils.doubleClick(findViewById(R.id.tv_submit)) {
            val content = findViewById<EditText>(R.id.et_feedback).text.toString().trim()
            if (content.isEmpty()) {
                showToast("请输入反馈内容")
                return@doubleClick
            }
            CoroutineScope(Dispatchers.Main).launch {
                // The result is a sealed type. Success shows the server's data, or 反馈成功 when it is
                // null, and closes the screen. Error shows the exception message, or 反馈失败, and
                // leaves the text in place for another try.
                when (val result = RemoteDataSource().feedback(GXFeedbackBean(content))) {
                    is GXResultData.Success -> {
                        showToast(result.data ?: "反馈成功")
                        finish()
                    }
                    is GXResultData.Error -> showToast(result.exception.message ?: "反馈失败")
                }
            }
        }
    }
}
