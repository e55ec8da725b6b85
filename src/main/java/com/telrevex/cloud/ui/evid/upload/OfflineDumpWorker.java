/*
 * Batch worker that saves, one by one, every evidence the service reports as fully uploaded, with
 * no file upload of its own.
 */
package com.telrevex.cloud.ui.evid.upload;

import com.telrevex.cloud.App;
import com.telrevex.cloud.bean.EvidBean;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Saves the evidences whose files are all uploaded (the service's set of them). A saved or failed
 * evidence leaves the set through onSaveResult; a failed one comes back with the next scan.
 */
class OfflineDumpWorker extends UploadWorker {
    private final List<String> evidIds;

    OfflineDumpWorker(UploadFileService service, int slot, LinkedHashSet<String> uploadedIds) {
        super(service, slot, null, null);
        // A copy, so changes to the service's set during the run leave this loop alone; the set's
        // order is kept.
        evidIds = new ArrayList<>(uploadedIds);
    }

    @Override
    boolean work() {
        boolean saved = false;
        for (String evidId : evidIds) {
            // Cancellation stops between evidences, not in the middle of one.
            if (cancelled) break;
            currentBean = App.getDb().find(EvidBean.class, evidId);
            if (currentBean == null) {
                // An id with no database row is reported to the service as a failed save.
                service.postToMain(() -> service.onSaveFinished(evidId, false));
            } else {
                // With a null file uploadAndSave goes straight to save; the result is true if any
                // evidence was saved.
                saved |= uploadAndSave(null);
            }
        }
        return saved;
    }
}
