package sdk.internal.tools.marker.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks SDK API entry points; no behaviour at run time.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface ApiMarker {}
