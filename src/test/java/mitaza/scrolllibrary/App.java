/*
 * Supplies the model, holder, adapter and loader the library tests plug in, plus helpers to build
 * an activity, lay a view out, run the main looper, read row text and send touches. The holder's
 * text records which callback bound a row and which model it got. The loader logs every getData
 * and cancel call in order, and delivers pages only when built with deliver set; those deliveries
 * run at the next idle. show sets the layout manager, adapter and loader, then the content view,
 * then idles.
 */
package mitaza.scrolllibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import mitaza.scrolllibrary.adapter.AbstractRecyclerAdapter;
import mitaza.scrolllibrary.adapter.AbstractViewHolder;
import mitaza.scrolllibrary.interfaces.OnRecyclerDataLoader;
import mitaza.scrolllibrary.model.AbstractAnimatorModel;
import mitaza.scrolllibrary.view.FastScrollRecycler;

/** The app's side of the tests: the model, holder, adapter and loader that an app hands in. */
class App {
    /**
     * The text the holder prints after "complete" or "init".
     */
    static class Row extends AbstractAnimatorModel {
        final String text;

        Row(String text) {
            this.text = text;
        }
    }

    /** Shows which callback bound the row, and with which model. */
    static class Holder extends AbstractViewHolder<Row> {
        Holder(View itemView) {
            super(itemView);
        }

        @Override
        public void onAnimationComplete(Row model, int position) {
            ((TextView) itemView).setText("complete " + model.text);
        }

        @Override
        public void onAnimationInit(Row model, int position) {
            ((TextView) itemView).setText("init " + model.text);
        }
    }

    /**
     * The two constructors match the adapter base's List and SparseArray forms.
     */
    static class Adapter extends AbstractRecyclerAdapter<Holder, Row> {
        Adapter(List<Row> models, int size) {
            super(models, size);
        }

        Adapter(SparseArray<Row> models, int size) {
            super(models, size);
        }

        @Override
        public Row getEmptyModel() {
            // "empty" marks placeholder rows, so an unloaded row reads "init empty".
            return new Row("empty");
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // A fixed height of 50 px makes the number of visible rows depend only on the
            // recycler's height.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new Holder(row);
        }
    }

    /** Records its calls, and delivers each asked page later on the main looper when told to. */
    static class Loader implements OnRecyclerDataLoader<Holder, Row> {
        /**
         * Entries read "getData <offset> <limit>" or "cancel", in call order, so tests compare
         * whole sequences.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * When false, calls are still logged but no page arrives, so rows stay placeholders.
         */
        final boolean deliver;

        Loader(boolean deliver) {
            this.deliver = deliver;
        }

        @Override
        public void getData(AbstractRecyclerAdapter<Holder, Row> adapter, int offset, int limit) {
            calls.add("getData " + offset + " " + limit);
            List<Row> page = new ArrayList<>();
            for (int i = 0; i < limit; i++) {
                // Text holds the zero-based position: offset 200 with limit 50 gives "row 200" to
                // "row 249", so a row's text tells which position was delivered there.
                page.add(new Row("row " + (offset + i)));
            }
            if (deliver) {
                // Posted rather than called directly, so the delivery runs outside getData, on the
                // next App.idle.
                new Handler(Looper.getMainLooper()).post(() -> adapter.itemRangeChange(page, offset));
            }
        }

        @Override
        public void cancelDataLoader() {
            calls.add("cancel");
        }
    }

    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static AttributeSet fastScrollEnabled() {
        // An attribute set that turns on the fast-scroll handle, which is otherwise hidden.
        return Robolectric.buildAttributeSet().addAttribute(R.attr.fastScrollEnabled, "true").build();
    }

    /** Sets the view up as an app does and lays it out in the activity. */
    static <V extends FastScrollRecycler<Holder, Row>> V show(Activity activity, V view,
            RecyclerView.LayoutManager layoutManager, Adapter adapter, Loader loader) {
        view.setLayoutManager(layoutManager);
        view.setAdapter(adapter);
        view.addOnRecyclerDataLoader(loader);
        activity.setContentView(view);
        // Runs layout and any posted deliveries before the view is returned.
        idle();
        return view;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView recycler(View view) {
        return view.findViewById(R.id.recycler);
    }

    /** The text that position shows, or null when it is not laid out. */
    static String text(View view, int position) {
        View row = recycler(view).getLayoutManager().findViewByPosition(position);
        // Returns null for positions not currently laid out, for example far below the visible
        // rows.
        return row == null ? null : ((TextView) row).getText().toString();
    }

    static void touch(View view, int action, float rawY) {
        // The event has x 0 and the given y, with down time and event time both 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, rawY, 0));
    }
}
