package sdk.meta.annotation.component.marker;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a platform component of the River SDK; no behaviour at run time.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface River {}
