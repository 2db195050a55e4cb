/*
 * Zero-argument Kotlin function whose invoke builds a new RxEventBus; RxEventBus hands the shared
 * INSTANCE to its lazy singleton initializer.
 */
package com.cyrilio.jingcallshow.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EventBusFactory extends Lambda implements Function0 {

  public static final EventBusFactory INSTANCE = new EventBusFactory();

  EventBusFactory() {
    super(0);
  }

  public final RxEventBus createInstance() {
    return new RxEventBus();
  }

  @Override
  public Object invoke() {
    return this.createInstance();
  }
}
