/*
 * Declares a binder interface for a map marker: its position, title, visibility, rotation, icon,
 * info window, id and removal. Every call can throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public interface MarkerRemote extends IInterface {
    public abstract void setPosition(final LatLng paramLatLng) throws RemoteException;

    public abstract LatLng getPosition() throws RemoteException;

    public abstract void setTitle(final String paramString) throws RemoteException;

    public abstract String getTitle() throws RemoteException;

    public abstract void setVisible(final boolean paramBoolean) throws RemoteException;

    public abstract void remove() throws RemoteException;

    /**
     * Equality and hashing are separate methods because overrides of Object's equals and hashCode
     * could not declare RemoteException.
     */
    public abstract boolean equalsRemote(final MarkerRemote other) throws RemoteException;

    public abstract int hashCodeRemote() throws RemoteException;

    public abstract void setRotation(final float paramFloat) throws RemoteException;

    public abstract String getId() throws RemoteException;

    public abstract void showInfoWindow() throws RemoteException;

    public abstract boolean isVisible() throws RemoteException;

    public abstract void setIconRemote(final IconDescriptor iconDescriptor) throws RemoteException;

    public abstract IconDescriptor getIconRemote() throws RemoteException;
}
