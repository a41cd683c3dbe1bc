package monitor.aspect.hook.annotation.point;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the net-error event a callback reports (the callback tracks it itself).
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface TrackNetError {

    String eventName();

    String key();
}
