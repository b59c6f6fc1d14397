// Stand-in for JEI's JeiPlugin annotation: marks a plugin class (JeiStandIn is handed plugins directly).
package mezz.jei.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JeiPlugin {}
