/*
 * Holds one process-wide flag, changed only through a synchronized static setter. The backup
 * upload job sets it back to true once no events remain to upload.
 */
package com.amazon.mls.config.internal.sushi.uploader;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BackupUploaderScheduler {
    private static boolean shouldScheduleBackupUploader = true;

    public static synchronized void setShouldScheduleBackupUploader(boolean shouldScheduleBackup) {
        shouldScheduleBackupUploader = shouldScheduleBackup;
    }
}
