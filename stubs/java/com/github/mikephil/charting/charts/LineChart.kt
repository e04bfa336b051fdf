// Stand-in for MPAndroidChart's LineChart (com.github.PhilJay:MPAndroidChart, not on Maven Central).
package com.github.mikephil.charting.charts

import android.content.Context
import android.util.AttributeSet
import android.view.View

class LineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
