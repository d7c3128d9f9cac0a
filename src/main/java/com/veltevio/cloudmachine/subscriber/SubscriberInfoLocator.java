/*
 * Looks up the SubscriberInfo for a given subscriber class.
 */
package com.veltevio.cloudmachine.subscriber;

public interface SubscriberInfoLocator {
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass);
}
