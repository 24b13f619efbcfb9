/*
 * Describes a newly found file and fills an ImageView for it. setImage chooses a type from
 * mimeType, or from the file name when that is null; for images it tries decodeThumb, and
 * otherwise, or when decoding fails, it shows getIconForType's icon.
 */
package com.file.manager.app.android.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.file.manager.app.android.R;
import com.file.manager.app.android.misc.FileUtils;
import com.file.manager.app.android.misc.MimePredicate;

/**
 * A file found new: a MediaStore row (recorded by FileMonitorService or queried by HomeFragment).
 */
public class NewFileInfo {
    private static final int THUMB_SIZE = 128;

    public long id;
    public String data;
    public long date;
    public String mimeType;
    public String displayName;
    public long size;
    public Uri uri;

    public NewFileInfo() {
    }

    /** An image file shows its picture, any other file an icon for its type. */
    public void setImage(Context context, ImageView imageView) {
        // FileUtils maps the name from data to a type when the row has none.
        String type = mimeType != null ? mimeType : FileUtils.getTypeForName(data);
        if (type.startsWith("image/")) {
            Bitmap bitmap = decodeThumb();
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            }
        }
        imageView.setImageResource(getIconForType(type));
    }

    /** Decodes the picture scaled down by a power of two to about THUMB_SIZE pixels. */
    private Bitmap decodeThumb() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the image size into options; no pixels are loaded.
        BitmapFactory.decodeFile(data, options);
        // A non-positive size means the file could not be read as an image, and the caller then
        // falls back to an icon.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while halving again would still leave both sides at least THUMB_SIZE.
        // Example: 1000x800 gives 2 (500x400), then 4 (250x200), and stops because 1000/8 is 125,
        // so it decodes at 250x200.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(data, options);
    }

    private static int getIconForType(String type) {
        // The package type is checked first because it is also in SPECIAL_MIMES and would
        // otherwise get the archive icon; pdf comes before the prefix checks for the same reason.
        if ("application/vnd.android.package-archive".equals(type)) {
            return R.drawable.icon_apk;
        } else if ("application/pdf".equals(type)) {
            return R.drawable.ic_newfile_pdf;
        } else if (type.startsWith("image/")) {
            return R.drawable.ic_newfile_image;
        } else if (type.startsWith("video/")) {
            return R.drawable.ic_newfile_video;
        } else if (type.startsWith("audio/")) {
            return R.drawable.ic_newfile_audio;
        } else if (type.startsWith("text/")) {
            return R.drawable.ic_newfile_text;
        } else if (MimePredicate.mimeMatches(MimePredicate.SPECIAL_MIMES, type)) {
            return R.drawable.ic_newfile_archive;
        }
        return R.drawable.ic_newfile_file;
    }
}
