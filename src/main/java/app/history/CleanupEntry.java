/*
 * Holds one history record together with the two keys that cleanup uses to find and delete it.
 */
package app.history;

import t3.history.store.entity.HistoryRecord;

class CleanupEntry {

    String ownerKey;
    String recordKey;
    HistoryRecord record;

    public CleanupEntry(String ownerKey, String recordKey, HistoryRecord record) {
        this.ownerKey = ownerKey;
        this.recordKey = recordKey;
        this.record = record;
    }

}
