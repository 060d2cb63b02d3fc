package unnamed;

import java.util.ArrayList;
import java.util.Map;

/** Sends the fixes queued in MqLocationDB while offline, oldest first, and deletes the sent ones. */
public class PendingLocationUploader {
    public void upload(LocationDbHelper db, LocalSubscriber client) {
        if (client == null) return;
        ArrayList<Long> sent = new ArrayList<>();
        for (Map.Entry<Long, String> entry : new java.util.TreeMap<>(db.getAllLocations()).entrySet()) {
            try {
                client.publish("VTSDATA/DEVICE", entry.getValue(), 1, false);
                sent.add(entry.getKey());
            } catch (Exception e) {
                ErrorLogger.log(e);
                break;
            }
        }
        if (!sent.isEmpty()) db.deleteByIds(sent);
    }
}
