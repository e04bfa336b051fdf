// Stand-in for MPAndroidChart's LineDataSet and LineData: the points of one line.
package com.github.mikephil.charting.data

class LineDataSet(val entries: List<Entry>, val label: String)

class LineData(val dataSet: LineDataSet)
