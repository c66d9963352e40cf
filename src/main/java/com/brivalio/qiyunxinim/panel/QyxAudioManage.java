/*
 * Static helpers for voice recording: a recording file path under external storage, deleting a
 * given path if it is a regular file, the current time in whole seconds, and the five volume-level
 * drawables shown while recording.
 */
package com.brivalio.qiyunxinim.panel;

import com.qiyunxin.android.http.common.SystemUtil;
import com.sict.heshiuniversity.R;

import java.io.File;

public class QyxAudioManage {
    public static String getRecorderPath() {
        String root_path = SystemUtil.GetExternalStorageDir() + File.separator;
        return root_path + "record.amr";
    }

    public static void deleteCacheLog(String strAmrPath) {
        File recFile = new File(strAmrPath);
        if (recFile.exists() && recFile.isFile()) {
            recFile.delete();
        }
    }

    /**
     * Integer division truncates, e.g. 5999 ms gives 5.
     */
    public static long getCurrentSeconds() {
        return (System.currentTimeMillis() / 1000);
    }

    /**
     * 语音分贝资源
     */
    public static final int[] audioRecordVolumeResource = {R.drawable.icon_audio_record_volume1,
            R.drawable.icon_audio_record_volume2,
            R.drawable.icon_audio_record_volume3,
            R.drawable.icon_audio_record_volume4,
            R.drawable.icon_audio_record_volume5};
}
