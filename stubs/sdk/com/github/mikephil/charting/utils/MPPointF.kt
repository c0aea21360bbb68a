// Stand-in for the chart library (com.github.mikephil.charting), a renderer that is not rebuilt here: the chart
// keeps the data, formatter and marker it is given and draws nothing. See README.
package com.github.mikephil.charting.utils

class MPPointF(val x: Float, val y: Float)
