package sdk.meta.annotation.api.marker;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the platform's SDK API class; no behaviour at run time.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Api {}
