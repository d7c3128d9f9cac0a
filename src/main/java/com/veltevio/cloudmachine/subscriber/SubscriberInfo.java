/*
 * Exposes a subscriber class, its EventBus SubscriberMethod array, and a further SubscriberInfo
 * from getSuperSubscriberInfo.
 */
package com.veltevio.cloudmachine.subscriber;

import org.greenrobot.eventbus.SubscriberMethod;

public interface SubscriberInfo {
    Class<?> getSubscriberClass();

    SubscriberMethod[] getMethodInfos();

    SubscriberInfo getSuperSubscriberInfo();
}
