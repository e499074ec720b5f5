package mitaza.scrolllibrary.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import mitaza.scrolllibrary.model.AbstractAnimatorModel;

/**
 * Default view holder to show any
 * item in recycler view
 */
public abstract class AbstractViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * Default image alpha animation for activated status.
     */
    protected static float ALPHA_DEFAULT_IMAGE = 0.f;

    /**
     * Image alpha animation for active status.
     */
    protected static float ALPHA_DEFAULT_IMAGE_BLUR = 0.6f;

    /**
     * Default card alpha animation for activated status.
     */
    protected static float ALPHA_DEFAULT_CARD = 1.0f;

    /**
     * Default card alpha animation for active status.
     */
    protected static float ALPHA_DEFAULT_CARD_BLUR = 0.2f;

    /**
     * Default item view holder constructor.
     *
     * @param itemView Base view.
     */

    public AbstractViewHolder(View itemView) {
        super(itemView);
    }


    /**
     * Chosen in onBind by the model's animated flag: Complete when it is set, Init otherwise.
     */
    public abstract void onAnimationComplete(T model, int position);
    public abstract void onAnimationInit(T model, int position);

    /**
     * Calls every time when we receive new items list to control of their view.
     *
     */
    protected void onBind(T model, int position) {
        // Only AbstractAnimatorModel models get a callback. Any other model binds with no call at
        // all.
        if (model instanceof AbstractAnimatorModel) {
            if (((AbstractAnimatorModel) model).isAnimated())
                onAnimationComplete(model, position);
            else
                onAnimationInit(model, position);
        }
    }

}
