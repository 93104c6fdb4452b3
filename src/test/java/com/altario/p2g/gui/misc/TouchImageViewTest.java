/*
 * Checks that a tap on a scalable TouchImageView reaches its CoordinateProductDelegate in bitmap
 * pixels rather than view pixels. A 200 x 100 bitmap is measured and laid out by hand in a 400 x
 * 300 view, tapped at the view's centre, and expected to report (100, 50).
 */
package com.altario.p2g.gui.misc;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.altario.p2g.gui.delegates.CoordinateProductDelegate;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TouchImageViewTest {

    /** A tap on a circular page reaches the hotspot test as a point of the page image itself. */
    @Test
    public void tapIsReportedInImagePixelsWhateverTheFit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TouchImageView page = new TouchImageView(activity);
        // The anonymous delegate writes into this array, because a local variable it captures must
        // be effectively final; productId is ignored.
        final float[] tapped = new float[2];
        page.setDelegate(new CoordinateProductDelegate() {
            @Override
            public void onCoordinateSelected(float x, float y, int productId) {
                tapped[0] = x;
                tapped[1] = y;
            }
        });
        page.setScalable(true);
        // A 200 x 100 page shown in a 400 x 300 view is drawn twice its size, 50 px down.
        page.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // The view is measured and laid out by hand, since it is never attached to a window.
        page.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 400, 300);

        long now = SystemClock.uptimeMillis();
        // In view space the tap is at (200, 150); taking away the 50 px offset gives (200, 100),
        // and dividing by the scale of 2 gives (100, 50).
        page.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 150, 0));
        // The up event comes 50 ms after the down event, at the same point.
        page.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, 150, 0));
        // Idling for a second lets any tap handling that the view posted run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The tolerance of 0.01 allows for float rounding in the scale and offset.
        assertArrayEquals(new float[]{100, 50}, tapped, 0.01f);
    }
}
