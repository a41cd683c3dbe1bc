package pur.pur.pur.thc.pur;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Keep marker for a view class; no behaviour at run time.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface a {}
