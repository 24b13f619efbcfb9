/*
 * Builds a content Uri for a document under a provider authority.
 */
package com.file.manager.app.android.model;

import android.net.Uri;

public final class DocumentsContract {

    /** content://AUTHORITY/document/DOCUMENT_ID */
    public static Uri buildDocumentUri(String authority, String documentId) {
        // appendPath encodes each segment, so an id such as "primary:DCIM" appears with its ':'
        // encoded.
        return new Uri.Builder().scheme("content").authority(authority)
                .appendPath("document").appendPath(documentId).build();
    }
}
