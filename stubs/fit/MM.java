// Stand-in for Fit's MM (not served by any registry): what each <Bean>_Preference class does for its bean.
package fit;

import android.content.Context;
import android.content.SharedPreferences;

public interface MM<T> {
    /** Writes obj under name; the caller applies (or commits) the returned editor. */
    SharedPreferences.Editor save(Context context, String name, T obj);

    T get(Context context, String name);

    void clearFields(Context context, String name);
}
