// Stand-in for AChartEngine's SimpleSeriesRenderer: keeps a slice's colour and value format.
package org.achartengine.renderer;

import java.text.NumberFormat;

public class SimpleSeriesRenderer {

    private int color;
    private NumberFormat chartValuesFormat;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setChartValuesFormat(NumberFormat format) {
        this.chartValuesFormat = format;
    }

    public NumberFormat getChartValuesFormat() {
        return chartValuesFormat;
    }
}
