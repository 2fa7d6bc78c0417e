// Stand-in for Fit (not served by any registry): stores and reads @SharedPreferenceAble beans through their
// <Bean>_Preference class (found by name), which keeps plain fields in SharedPreferences and others in files.
package fit;

import android.content.Context;

public final class Fit {

    private Fit() {
    }

    /** Reads the bean stored under name (fields never stored come back as null / defaults). */
    public static <T> T get(Context context, String name, Class<T> clazz) {
        return preference(clazz).get(context, name);
    }

    /** Stores obj under name and applies the change. */
    @SuppressWarnings("unchecked")
    public static <T> void save(Context context, String name, T obj) {
        preference((Class<T>) obj.getClass()).save(context, name, obj).apply();
    }

    @SuppressWarnings("unchecked")
    private static <T> MM<T> preference(Class<T> clazz) {
        String preferenceName = clazz.getName() + "_Preference";
        try {
            return (MM<T>) Class.forName(preferenceName, true, clazz.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no " + preferenceName + " for " + clazz.getName()
                    + " (is it annotated @SharedPreferenceAble with its _Preference class present?)", e);
        }
    }
}
