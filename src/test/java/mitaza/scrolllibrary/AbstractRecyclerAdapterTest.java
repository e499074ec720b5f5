/*
 * Checks AbstractRecyclerAdapter through App.Adapter without a view: the item count it reports,
 * how containsRange answers for list and sparse models, and how deliveries store models and clear
 * the loading flag.
 */
package mitaza.scrolllibrary;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mitaza.scrolllibrary.App.Adapter;
import mitaza.scrolllibrary.App.Row;

@RunWith(RobolectricTestRunner.class)
public class AbstractRecyclerAdapterTest {

    @Test
    public void sizeDefaultsToOneHundred() {
        // A size of 0 falls back to 100 items; any other size is used as given.
        assertEquals(100, new Adapter((List<Row>) null, 0).getItemCount());
        assertEquals(250, new Adapter((List<Row>) null, 250).getItemCount());
    }

    @Test
    public void containsRangeProbesStartEndAndMiddle() {
        Adapter listed = new Adapter(asList(new Row("0"), new Row("1"), new Row("2")), 0);
        // The range end is exclusive: models at 0 to 2 cover [0, 3) but not position 3.
        assertTrue(listed.containsRange(0, 3));
        assertFalse(listed.containsRange(0, 4));

        SparseArray<Row> models = new SparseArray<>();
        models.put(10, new Row("10"));
        models.put(19, new Row("19"));
        Adapter sparse = new Adapter(models, 0);
        // Positions 10 and 19 are set but the range still fails; once 14 is filled in it passes,
        // even though 11 to 13 and 15 to 18 stay empty.
        assertFalse(sparse.containsRange(10, 20));
        sparse.itemChange(14, new Row("14"));
        assertTrue(sparse.containsRange(10, 20));
    }

    @Test
    public void deliveriesAreStoredAndClearTheLoadingFlag() {
        Adapter adapter = new Adapter((List<Row>) null, 0);
        adapter.setDataLoadingStatus(true);
        // A delivery at offset 50 stores positions 50 and 51 only, so a range starting at 49
        // fails.
        adapter.itemRangeChange(asList(new Row("50"), new Row("51")), 50);
        assertFalse(adapter.isDataLoading());
        assertTrue(adapter.containsRange(50, 52));
        assertFalse(adapter.containsRange(49, 52));

        adapter.setDataLoadingStatus(true);
        // A null model still clears the flag, but nothing is stored at position 3.
        adapter.itemChange(3, null);
        assertFalse(adapter.isDataLoading());
        assertFalse(adapter.containsRange(3, 4));
    }
}
