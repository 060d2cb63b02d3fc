/*
 * Holds two final references, one of type qw and one of type s3, set once by the constructor and
 * never changed.
 */
package unnamed;

public class ServiceHolder {
    public final qw service;
    public final com.google.android.gms.internal.mlkit_common.s3 client;

    public ServiceHolder(qw service, com.google.android.gms.internal.mlkit_common.s3 client) {
        this.service = service;
        this.client = client;
    }
}
