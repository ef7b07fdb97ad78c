/*
 * Metadata for the weather and clock widget registered as id 2002. It is a resizable 4x2 widget
 * that always reports itself available. Its name and preview resources let it pass the
 * getWidgets(true) filter. createView builds WeatherClockWidget through that view's (Context)
 * constructor.
 */
package com.drareno.hidelauncher.builtinwidget.weather;

import android.content.Context;

import com.drareno.YINGYONGhider.R;
import com.drareno.hidelauncher.builtinwidget.BuiltInWidgetInfo;
import com.drareno.hidelauncher.builtinwidget.BuiltInWidgetView;

public class WeatherWidgetInfo extends BuiltInWidgetInfo {

	public WeatherWidgetInfo(Context context, int widgetId) {
		super(context, widgetId);
	}
	
    
	@Override
	public int getNameRes() {
		return R.string.weather_widget_name;
	}

	@Override
	public boolean isResizable() {
		return true;
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}
	
    /**
     * Four columns by two rows; the inherited getSpanX and getSpanY return these values.
     */
    @Override
    public int getDefaultSpanX() {
    	return 4;
    }
    
    @Override
    public int getDefaultSpanY() {
    	return 2;
    }
    
    
    @Override
	public Class<? extends BuiltInWidgetView> getViewClass() {
		return WeatherClockWidget.class;
	}

	@Override
	public int getPreviewRes() {
		return R.drawable.img_widget_weather_preview;
	}

}
