/*
 * Wraps each Location, together with this object, in a new la4 and hands it to a.c while holding
 * this object's lock.
 */
package unnamed;

import android.location.Location;

public final class pa4 extends hc4 {
    public cf1 a;

    @Override
    public final synchronized void N(Location location) {
        a.c(new la4(this, location));
    }
}
