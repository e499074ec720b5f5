package mitaza.scrolllibrary.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mitaza.scrolllibrary.R;
import mitaza.scrolllibrary.adapter.AbstractRecyclerAdapter;
import mitaza.scrolllibrary.adapter.AbstractViewHolder;
import mitaza.scrolllibrary.interfaces.OnRecyclerDataLoader;
import mitaza.scrolllibrary.model.AbstractAnimatorModel;

/**
 * Hosts a RecyclerView and a draggable handle with a label, and asks the loader for pages of
 * getLoadingLimit items as the visible range moves. The layout manager, adapter and loader must
 * all be set before the first scroll, because the scroll listener uses them directly.
 */
public class FastScrollRecycler<VH extends AbstractViewHolder, T extends AbstractAnimatorModel> extends LinearLayout {
    /**
     * Bubble animation default duration time.
     */
    private static final int BUBBLE_ANIMATION_DURATION = 1000;

    /**
     * Default alpha animation property name.
     */
    private static final String PROPERTY_ALPHA = "alpha";

    /**
     * Default alpha animation value for transparent.
     */
    private static final float ALPHA_INVISIBLE_VALUE = 0f;

    /**
     * Default alpha animation value for non transparent.
     */
    private static final float ALPHA_VISIBLE_VALUE = 1f;

    private enum LAYOUT_MANAGER_TYPE {
        LINEAR,
        GRID,
        STAGGERED_GRID
    }


    private RecyclerView recycler;
    private TextView scrollLabel;
    private ImageView scrollHandle;

    private LinearLayout scrollHandleLayout;
    protected LAYOUT_MANAGER_TYPE layoutManagerType;

    private AbstractRecyclerAdapter<VH, T> adapter;
    private OnRecyclerDataLoader<VH, T> callback;

    private int[] lastScrollPositions;
    private int lastTopPosition = 0;
    private int lastBottomPosition = 0;

    private boolean actionUp = false;
    private RecyclerView.LayoutManager layoutManager;
    private int screenHeight;
    private ObjectAnimator currentAnimator = null;

    /***
     *  Checks if any data needs to be requested
     *  and if so, starts loading it
     */
    private void getData() {
        // get last item position
        int lastVisibleItemPosition = getLastVisibleItemPosition();
        int firstVisibleItemPosition = getFirstVisibleItemPosition();
        // For staggered grids, first is the smallest first-visible and last the largest
        // last-visible position over all spans.
        int deltaPositions = lastVisibleItemPosition - firstVisibleItemPosition;

        // load data when the visible range leaves the last loaded range
        if (lastVisibleItemPosition >= lastBottomPosition || lastTopPosition > firstVisibleItemPosition) {
            // The page is the last visible position rounded down. With limit 100 and last visible
            // 250 the offset is 200.
            int offset = getOffset(lastVisibleItemPosition);
            int limit = getLimit(offset);

            // When the visible range crosses a page boundary, the previous page is requested too.
            // With first 180 and last 250, getOffset(180) = 100 differs from 200, so the offset
            // becomes 100 and the limit 200.
            if (offset > 0 && offset != getOffset(lastVisibleItemPosition - deltaPositions)) {
                offset -= adapter.getLoadingLimit();
                limit += getLimit(offset);
            }
            loadDataOffset(offset, limit);
            // The next load happens once the last visible position reaches the end of this window
            // or the first visible position falls below its start.
            lastTopPosition = offset;
            lastBottomPosition = offset + limit;
        }
    }

    /***
     * Returns the loading offset, rounded down to a multiple of the loading limit
     */
    private int getOffset(int position) {
        return adapter.getLoadingLimit() * (position / adapter.getLoadingLimit());
    }

    private int getLimit(int offset) {
        // The last page is trimmed to the item count. With 250 items and offset 200 the limit is
        // 50.
        return (offset + adapter.getLoadingLimit() > adapter.getItemCount() ? (adapter.getItemCount() - offset) : adapter.getLoadingLimit());
    }

    /***
     * Request data from the data loader if the range is not loaded yet
     */
    private void loadDataOffset(int offset, int limit) {
        // Nothing is requested when the start, last and middle of the range are already held.
        // Otherwise any running load is cancelled first, so only the newest request is
        // outstanding.
        if (!adapter.containsRange(offset, offset + limit)) {
            callback.cancelDataLoader();
            callback.getData(adapter, offset, limit);
        }
    }

    /**
     * An overriding layout must contain the ids recycler, imScrollerHandleLayout, txScrollerValue
     * and imScrollerHandle, since the constructor looks them up.
     */
    public int getRecyclerLayoutId() {
        return R.layout.fast_scroll_recycler_view;
    }

    public FastScrollRecycler(Context context) {
        this(context, null);
    }

    public FastScrollRecycler(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecycler(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.FastScrollRecycler,
                0, 0);
        final boolean fastScrollEnabled;
        try {
            // fastScrollEnabled defaults to false. The TypedArray is recycled even if reading it
            // throws.
            fastScrollEnabled = a.getBoolean(R.styleable.FastScrollRecycler_fastScrollEnabled, false);
        } finally {
            a.recycle();
        }
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(getRecyclerLayoutId(), this, true);
        recycler = findViewById(R.id.recycler);
        scrollHandleLayout = findViewById(R.id.imScrollerHandleLayout);
        this.scrollLabel = findViewById(R.id.txScrollerValue);
        this.scrollHandle = findViewById(R.id.imScrollerHandle);
        // Attached in every case, so paging runs even without the fast scroller.
        recycler.addOnScrollListener(onScrollListener);
        if (fastScrollEnabled) {
            scrollHandleLayout.setVisibility(View.VISIBLE);
            scrollHandleLayout.setOnTouchListener(touchListener);
        }
        // This is the screen height, not the view height, to match the raw touch Y used in
        // onTouch.
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }



    /**
     * Replacing the fast scroller View
     *
     * @param view
     */
    public void setCustomScrollLabelView(TextView view) {
        if (view != null) {
            ViewGroup currentParent = (ViewGroup) scrollLabel.getParent();
            // The replacement takes the old view's place in the same parent. It must not already
            // have a parent, or addView throws.
            int indexOfLabel = currentParent.indexOfChild(scrollLabel);
            currentParent.removeView(scrollLabel);
            scrollLabel = view;
            currentParent.addView(scrollLabel, indexOfLabel);
        } else {
            throw new RuntimeException(" Resource does not exist ");
        }
    }

    /**
     * Replacing the fast scroller View
     *
     * @param view
     */
    public void setCustomScrollHandleView(ImageView view) {
        if (view != null) {
            ViewGroup currentParent = (ViewGroup) scrollHandle.getParent();
            int indexOfHandle = currentParent.indexOfChild(scrollHandle);
            currentParent.removeView(scrollHandle);
            scrollHandle = view;
            currentParent.addView(scrollHandle, indexOfHandle);
        } else {
            throw new RuntimeException(" Resource does not exist ");
        }
    }

    /**
     * Set your own scroller view
     *
     * @param labelView
     * @param handleView
     */
    public void setCustomScrollViews(TextView labelView, ImageView handleView) {
        // The label is swapped first. If the handle is null, the label has already been replaced
        // when the exception is thrown.
        setCustomScrollLabelView(labelView);
        setCustomScrollHandleView(handleView);
    }

    protected int getLastVisibleItemPosition() {
        int lastVisibleItemPosition = -1;

        switch (layoutManagerType) {
            case LINEAR:
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case GRID:
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                lastVisibleItemPosition = caseStaggeredGrid(layoutManager);
                break;
        }
        return lastVisibleItemPosition;
    }

    protected int getFirstVisibleItemPosition() {
        int firstVisibleItemPosition = -1;

        switch (layoutManagerType) {
            case LINEAR:
                firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                break;
            case GRID:
                firstVisibleItemPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                // In a staggered grid this is the smallest first-visible position over all spans.
                firstVisibleItemPosition = Integer.MAX_VALUE;
                for (int position : ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null))
                    firstVisibleItemPosition = Math.min(firstVisibleItemPosition, position);
        }
        return firstVisibleItemPosition;
    }

    protected int caseStaggeredGrid(RecyclerView.LayoutManager layoutManager) {
        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
        // The array is sized to the span count, again when the span count changes, and reused.
        if (lastScrollPositions == null || lastScrollPositions.length != staggeredGridLayoutManager.getSpanCount())
            lastScrollPositions = new int[staggeredGridLayoutManager.getSpanCount()];

        staggeredGridLayoutManager.findLastVisibleItemPositions(lastScrollPositions);
        return findMax(lastScrollPositions);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        recycler.setLayoutManager(layoutManager);

        // The type is detected on each call. Grid is tested before Linear because
        // GridLayoutManager extends LinearLayoutManager.
        if (layoutManager instanceof GridLayoutManager)
            layoutManagerType = LAYOUT_MANAGER_TYPE.GRID;
        else if (layoutManager instanceof LinearLayoutManager)
            layoutManagerType = LAYOUT_MANAGER_TYPE.LINEAR;
        else if (layoutManager instanceof StaggeredGridLayoutManager)
            layoutManagerType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
        else
            throw new RuntimeException(
                    "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        recycler.setItemAnimator(animator);
    }

    public void setAdapter(AbstractRecyclerAdapter<VH, T> mAdapter) {
        adapter = mAdapter;
        // The window last asked for belongs to the old adapter, so the next layout asks again.
        lastBottomPosition = 0;
        recycler.setAdapter(adapter);

    }

    /**
     * Listener will be connected to scrollerHandler, which means that scrolling by pressing the
     * handler will be implemented
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw Y is in screen coordinates, matching screenHeight and getToolBarHeight.
            float y = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    actionDown();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    actionMove(y);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                // Up, cancel and outside all end a drag the same way.
                case MotionEvent.ACTION_OUTSIDE:
                    actionUp();
                    return true;
            }
            return false;
        }
    };

    /**
     * Action which will be executed by touching a scroller
     */
    private void actionDown() {
        //update data
        int targetPos = getTargetPosition(getHandlerTop());

        //start bubble animation
        showBubbleAnimation();

        //update bubble position
        updateBubbleTextPosition(targetPos);

        //set selected scroller image
        scrollHandle.setSelected(true);

        //remove on scroll listener
        recycler.removeOnScrollListener(onScrollListener);

    }

    /**
     * Action which will be executed by releasing the screen
     */
    private void actionUp() {
        //update flag
        actionUp = true;

        //update recycler position
        updateRecyclerViewPosition(getHandlerTop());

        //set release scroller image
        scrollHandle.setSelected(false);

        //add on scroll listener again
        recycler.addOnScrollListener(onScrollListener);

        //hide bubble animation
        hideBubbleAnimation();
    }

    /**
     * Action which will be executed by gestures on the screen
     */
    private void actionMove(float y) {
        float calculatedY = 0;
        // A finger above the recycler area maps to 0 and one below the bottom maps to the full
        // track height.
        if (y >= getToolBarHeight() && y <= screenHeight - scrollHandle.getHeight() / 2)
            calculatedY = y - getToolBarHeight();
        else if (y >= screenHeight - scrollHandle.getHeight() / 2)
            calculatedY = getRecycleRealHeight();
        //update scroller handler position
        updateScrollerHandlePosition(calculatedY);
        //update bubble position
        updateBubbleTextPosition(getTargetPosition(calculatedY));
    }

    /**
     * Get handler layout top position
     *
     * @return
     */
    private float getHandlerTop() {
        FrameLayout.LayoutParams lp =
                (FrameLayout.LayoutParams) scrollHandleLayout.getLayoutParams();
        // The handle position is kept as its top margin, so its parent must use
        // FrameLayout.LayoutParams.
        return lp.topMargin;
    }

    /**
     * Update recycler position at manual scrolling
     *
     * @param y
     */
    private void updateRecyclerViewPosition(float y) {
        //get target position
        int targetPos = getTargetPosition(y);

        //scroll recycler
        recycler.scrollToPosition(targetPos);

        //get scroll bubble name
        String scrollName = adapter.getScrollName(targetPos);

        if (scrollName != null) {
            //show bubble position
            scrollLabel.setText(scrollName);
        }
    }


    /**
     * Change bubble Position
     *
     * @param targetPos
     */
    private void updateBubbleTextPosition(int targetPos) {
        //get scroll bubble name
        String scrollName = adapter.getScrollName(targetPos);

        if (scrollName != null) {
            //show bubble position
            scrollLabel.setText(scrollName);
        }
    }

    /**
     * Update scroller handler position
     *
     * @param y - scroller Y
     */
    private void updateRecycleScrollerHandlePosition(float y) {
        //update scroller position
        updateScrollerHandlePosition(y);

        //get position
        int pos = getTargetPosition(getHandlerTop());

        //update bubble text
        updateBubbleTextPosition(pos + 1);

    }

    /**
     * Update scroller handler position
     *
     * @param margin - scroller Y
     */
    private void updateScrollerHandlePosition(float margin) {
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) scrollHandleLayout.getLayoutParams();
        layoutParams.topMargin = (int) margin;
        scrollHandleLayout.setLayoutParams(layoutParams);
    }

    /**
     * Get target position
     *
     * @param scrollY scroller Y
     * @return
     */
    private int getTargetPosition(float scrollY) {
        // Maps a handle top in 0..track height onto positions 0..count - 1. With 1000 items, a 900
        // px track and y 450: 999 * 450 / 900 = 499.5, truncated to 499.
        return (int) (((adapter.getItemCount() - 1) * scrollY) / getRecycleRealHeight());
    }

    /**
     * Get default toolBarHeight
     *
     * @return toolbar Height
     */
    private float getToolBarHeight() {
        // Treats the recycler as reaching the screen bottom. With screen 1920, recycler 1600 and
        // handle 80 this gives 320 + 40 = 360.
        return screenHeight - recycler.getHeight() + scrollHandle.getHeight() / 2.0f;
    }

    /**
     * Get real Y area without toolbar and space
     *
     * @return
     */
    private float getRecycleRealHeight() {
        // The handle height is subtracted so the handle's bottom never passes the recycler's
        // bottom.
        return recycler.getHeight() - scrollHandle.getHeight();
    }


    /**
     * Scroll listener for recycler view for update scroller at manual gesture
     */
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        // actionDown removes this listener while dragging. actionUp sets the flag before
        // scrollToPosition, so the next scroll event leaves the handle where it was dropped and
        // only clears the flag.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            //check user action
            if (!actionUp) {
                // The handle is pinned to the top while item 0 is visible. Otherwise it follows
                // the last visible position: a 900 px track, 1000 items and position 500 give y
                // 450.
                float lastItemPosition = getFirstVisibleItemPosition() == 0 ? 0 : getLastVisibleItemPosition();
                // update scroller
                float y = (getRecycleRealHeight() / (adapter.getItemCount())) * lastItemPosition;
                updateRecycleScrollerHandlePosition(y);
            } else
                actionUp = false;

            // Paging is checked on every scroll event, including the one after a release.
            getData();
        }
    };

    /**
     * Run animation to show scroller bubble
     */
    private void showBubbleAnimation() {
        if (currentAnimator != null) {
            // Any running fade is cancelled so show and hide never run together. Each fade starts
            // from its full start value.
            currentAnimator.cancel();
        }
        currentAnimator = ObjectAnimator.ofFloat(scrollLabel, PROPERTY_ALPHA, ALPHA_INVISIBLE_VALUE, ALPHA_VISIBLE_VALUE).setDuration(BUBBLE_ANIMATION_DURATION);
        currentAnimator.start();
    }

    /**
     * Run animation to hide scroller bubble
     */
    private void hideBubbleAnimation() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        currentAnimator = ObjectAnimator.ofFloat(scrollLabel, PROPERTY_ALPHA, ALPHA_VISIBLE_VALUE, ALPHA_INVISIBLE_VALUE).setDuration(BUBBLE_ANIMATION_DURATION);
        currentAnimator.start();
    }

    /***
     * Set the data loader which is asked for data when it is needed
     */
    public void addOnRecyclerDataLoader(OnRecyclerDataLoader<VH, T> callback) {
        // Only one loader is kept, and it replaces any earlier one.
        this.callback = callback;
    }


    /***
     * Helper function for StaggeredLayoutManager
     */
    private int findMax(int[] lastPositions) {
        // An empty array yields Integer.MIN_VALUE.
        int max = Integer.MIN_VALUE;
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
