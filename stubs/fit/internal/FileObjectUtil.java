// Stand-in for Fit's internal FileObjectUtil (not served by any registry): keeps one object per file in the app's
// files dir with Java serialization (so values must be Serializable); readObject gives null for a missing or unreadable file.
package fit.internal;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class FileObjectUtil {

    private static final String TAG = "FileObjectUtil";

    private FileObjectUtil() {
    }

    public static void writeObject(Context context, String fileName, Object object) {
        File file = file(context, fileName);
        if (object == null) {
            deleteFile(context, fileName);
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
            file.delete();
        }
    }

    public static Object readObject(Context context, String fileName) {
        File file = file(context, fileName);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "cannot read " + file, e);
            return null;
        }
    }

    public static void deleteFile(Context context, String fileName) {
        File file = file(context, fileName);
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "cannot delete " + file);
        }
    }

    private static File file(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName);
    }
}
