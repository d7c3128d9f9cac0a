/*
 * Event types passed over EventBus. RechargeResultEvent holds a result code, and setCode returns
 * the event so calls can be chained.
 */
package com.veltevio.cloudmachine.module.common;

/**
 * 放通用的通知事件
 */
public class CommonEvents {

    public static class NotificationReadEvent {
    }

    public static class RechargeEvent {
    }

    public static class RechargeResultEvent {
        private int code;

        public int getCode() {
            return code;
        }

        public RechargeResultEvent setCode(int code) {
            this.code = code;
            return this;
        }
    }

}
