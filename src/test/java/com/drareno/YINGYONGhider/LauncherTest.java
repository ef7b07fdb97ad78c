/*
 * Robolectric tests that drive Launcher, ChoseWidgetActivity, DragLayer and the widget manager
 * through their public calls. They cover the placeholder cell on first start, the widget
 * catalogue, choosing a widget for the cell and seeing it after a resume, and the timing of long
 * presses and touch-end callbacks. Each test starts from fresh preferences, so a stored choice
 * does not carry over.
 */
package com.drareno.YINGYONGhider;

import static com.drareno.hidelauncher.notif.OverlayTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.drareno.hidelauncher.ChoseWidgetActivity;
import com.drareno.hidelauncher.builtinwidget.BuiltInWidgetInfo;
import com.drareno.hidelauncher.builtinwidget.BuiltInWidgetManager;
import com.drareno.hidelauncher.builtinwidget.BuiltInWidgetView;
import com.drareno.hidelauncher.builtinwidget.PlaceHolderWidget;
import com.drareno.hidelauncher.builtinwidget.PlaceHolderWidgetInfo;
import com.drareno.hidelauncher.builtinwidget.weather.WeatherClockWidget;
import com.drareno.hidelauncher.builtinwidget.weather.WeatherWidgetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private static BuiltInWidgetView cell(Launcher launcher) {
        // Fails unless the layer holds exactly one child, which also checks that rebinding removed
        // the old cell view.
        assertEquals(1, launcher.getDragLayer().getChildCount());
        return (BuiltInWidgetView) launcher.getDragLayer().getChildAt(0);
    }

    private static ListView widgetList(ChoseWidgetActivity chooser) {
        // The ListView is the only child of the content frame that setContentView filled.
        return (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startShowsPlaceholderCellTaggedWithItsInfo() {
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        BuiltInWidgetView cell = cell(launcher);
        assertTrue(cell instanceof PlaceHolderWidget);
        assertEquals(Launcher.WIDGET_CELL_ID, ((LauncherWidgetInfo) cell.getTag()).getId());
        assertEquals(1, cell.getSpanX());
        // The placeholder spans one column, so its width is the screen width divided by the four
        // grid columns.
        assertEquals(launcher.getResources().getDisplayMetrics().widthPixels / 4, cell.getLayoutParams().width);
    }

    @Test
    public void catalogueListsOnlyAvailableWidgets() {
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        BuiltInWidgetManager manager = BuiltInWidgetManager.getInstance(launcher);
        ArrayList<BuiltInWidgetInfo> widgets = manager.getWidgets();
        assertEquals(1, widgets.size());
        assertTrue(widgets.get(0) instanceof WeatherWidgetInfo);
        // The no-argument list leaves out one of the two widgets that getWidgets(false) returns.
        // An unknown id yields null.
        assertEquals(2, manager.getWidgets(false).size());
        assertTrue(manager.getWidget(2001) instanceof PlaceHolderWidgetInfo);
        assertNull(manager.getWidget(1234));
        assertTrue(manager.getWidget(2002).createView(launcher) instanceof WeatherClockWidget);
    }

    @Test
    public void placeholderTapChoosesWeatherWidgetForTheCell() {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        BuiltInWidgetView cell = cell(launcher);
        // Clicking the placeholder's first child must start the chooser with this cell's id.
        cell.getChildAt(0).performClick();

        Intent chose = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ChoseWidgetActivity.class.getName(), chose.getComponent().getClassName());
        assertEquals(Launcher.WIDGET_CELL_ID, chose.getIntExtra("widget_info_id", -1));

        ChoseWidgetActivity chooser = Robolectric.buildActivity(ChoseWidgetActivity.class, chose).setup().get();
        assertFalse(chooser.isFinishing());
        shadowOf(widgetList(chooser)).performItemClick(0);
        assertTrue(chooser.isFinishing());

        // Pausing and resuming runs bindWidget again, which finds the stored weather id and swaps
        // the view; a brand-new launcher reads the same stored id.
        controller.pause().resume();
        assertTrue(cell(launcher) instanceof WeatherClockWidget);
        assertEquals(2, cell(launcher).getSpanY());
        assertTrue(cell(Robolectric.setupActivity(Launcher.class)) instanceof WeatherClockWidget);
    }

    @Test
    public void chooserWithoutCellStoresNothing() {
        ChoseWidgetActivity chooser = Robolectric.setupActivity(ChoseWidgetActivity.class);
        // Started without the widget_info_id extra, the chooser stores nothing, so a new launcher
        // still shows the placeholder.
        shadowOf(widgetList(chooser)).performItemClick(0);
        assertTrue(chooser.isFinishing());
        assertTrue(cell(Robolectric.setupActivity(Launcher.class)) instanceof PlaceHolderWidget);
    }

    @Test
    public void longPressPerformsLongClickAfterTimeoutAndTouchEndReachesListener() {
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        BuiltInWidgetView cell = cell(launcher);
        AtomicInteger longClicks = new AtomicInteger();
        cell.setOnLongClickListener(v -> longClicks.incrementAndGet() > 0);
        DragLayer dragLayer = launcher.getDragLayer();
        long timeout = ViewConfiguration.getLongPressTimeout();

        // The press lands on the cell in the top-left corner. At 50 ms before the timeout no long
        // click has run, and 50 ms after it exactly one has.
        dragLayer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(timeout - 50));
        assertEquals(0, longClicks.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, longClicks.get());
        dragLayer.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));

        // A press released before the timeout performs nothing
        dragLayer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        // An up before the timeout removes the pending check, so idling for two timeouts runs
        // nothing more.
        dragLayer.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * timeout));
        assertEquals(1, longClicks.get());
    }

    @Test
    public void dragLayerTellsListenerOnceWhenTouchEnds() {
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        DragLayer dragLayer = launcher.getDragLayer();
        AtomicInteger completes = new AtomicInteger();
        dragLayer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        // The listener is set in the middle of a gesture; the move does not call it, the cancel
        // does, and the following up finds it already cleared, so the count stays 1.
        dragLayer.setTouchCompleteListener(completes::incrementAndGet);
        dragLayer.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 10));
        assertEquals(0, completes.get());
        dragLayer.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 10, 10));
        dragLayer.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        assertEquals(1, completes.get());
    }
}
