/*
 * Exercises FastScrollRecycler in a live Robolectric activity. The tests cover how stored and
 * placeholder rows bind, which pages are asked for as the visible rows move in lists and grids,
 * and the refusal of other layout managers. They also cover when the handle shows, what dragging
 * it does, and the swapping in of custom scroller views. Most tests build through show, which
 * gives 250 rows with no models and a recording Loader, then read loader.calls and row text. The
 * calls expect pages of 100 rows, with the last cut to 50 by the size.
 */
package mitaza.scrolllibrary;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import mitaza.scrolllibrary.App.Adapter;
import mitaza.scrolllibrary.App.Holder;
import mitaza.scrolllibrary.App.Loader;
import mitaza.scrolllibrary.App.Row;
import mitaza.scrolllibrary.view.FastScrollRecycler;

@RunWith(RobolectricTestRunner.class)
public class FastScrollRecyclerTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity.
     */
    private final Activity activity = App.activity();

    private FastScrollRecycler<Holder, Row> show(FastScrollRecycler<Holder, Row> view,
            RecyclerView.LayoutManager layoutManager, Loader loader) {
        // 250 rows and no models, so every row starts as a placeholder and needs the loader.
        return App.show(activity, view, layoutManager, new Adapter((List<Row>) null, 250), loader);
    }

    @Test
    public void listBindsStoredModelsAndPlaceholders() {
        Adapter adapter = new Adapter(asList(new Row("a"), new Row("b")), 20);
        FastScrollRecycler<Holder, Row> view = App.show(activity, new FastScrollRecycler<>(activity),
                new LinearLayoutManager(activity), adapter, new Loader(false));
        // Set after show; the next assertion expects the call to reach the inner RecyclerView.
        view.setItemAnimator(null);

        // The count is the given 20 even though only two models exist.
        assertEquals(20, App.recycler(view).getAdapter().getItemCount());
        assertNull(App.recycler(view).getItemAnimator());
        assertEquals("complete a", App.text(view, 0));
        assertEquals("complete b", App.text(view, 1));
        assertEquals("init empty", App.text(view, 2));
    }

    @Test
    public void pagesAreAskedAsTheVisibleRangeMoves() {
        Loader loader = new Loader(true);
        FastScrollRecycler<Holder, Row> view = show(new FastScrollRecycler<>(activity),
                new LinearLayoutManager(activity), loader);
        RecyclerView recycler = App.recycler(view);
        // The first layout brings a cancel and then the first 100 rows.
        assertEquals(asList("cancel", "getData 0 100"), loader.calls);
        assertEquals("complete row 3", App.text(view, 3));

        // rows 96 to 104 cross into the second page: the page before is asked with it
        loader.calls.clear();
        recycler.scrollToPosition(104);
        App.idle();
        // The two pages come in one call: offset 0, limit 200.
        assertEquals(asList("cancel", "getData 0 200"), loader.calls);
        assertEquals("complete row 104", App.text(view, 104));

        loader.calls.clear();
        recycler.scrollToPosition(249);
        App.idle();
        // The last page is cut to 250 - 200 = 50 rows.
        assertEquals(asList("cancel", "getData 200 50"), loader.calls);
        assertEquals("complete row 249", App.text(view, 249));

        loader.calls.clear();
        recycler.scrollToPosition(0);
        App.idle();
        // Rows 0 to 199 were delivered earlier, so going back up calls neither getData nor cancel.
        assertEquals(emptyList(), loader.calls);

        // a new adapter is asked for its own first page
        view.setAdapter(new Adapter((List<Row>) null, 250));
        App.idle();
        // The new adapter holds no models, so its first page is asked for again and delivered to
        // it.
        assertEquals(asList("cancel", "getData 0 100"), loader.calls);
        assertEquals("complete row 3", App.text(view, 3));
    }

    @Test
    public void gridsArePagedLikeLists() {
        // Both grid kinds use two spans.
        for (RecyclerView.LayoutManager layoutManager : asList(new GridLayoutManager(activity, 2),
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL))) {
            Loader loader = new Loader(true);
            FastScrollRecycler<Holder, Row> view = show(new FastScrollRecycler<>(activity),
                    new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL), loader);
            // a second layout manager replaces the first
            view.setLayoutManager(layoutManager);
            App.recycler(view).scrollToPosition(249);
            App.idle();
            // The first page comes from the first layout; the jump to 249 asks only for the last
            // page, each call preceded by a cancel.
            assertEquals(asList("cancel", "getData 0 100", "cancel", "getData 200 50"), loader.calls);
            assertEquals("complete row 249", App.text(view, 249));

            // back up across the window's start: the page before is asked with the visible one
            loader.calls.clear();
            App.recycler(view).scrollToPosition(195);
            App.idle();
            // Offset 100 with limit 150 covers rows 100 to 249, so the last page is asked again
            // along with the one before it.
            assertEquals(asList("cancel", "getData 100 150"), loader.calls);
            assertEquals("complete row 195", App.text(view, 195));
        }
    }

    @Test
    public void otherLayoutManagersAreRefused() {
        FastScrollRecycler<Holder, Row> view = new FastScrollRecycler<>(activity);
        // A manager that is neither linear nor a grid must make setLayoutManager throw.
        assertThrows(RuntimeException.class, () -> view.setLayoutManager(new RecyclerView.LayoutManager() {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(0, 0);
            }
        }));
    }

    @Test
    public void handleShowsOnlyWhenEnabled() {
        View hidden = new FastScrollRecycler<Holder, Row>(activity);
        // Without the fastScrollEnabled attribute, the handle layout is GONE.
        assertEquals(View.GONE, hidden.findViewById(R.id.imScrollerHandleLayout).getVisibility());
        View shown = new FastScrollRecycler<Holder, Row>(activity, App.fastScrollEnabled());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.imScrollerHandleLayout).getVisibility());
    }

    /** Drags the handle to the middle of its track; returns the position that is the target. */
    private int drag(View view, View handle, int action) {
        RecyclerView recycler = App.recycler(view);
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // The distance the handle's top can travel inside the recycler.
        float track = recycler.getHeight() - handle.getHeight();
        App.touch(view.findViewById(R.id.imScrollerHandleLayout), action,
                screenHeight - recycler.getHeight() + handle.getHeight() / 2f + track / 2);
        // The middle of positions 0 to 249, rounded down: 124.
        return 249 / 2;
    }

    @Test
    public void handleDragScrollsTheList() {
        FastScrollRecycler<Holder, Row> view = show(new FastScrollRecycler<>(activity, App.fastScrollEnabled()),
                new LinearLayoutManager(activity), new Loader(true));
        View handleLayout = view.findViewById(R.id.imScrollerHandleLayout);
        ImageView handle = view.findViewById(R.id.imScrollerHandle);
        TextView label = view.findViewById(R.id.txScrollerValue);
        // The label is invisible until the handle is touched.
        assertEquals(0, label.getAlpha(), 0);

        App.touch(handleLayout, MotionEvent.ACTION_DOWN, 0);
        // Gives timed changes a second to finish before the label is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The label shows one-based positions, so the top row reads "1".
        assertEquals("1", label.getText().toString());
        assertEquals(1, label.getAlpha(), 0);
        assertTrue(handle.isSelected());

        int target = drag(view, handle, MotionEvent.ACTION_MOVE);
        // For target 124 the label reads "125" while the finger is still moving.
        assertEquals(String.valueOf(target + 1), label.getText().toString());
        drag(view, handle, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        LinearLayoutManager layoutManager = (LinearLayoutManager) App.recycler(view).getLayoutManager();
        // The drag brings the target row to the bottom edge, as the last visible position.
        assertEquals(target, layoutManager.findLastVisibleItemPosition());
        assertEquals(String.valueOf(target + 1), label.getText().toString());
        // A second after the finger lifts, the label is hidden again and the handle is no longer
        // selected.
        assertEquals(0, label.getAlpha(), 0);
        assertFalse(handle.isSelected());

        // the handle follows a scroll of the list itself
        FrameLayout.LayoutParams handleParams = (FrameLayout.LayoutParams) handleLayout.getLayoutParams();
        // The handle is placed by its top margin, which the drag moved down.
        assertTrue(handleParams.topMargin > 0);
        App.recycler(view).scrollToPosition(0);
        App.idle();
        // Scrolling the list itself to the top brings the margin back to 0.
        assertEquals(0, handleParams.topMargin);
    }

    @Test
    public void customScrollerViewsTakeTheOldPlaces() {
        FastScrollRecycler<Holder, Row> view = show(new FastScrollRecycler<>(activity, App.fastScrollEnabled()),
                new LinearLayoutManager(activity), new Loader(true));
        ViewGroup handleLayout = view.findViewById(R.id.imScrollerHandleLayout);
        TextView label = new TextView(activity);
        ImageView handle = new ImageView(activity);
        // The custom handle has its own size, which drag reads through getHeight.
        handle.setLayoutParams(new LinearLayout.LayoutParams(20, 40));
        view.setCustomScrollViews(label, handle);
        App.idle();
        // The label takes child slot 0 and the handle slot 1 in the handle layout.
        assertSame(label, handleLayout.getChildAt(0));
        assertSame(handle, handleLayout.getChildAt(1));

        // The touch goes to the handle layout, and the custom handle must show as selected.
        App.touch(handleLayout, MotionEvent.ACTION_DOWN, 0);
        assertTrue(handle.isSelected());
        int target = drag(view, handle, MotionEvent.ACTION_MOVE);
        assertEquals(String.valueOf(target + 1), label.getText().toString());

        // A null custom view is refused with a RuntimeException.
        assertThrows(RuntimeException.class, () -> view.setCustomScrollLabelView(null));
        assertThrows(RuntimeException.class, () -> view.setCustomScrollHandleView(null));
    }
}
