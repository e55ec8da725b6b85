package com.telrevex.cloud.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** An authority id of the user's authority list (such as 8011). */
@Retention(RetentionPolicy.SOURCE)
public @interface FunctionAuth {
}
