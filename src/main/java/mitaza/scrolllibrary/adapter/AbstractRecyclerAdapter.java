package mitaza.scrolllibrary.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import mitaza.scrolllibrary.model.AbstractAnimatorModel;

import java.util.List;

/**
 * Reports a fixed item count and fills positions lazily from a sparse map keyed by position.
 * Positions with no stored model bind a fresh placeholder from getEmptyModel.
 */
public abstract class AbstractRecyclerAdapter<VH extends AbstractViewHolder, T extends AbstractAnimatorModel> extends RecyclerView.Adapter<VH> {

    /***
     * Model for save data
     */
    private SparseArray<T> models = new SparseArray<>();

    /**
     * Size of list
     */
    private int size = 100;

    /**
     * Limit of items loaded at once
     */
    private int limit = 100;

    /**
     * Flag set while data is loading
     **/
    private boolean dataLoading;

    /***
     * Constructor will receive size of list
     * @param size - list size
     */
    public AbstractRecyclerAdapter(int size) {
        // Stable ids here are simply the positions, as returned by getItemId.
        setHasStableIds(true);
        // A size of zero or less keeps the default of 100 items.
        if (size > 0)
            this.size = size;
    }

    /***
     * Constructor will receive models & size of list
     * @param size - list size
     * @param models - list with data
     */
    public AbstractRecyclerAdapter(SparseArray<T> models, int size) {
        this(size);
        // A null or empty array keeps the new empty one. Otherwise the given array is used as is,
        // so its own keys are the positions.
        if (models != null && models.size() > 0)
            this.models = models;
    }

    /***
     * Constructor will receive models & size of list
     * @param models - list with data
     * @param size - list size
     */
    public AbstractRecyclerAdapter(List<T> models, int size) {
        this(size);
        if (models != null && models.size() > 0)
            for (int i = 0; i < models.size(); i++) {
                // The list index becomes the position key, so the list always starts at position
                // 0.
                this.models.put(i, models.get(i));
            }
    }

    /***
     * Get new empty model
     */
    public abstract T getEmptyModel();

    /****
     * Bind ViewHolder to set data
     */
    @Override
    public void onBindViewHolder(VH vHolder, int position) {
        vHolder.onBind(getModelItem(position), position);
    }

    /***
     * Get total size
     */
    @Override
    public int getItemCount() {
        return size;
    }

    /***
     * Get pure id
     * @param position
     * @return position
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Get a model for the position
     * @param position
     * @return model by pos
     */
    private T getModelItem(int position) {
        int index = models.indexOfKey(position);
        T model;
        if (index >= 0) {
            model = models.valueAt(index);
            // Every stored model is marked animated when bound, so its holder runs
            // onAnimationComplete. Placeholders are not marked here.
            model.setAnimated(true);
        } else
            model = getEmptyModel();

        return model;
    }

    /***
     * Put loaded models into the array starting at offset
     * @param array
     * @param offset
     */
    public void itemRangeChange(List<T> array, int offset) {
        // Any delivered result clears the loading flag, even a null list.
        setDataLoadingStatus(false);
        if (array != null) {
            if (array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    models.put(offset + i, array.get(i));
                }
            }
            // An empty list still notifies, with a range of length zero.
            notifyItemRangeChanged(offset, array.size());
        }
    }

    /***
     * Change only one item cell
     * @param pos
     * @param model
     */
    public void itemChange(int pos, T model) {
        setDataLoadingStatus(false);
        if (model != null) {
            models.put(pos, model);
            notifyItemChanged(pos);
        }
    }

    /***
     * Change loading status to prevent double loading
     *
     * @param status
     */
    public void setDataLoadingStatus(boolean status) {
        dataLoading = status;
    }

    /***
     * Get data loader status
     */
    public boolean isDataLoading() {
        return dataLoading;
    }

    /***
     * Function for override logic to get scroll-name for every pos
     * @param pos
     * @return return some string which will show on Scroller
     */
    public String getScrollName(int pos) {
        // Scroll labels are one-based: position 0 shows "1".
        return String.valueOf(pos + 1);
    }


    /***
     * Get loading limit
     */
    public int getLoadingLimit() {
        return limit;
    }


    /***
     * Set loading limit
     */
    public void setLoadingLimit(int limit) {
        this.limit = limit;
    }

    /***
     * Check if models contains the start, end and middle positions of the range
     * @param startPosition start
     * @param endPosition end
     */
    public boolean containsRange(int startPosition, int endPosition) {
        boolean contains = false;
        // The end is exclusive, and only three keys are probed: start, end - 1 and their halved
        // sum. For (100, 200) that is 100, 199 and 50 + 99 = 149.
        endPosition -= 1;
        if (models.indexOfKey(startPosition) >= 0)
            if (models.indexOfKey(endPosition) >= 0)
                if (models.indexOfKey(startPosition / 2 + endPosition / 2) >= 0) {
                    contains = true;
                }
        return contains;
    }
}
