/*
 * Builds a SlidingUpPanelLayout by hand, with a content frame and a panel whose 50 px handle is
 * the drag view, in a 400 x 800 window. The test checks the panel's top and the layout's max
 * height at the start, after collapsePanel and after expandPanel. It also checks which rest
 * callbacks the listener got. The main looper is idled after each change, so any settle animation
 * finishes before the check.
 */
package com.altario.p2g.gui.misc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlidingUpPanelLayoutTest {

    /**
     * The page browser switches between the full page (panel expanded) and the item listing
     * (panel collapsed) on what the panel reports when it comes to rest.
     */
    @Test
    public void collapseAndExpandReportWhereThePanelRests() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlidingUpPanelLayout layout = new SlidingUpPanelLayout(activity);
        layout.addView(new FrameLayout(activity));
        LinearLayout panel = new LinearLayout(activity);
        View handle = new View(activity);
        // The handle is 50 px tall, which is where 750 = 800 - 50 in the checks below comes from.
        panel.addView(handle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        layout.addView(panel);
        layout.setDragView(handle);
        // Records the rest callbacks in the order they arrive; onPanelSlide is left empty.
        final List<String> events = new ArrayList<String>();
        layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View p, float slideOffset) {
            }

            @Override
            public void onPanelCollapsed(View p) {
                events.add("collapsed");
            }

            @Override
            public void onPanelExpanded(View p) {
                events.add("expanded");
            }

            @Override
            public void onPanelAnchored(View p) {
                events.add("anchored");
            }
        });
        activity.setContentView(layout, new ViewGroup.LayoutParams(400, 800));
        // Idling lets the first layout pass run, so the panel's position can be read.
        shadowOf(Looper.getMainLooper()).idle();
        // Expanded at the start: only the handle shows, below the content's full height.
        assertEquals(750, panel.getTop());
        // The max height equals the 800 px window minus the 50 px handle.
        assertEquals(750, layout.getMaxHeight());

        layout.collapsePanel();
        // Two seconds of looper time lets the collapse reach rest, with the panel's top at the
        // layout's top edge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, panel.getTop());

        layout.expandPanel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(750, panel.getTop());
        // Exactly two events arrive in this order: none for the starting state and no "anchored".
        assertEquals("[collapsed, expanded]", events.toString());
    }
}
