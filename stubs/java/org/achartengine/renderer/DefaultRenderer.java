// Stand-in for AChartEngine's DefaultRenderer: keeps the series renderers and the background the plain pie uses; the text settings are not kept (no text is drawn).
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

    private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
    private int backgroundColor;
    private boolean applyBackgroundColor;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setApplyBackgroundColor(boolean applyBackgroundColor) {
        this.applyBackgroundColor = applyBackgroundColor;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    /**
     * This setter and the ones below ignore their argument, whereas AChartEngine's DefaultRenderer
     * stores these legend, label and title settings for the chart to use.
     */
    public void setShowLegend(boolean showLegend) {
    }

    public void setShowLabels(boolean showLabels) {
    }

    public void setLabelsTextSize(float labelsTextSize) {
    }

    public void setLegendTextSize(float legendTextSize) {
    }

    public void setDisplayValues(boolean displayValues) {
    }

    public void setLabelsColor(int labelsColor) {
    }

    public void setChartTitle(String chartTitle) {
    }

    public void setChartTitleTextSize(float chartTitleTextSize) {
    }
}
