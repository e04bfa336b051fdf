// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not on Maven Central): a point.
package com.github.mikephil.charting.data

open class Entry(val x: Float, val y: Float)
