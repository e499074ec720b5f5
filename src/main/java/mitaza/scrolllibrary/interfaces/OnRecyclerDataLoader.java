/*
 * Callback the fast-scroll view uses to request a window of items; it calls cancelDataLoader
 * before each getData.
 */
package mitaza.scrolllibrary.interfaces;

import mitaza.scrolllibrary.adapter.AbstractRecyclerAdapter;
import mitaza.scrolllibrary.adapter.AbstractViewHolder;
import mitaza.scrolllibrary.model.AbstractAnimatorModel;

public interface OnRecyclerDataLoader<VH extends AbstractViewHolder, T extends AbstractAnimatorModel> {
    /**
     * The adapter's itemRangeChange(list, offset) stores results starting at offset and clears its
     * loading flag.
     */
    void getData(AbstractRecyclerAdapter<VH, T> adapter, int offset, int limit);
    void cancelDataLoader();
}
