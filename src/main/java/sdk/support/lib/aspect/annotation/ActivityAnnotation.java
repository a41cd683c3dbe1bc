package sdk.support.lib.aspect.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marker for the build's aspect weaving; no behaviour at run time.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface ActivityAnnotation {}
