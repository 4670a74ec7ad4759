// Stand-in for AChartEngine's SimpleSeriesRenderer: keeps a slice's colour (the chart draws no values, so their format is not kept).
package org.achartengine.renderer;

import java.text.NumberFormat;

public class SimpleSeriesRenderer {

    private int color;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setChartValuesFormat(NumberFormat format) {
    }
}
