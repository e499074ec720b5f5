/*
 * Builds ExampleActivity under Robolectric with native graphics and prints the visible rows and
 * scroll label. It then presses the fast-scroll handle at its centre and moves it to 60% of the
 * screen height in ten steps. After every touch, the main looper runs for 100 ms, so posted
 * deliveries and timed changes take effect between steps. The picture is drawn while the finger is
 * still down, then the finger is lifted and the rows are printed again.
 */
package mitaza.scrolllibrary.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part, under Robolectric: starts the example, lets its first page arrive, drags the
 * fast-scroll handle with a finger's touches, prints what the screen shows and saves a picture
 * of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {
    /**
     * The activity's decor view, set first in run and read by touch and print.
     */
    private View screen;

    @Test
    public void run() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        screen = activity.getWindow().getDecorView();
        // Runs the queued page delivery, so the first print shows numbered rows rather than
        // "Loading...".
        shadowOf(Looper.getMainLooper()).idle();
        print("before");

        // The handle's id comes from the library's R, since the library inflates the scroller
        // views.
        View handle = screen.findViewById(mitaza.scrolllibrary.R.id.imScrollerHandle);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        // This is the centre in window coordinates; a handle at (1000, 40) that is 40 by 80 px
        // gives (1020, 80).
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        // On a 1920 px tall decor view, the target is 1152 px.
        float to = screen.getHeight() * 0.6f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 10; step++) {
            // Equal steps: with y = 80 and to = 1152, step 5 lands at 80 + 1072 * 5 / 10 = 616.
            touch(MotionEvent.ACTION_MOVE, x, y + (to - y) * step / 10);
        }

        // Drawn before ACTION_UP, so the picture shows the state during the drag.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory; FileOutputStream throws if the target
        // directory does not exist.
        try (OutputStream out = new FileOutputStream("target/example-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the screen, the finger on the handle: target/example-screen.png");
        touch(MotionEvent.ACTION_UP, x, to);
        print("after dragging the handle to " + Math.round(to) + " px of " + screen.getHeight());
    }

    /** A touch, then 100 ms for the finger to reach the next. */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; meta state is 0.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // idleFor moves the clock forward, so tasks due within the 100 ms also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void print(String when) {
        RecyclerView list = screen.findViewById(mitaza.scrolllibrary.R.id.recycler);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        TextView label = screen.findViewById(mitaza.scrolllibrary.R.id.txScrollerValue);
        // Expects at least one row to be laid out; otherwise the position is -1 and row gets no
        // view to cast.
        System.out.println(when + ": first row \"" + row(layout, layout.findFirstVisibleItemPosition())
                + "\", last row \"" + row(layout, layout.findLastVisibleItemPosition())
                + "\", label \"" + label.getText() + "\"");
    }

    private static CharSequence row(LinearLayoutManager layout, int position) {
        return ((TextView) layout.findViewByPosition(position)).getText();
    }
}
