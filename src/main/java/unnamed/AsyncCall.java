/*
 * Describes an HTTP call around an okhttp3 request. It can run in place through execute or with a
 * callback through enqueue, and it can be cancelled or cloned.
 */
package unnamed;

import java.io.IOException;

public interface AsyncCall<T> extends Cloneable {
    abstract okhttp3.Request request();

    abstract HttpResponse<T> execute() throws IOException;

    abstract void enqueue(ApiCallback<T> callback);

    abstract void cancel();

    abstract boolean isCanceled();

    AsyncCall<T> clone();
}
