/*
 * Wraps another CameraImage, forwarding each accessor to it under this object's lock, and adds
 * close listeners that are told after the delegate is closed. Subclasses can override individual
 * methods and inherit the forwarding for the rest.
 */
package unnamed;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public abstract class ForwardingImageProxy implements CameraImage {

    public final CameraImage delegate;

    /**
     * A HashSet, so adding the same listener twice registers it once, and notification order is
     * unspecified.
     */
    public final Set<CloseListener> listeners = new HashSet<>();

    
    public ForwardingImageProxy(CameraImage delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized int getFormat() {
        return delegate.getFormat();
    }

    @Override
    public void close() {
        synchronized (this) {
            delegate.close();
        }
        // Listeners run outside the lock and after the delegate is closed, so a listener may call
        // back into this proxy without deadlocking.
        notifyListeners();
    }

    @Override
    public synchronized int getHeight() {
        return delegate.getHeight();
    }

    @Override
    public synchronized int getWidth() {
        return delegate.getWidth();
    }

    @Override
    public synchronized CameraImage.Plane[] getPlanes() {
        return delegate.getPlanes();
    }

    @Override
    public synchronized CameraImageInfo getImageInfo() {
        return delegate.getImageInfo();
    }

    @Override
    public synchronized Rect getCropRect() {
        return delegate.getCropRect();
    }

    @Override
    public synchronized void setCropRect(@NonNull Rect rect) {
        delegate.setCropRect(rect);
    }

    public synchronized void addListener(CloseListener listener) {
        listeners.add(listener);
    }

    /**
     * Copies the set under the lock and then iterates the copy, so listeners added during
     * notification do not disturb the loop. Each close() call notifies again.
     */
    public void notifyListeners() {
        final Set<CloseListener> listenersCopy;
        synchronized (ForwardingImageProxy.this) {
            listenersCopy = new HashSet<>(listeners);
        }
        for (CloseListener listener : listenersCopy) {
            listener.onClosed(ForwardingImageProxy.this);
        }
    }


    
    public interface CloseListener {
        
        void onClosed(@NonNull CameraImage image);
    }
}
