package com.ly.account.efficient.app

import android.app.Application
import android.content.Context
import com.tencent.mmkv.MMKV

class GXMyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        CONTEXT = this
        MMKV.initialize(this)
    }

    companion object {
        lateinit var CONTEXT: Context
    }
}
