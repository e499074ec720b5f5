/*
 * Shows a 1000-row list in a FastScrollRecycler whose rows start as placeholders and fill in as
 * pages arrive. NumberAdapter holds no models at first and takes its item count from the size it
 * is given. NumberLoader builds each page it is asked for and posts it back to the adapter on the
 * main looper. NumberHolder shows "Loading..." while a row has no data and the one-based row
 * number once its model is stored.
 */
package mitaza.scrolllibrary.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mitaza.scrolllibrary.adapter.AbstractRecyclerAdapter;
import mitaza.scrolllibrary.adapter.AbstractViewHolder;
import mitaza.scrolllibrary.interfaces.OnRecyclerDataLoader;
import mitaza.scrolllibrary.model.AbstractAnimatorModel;
import mitaza.scrolllibrary.view.FastScrollRecycler;

/**
 * An app's use of the library: a list of 1000 numbered rows, loaded a page at a time.
 */
public class ExampleActivity extends Activity {

    /**
     * Carries the one-based number a row shows; the placeholder carries 0, which is never
     * displayed.
     */
    static class NumberModel extends AbstractAnimatorModel {
        final int number;

        NumberModel(int number) {
            this.number = number;
        }
    }

    static class NumberHolder extends AbstractViewHolder<NumberModel> {
        NumberHolder(View itemView) {
            super(itemView);
        }

        /**
         * Binds a row whose model has been delivered; the library tests expect stored models to
         * bind here and placeholders through onAnimationInit.
         */
        @Override
        public void onAnimationComplete(NumberModel model, int position) {
            ((TextView) itemView).setText("Row " + model.number);
        }

        @Override
        public void onAnimationInit(NumberModel model, int position) {
            ((TextView) itemView).setText("Loading...");
        }
    }

    static class NumberAdapter extends AbstractRecyclerAdapter<NumberHolder, NumberModel> {
        NumberAdapter(int size) {
            // The cast picks the List constructor, because a bare null would match both the List
            // and the SparseArray forms; with no models, the count comes from size alone.
            super((List<NumberModel>) null, size);
        }

        @Override
        public NumberModel getEmptyModel() {
            // Stands in for every position whose page has not arrived yet; onAnimationInit ignores
            // its number.
            return new NumberModel(0);
        }

        @Override
        public NumberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // setPadding takes pixels, while setTextSize(float) takes scaled pixels.
            row.setPadding(16, 12, 16, 12);
            row.setTextSize(18);
            return new NumberHolder(row);
        }
    }

    /**
     * Builds each asked page and delivers it later on the main looper, as a loader that fetches
     * its rows would; a page not delivered yet is dropped when the next one is asked.
     */
    static class NumberLoader implements OnRecyclerDataLoader<NumberHolder, NumberModel> {
        /**
         * Bound to the main looper, so deliveries run on the UI thread whatever thread calls
         * getData.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Holds the last delivery posted, so cancelDataLoader can take it off the queue.
         */
        private Runnable pending;

        @Override
        public void getData(final AbstractRecyclerAdapter<NumberHolder, NumberModel> adapter, final int offset, int limit) {
            final List<NumberModel> page = new ArrayList<>();
            // With offset 100 and limit 100, this builds models 101 to 200, so position i shows i
            // + 1.
            for (int i = offset; i < offset + limit; i++) {
                page.add(new NumberModel(i + 1));
            }
            // Set before posting; the adapter tests show that the itemRangeChange call in the
            // delivery clears this flag again.
            adapter.setDataLoadingStatus(true);
            // Overwriting pending forgets any earlier runnable, so only the most recent one can
            // still be removed.
            pending = () -> adapter.itemRangeChange(page, offset);
            handler.post(pending);
        }

        @Override
        public void cancelDataLoader() {
            // Removes the delivery only if it is still queued; a page that has already run stays
            // stored in the adapter.
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold a FastScrollRecycler with the id list, or the next line finds
        // nothing.
        setContentView(R.layout.example_activity);
        FastScrollRecycler<NumberHolder, NumberModel> list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new NumberAdapter(1000));
        list.addOnRecyclerDataLoader(new NumberLoader());
    }
}
