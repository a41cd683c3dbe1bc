package river.aspect.track.monitor.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the event a callback reports (the callback tracks it itself).
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface TrackEvent {

    String eventName();

    String key();
}
