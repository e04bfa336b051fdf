// Stand-in for MPAndroidChart's Highlight: the selected point and its pixel position in the chart.
package com.github.mikephil.charting.highlight

class Highlight(val x: Float, val y: Float, val xPx: Float, val yPx: Float)
