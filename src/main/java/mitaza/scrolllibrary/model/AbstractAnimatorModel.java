/*
 * The adapter sets this flag when binding a stored model, and it picks which animation callback
 * the view holder runs.
 */
package mitaza.scrolllibrary.model;

public abstract class AbstractAnimatorModel {

    private boolean isAnimated;

    public boolean isAnimated() {
        return isAnimated;
    }

    public void setAnimated(boolean animated) {
        isAnimated = animated;
    }
}
