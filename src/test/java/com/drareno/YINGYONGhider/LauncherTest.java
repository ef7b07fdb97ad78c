package com.drareno.YINGYONGhider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.drareno.hidelauncher.ChoseWidgetActivity;
import com.drareno.hidelauncher.builtinwidget.BuiltInWidgetView;
import com.drareno.hidelauncher.builtinwidget.PlaceHolderWidget;
import com.drareno.hidelauncher.builtinwidget.weather.WeatherClockWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void startShowsPlaceholderCellTaggedWithItsInfo() {
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        DragLayer dragLayer = launcher.getDragLayer();
        assertEquals(1, dragLayer.getChildCount());
        BuiltInWidgetView cell = (BuiltInWidgetView) dragLayer.getChildAt(0);
        assertTrue(cell instanceof PlaceHolderWidget);
        assertEquals(Launcher.WIDGET_CELL_ID, ((LauncherWidgetInfo) cell.getTag()).getId());
        assertEquals(1, cell.getSpanX());
    }
}
