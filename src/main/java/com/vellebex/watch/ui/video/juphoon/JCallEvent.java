/*
 * Source-only marker on listener int parameters that carry JCallEventType codes; it has no effect
 * at run time.
 */
package com.vellebex.watch.ui.video.juphoon;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.SOURCE)
public @interface JCallEvent {
}
