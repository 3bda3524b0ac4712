/*
 * Converts JSON log objects to and from the bytes Tape keeps for each queue entry, using the
 * platform default charset in both directions.
 */
package to.talk.logging.store;

import com.squareup.tape.FileObjectQueue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTapeConverter implements FileObjectQueue.Converter<JSONObject> {
    @Override
    public JSONObject from(byte[] bytes) throws IOException {
        try {
            return new JSONObject(new String(bytes));
        } catch (JSONException e) {
            // Parse failures become IOException, so they reach BatchFileObjectQueue's callers as
            // FifoException.
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public void toStream(JSONObject o, OutputStream bytes) throws IOException {
        Writer writer = new OutputStreamWriter(bytes);
        writer.write(o.toString());
        // Closing flushes the writer. Closing a ByteArrayOutputStream has no effect, so
        // BatchFileObjectQueue can still reset and reuse its stream.
        writer.close();
    }
}
