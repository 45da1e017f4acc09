/*
 * Drives a GestureLayer with synthetic touch streams and records, in order, each swipe direction
 * and tap it reports. Each gesture gets its own down time and is followed by a second of
 * main-looper time, so anything the layer posts with a delay is delivered before the next gesture
 * begins.
 */
package com.dordeza.UVCCameraXacti.gesture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.test.core.app.ApplicationProvider;

import com.dordeza.UVCCameraXacti.gesture.touch.adapter.GestureLiveviewTouchAdapterImpl;
import com.serenegiant.usb.widget.UVCCameraTextureView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GestureLayerTest {
    /**
     * Callbacks append here, so the final string shows both which events were reported and their
     * order.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void reportsSwipeDirectionsAndSingleTaps() {
        Application context = ApplicationProvider.getApplicationContext();
        GestureLayer layer = new GestureLayer(context,
                new GestureLiveviewTouchAdapterImpl(new UVCCameraTextureView(context)),
                new GestureLayer.GestureDetectListener() {
                    @Override public void onSwiped(int swipeDirection) { events.add("swipe " + swipeDirection); }
                    @Override public void onSingleTapped() { events.add("tap"); }
                });
        layer.setPreviewState(true);
        swipe(layer, 400, 0);
        swipe(layer, -400, 0);
        swipe(layer, 0, 400);
        swipe(layer, 0, -400);
        // A tap is a down and an up at the same point, 50 ms apart, with no move between them.
        long t = SystemClock.uptimeMillis();
        layer.onGestureTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        layer.onGestureTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 500, 500, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Screen y grows downward, so the expected list pairs a rightward swipe with 3, leftward
        // with 4, downward with 1 and upward with 2.
        assertEquals("[swipe 3, swipe 4, swipe 1, swipe 2, tap]", events.toString());
    }

    private static void swipe(GestureLayer layer, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        layer.onGestureTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        // Five moves, 10 ms apart, each cover a fifth of the offset. For dx = 400, x runs 580,
        // 660, 740, 820, 900, and the up lands at 900 at 60 ms.
        for (int i = 1; i <= 5; i++) {
            layer.onGestureTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    500 + dx * i / 5, 500 + dy * i / 5, 0));
        }
        layer.onGestureTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 500 + dx, 500 + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
