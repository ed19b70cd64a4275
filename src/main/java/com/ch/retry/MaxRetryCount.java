package com.ch.retry;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation for maximum number of retrying test cases in case of failure in each runtime
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface MaxRetryCount {
    int value() default 0;
}
