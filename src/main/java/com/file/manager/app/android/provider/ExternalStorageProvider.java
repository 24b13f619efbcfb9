package com.file.manager.app.android.provider;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.file.manager.app.android.DocumentsApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps files on the external storage volumes to document ids: the volume's root id, ':', then
 * the path relative to the volume.
 */
public class ExternalStorageProvider {
    public static final String ROOT_ID_PRIMARY = "primary";
    public static final String ROOT_ID_SECONDARY = "secondary";

    private static ExternalStorageProvider sInstance;

    private final Context mContext;

    private ExternalStorageProvider(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ExternalStorageProvider getInstance() {
        if (sInstance == null) {
            sInstance = new ExternalStorageProvider(DocumentsApplication.getInstance());
        }
        return sInstance;
    }

    /**
     * The mounted storage volumes by root id: the primary one first, then each other volume the
     * app has a files folder on ("/storage/XXXX-XXXX/Android/data/..." gives "/storage/XXXX-XXXX";
     * the first files folder is always on the primary volume).
     */
    public static LinkedHashMap<String, File> getStorageVolumes(Context context) {
        LinkedHashMap<String, File> volumes = new LinkedHashMap<String, File>();
        File primary = Environment.getExternalStorageDirectory();
        volumes.put(ROOT_ID_PRIMARY, primary);
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 1; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int end = path.indexOf("/Android/data/");
            if (end <= 0) {
                continue;
            }
            File volume = new File(path.substring(0, end));
            volumes.put(ROOT_ID_SECONDARY + volume.getName(), volume);
        }
        return volumes;
    }

    public String getDocIdForFileMaybeCreate(File file) throws FileNotFoundException {
        String path = file.getAbsolutePath();
        // The deepest volume holding the file wins.
        Map.Entry<String, File> found = null;
        for (Map.Entry<String, File> volume : getStorageVolumes(mContext).entrySet()) {
            String rootPath = volume.getValue().getAbsolutePath();
            if ((path.equals(rootPath) || path.startsWith(rootPath + "/"))
                    && (found == null || rootPath.length() > found.getValue().getAbsolutePath().length())) {
                found = volume;
            }
        }
        if (found == null) {
            throw new FileNotFoundException("Failed to find root that contains " + path);
        }
        String rootPath = found.getValue().getAbsolutePath();
        String relative = path.length() > rootPath.length() ? path.substring(rootPath.length() + 1) : "";
        return found.getKey() + ":" + relative;
    }
}
