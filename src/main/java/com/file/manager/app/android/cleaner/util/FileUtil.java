package com.file.manager.app.android.cleaner.util;

import java.io.File;

public final class FileUtil {
    /**
     * @return 删除文件的数量,包含目录
     */
    public static int deleteFileOrDirectory(File file) {
        int count = 0;
        // A missing or non-writable entry counts as zero and is left alone, together with its
        // contents.
        if (!file.exists() || !file.canWrite()) {
            return 0;
        }
        if (file.isFile()) {
            count = 0;
            if (file.delete()) {
                count = 1;
            }

        } else if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles returns null on an I/O error. Such a directory is not deleted and counts 0;
            // an empty one is deleted like any other.
            if (childFiles == null) {
                count = 0;
            } else {
                // 删除子文件或目录，0表示失败，1表示成功
                for (File childFile : childFiles) {
                    // Children go first because a directory deletes only when empty. A directory
                    // holding one file counts 2.
                    count += deleteFileOrDirectory(childFile);
                }
                // 删除当前目录,0表示失败，1表示成功
                count += file.delete() ? 1 : 0;
            }
        }

        return count;
    }
}
