/*
 * Upload worker for web evidence: it gives the base worker no file and reports whatever
 * uploadAndSave returns when called with null.
 */
package com.telrevex.cloud.ui.evid.upload;

import com.telrevex.cloud.bean.EvidBean;

/** A web evidence has no file of its own: the server captured the page, so it is only saved. */
class WebUploadWorker extends UploadWorker {

    WebUploadWorker(UploadFileService service, int slot, EvidBean bean) {
        super(service, slot, bean, null);
    }

    @Override
    boolean work() {
        return uploadAndSave(null);
    }
}
