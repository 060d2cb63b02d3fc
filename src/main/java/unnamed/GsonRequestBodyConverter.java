/*
 * Turns a value of type T into a JSON request body with the given Gson instance and type adapter.
 * The value is written through a UTF-8 writer into an in-memory buffer, and the body is built from
 * that buffer with the JSON media type.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

final public class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    public static final MediaType MEDIA_TYPE = MediaType.c("application/json; charset=UTF-8");
    public static final Charset UTF8 = Charset.forName("UTF-8");

    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.T0(), UTF8);
        JsonWriter jsonWriter = gson.q(writer);
        adapter.d(jsonWriter, value);
        // The JSON writer is closed before the buffer is read, so all written output is included
        // in the body.
        jsonWriter.close();
        return RequestBody.c(MEDIA_TYPE, buffer.V0());
    }
}
