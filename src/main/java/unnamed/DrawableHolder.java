/*
 * Wraps a non-null drawable. get hands out copies of it, and prepare readies its bitmap before
 * drawing.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public abstract class DrawableHolder<T extends Drawable> implements ValueHolder<T>, Preparable {
    public final T drawable;

    public DrawableHolder(T drawable) {
        // Null is rejected at construction, so get and prepare can use the field without checks.
        this.drawable = (T) NullChecks.requireNotNull(drawable);
    }

    /** Returns a fresh copy of the drawable when it can be cloned, otherwise the held one. */
    @Override
    public final T get() {
        Drawable.ConstantState constantState = drawable.getConstantState();
        return constantState == null ? drawable : (T) constantState.newDrawable();
    }

    @Override
    public void prepare() {
        T current = drawable;
        // Only bitmap-backed drawables need work here; prepareToDraw asks the platform to ready
        // the bitmap ahead of its first draw, and other drawable types are skipped.
        if (current instanceof BitmapDrawable) {
            ((BitmapDrawable) current).getBitmap().prepareToDraw();
        } else if (current instanceof BitmapHolderDrawable) {
            ((BitmapHolderDrawable) current).getBitmap().prepareToDraw();
        }
    }
}
