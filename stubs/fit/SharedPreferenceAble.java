// Stand-in for Fit's @SharedPreferenceAble (not served by any registry): marks a bean stored by Fit. No annotation
// processor runs; the bean's <Bean>_Preference class is written by hand (checked into the app).
package fit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface SharedPreferenceAble {
}
