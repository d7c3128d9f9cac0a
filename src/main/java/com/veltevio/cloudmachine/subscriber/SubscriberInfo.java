package com.veltevio.cloudmachine.subscriber;

import org.greenrobot.eventbus.o;

/**
 * Subscriber metadata for the one class returned by getSubscriberClass.
 */
public interface SubscriberInfo {
    Class<?> getSubscriberClass();

    o[] getMethodInfos();

    SubscriberInfo getSuperSubscriberInfo();
}
