package cn.evralin.wugb.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    /** Directory on external storage where the camera app writes the photos it is asked for. */
    public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wugb";

    static {
        new File(SD_PATH).mkdirs();
    }

    /** Creates the parent directories and the empty file (an existing file is kept). */
    public static boolean createFile(File file) {
        file.getParentFile().mkdirs();
        try {
            return file.createNewFile();
        } catch (IOException e) {
            LogUtil.e(TAG, "createFile " + file, e);
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
