/*
 * Carries one document's authority, Uri, name, id, path, mime type and size, and can be flattened
 * into a Parcel and rebuilt from it through CREATOR.
 */
package com.file.manager.app.android.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/** A file, folder or list entry; a folder's travels to DocumentsActivity in the "DOC" extra. */
public class DocumentInfo implements Parcelable {
    public String authority;
    public Uri derivedUri;
    public String displayName;
    public String documentId;
    public String path;
    public String mimeType;
    public long size;

    public DocumentInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every field that follows.
     */
    protected DocumentInfo(Parcel in) {
        authority = in.readString();
        // Uri's class loader is passed so the nested parcelable can be rebuilt.
        derivedUri = in.readParcelable(Uri.class.getClassLoader());
        displayName = in.readString();
        documentId = in.readString();
        path = in.readString();
        mimeType = in.readString();
        size = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authority);
        dest.writeParcelable(derivedUri, flags);
        dest.writeString(displayName);
        dest.writeString(documentId);
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content is flagged.
        return 0;
    }

    /**
     * Parcelable requires this static field to unmarshal objects and arrays of this type.
     */
    public static final Creator<DocumentInfo> CREATOR = new Creator<DocumentInfo>() {
        @Override
        public DocumentInfo createFromParcel(Parcel in) {
            return new DocumentInfo(in);
        }

        @Override
        public DocumentInfo[] newArray(int size) {
            return new DocumentInfo[size];
        }
    };
}
