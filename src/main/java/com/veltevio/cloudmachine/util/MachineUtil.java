/*
 * Turns a timed machine order whose stop time has passed from status 2 into status 3, and returns
 * any other order unchanged.
 */
package com.veltevio.cloudmachine.util;

import com.veltevio.cloudmachine.proto.MyGameRecord;
import com.veltevio.cloudmachine.time.Clock;
import com.veltevio.cloudmachine.log.Logger;

public class MachineUtil {

    /**
     * 停止已经过期的挂机
     * @return 返回更新后的挂机
     */
    public static MyGameRecord.MyGameOrder stopExpiredMachine(MyGameRecord.MyGameOrder gameInfo) {
        // 如果定时挂机的停止时间到了，改变下他的状态为停止挂机
        if (gameInfo.getStatus() == 2 && gameInfo.getStopTime() > 0) {
            // Stop time is multiplied by 1000 before comparison with Clock.now(), so it is held in
            // seconds against a clock read in milliseconds; a stop time of 0 or less never gets
            // here.
            if (gameInfo.getStopTime() * 1000 <= Clock.now()) {
                Logger.log("MachineUtil", "gameInfo.getOrderId():" + gameInfo.getOrderId());
                Logger.log("MachineUtil", "name:" + gameInfo.getGame().getName());
                Logger.log("MachineUtil", "这个挂机因为定时挂机的停止时间到了，所以改变了下他的状态为停止挂机");
                // The builder makes a new message and leaves the argument as it was, so callers
                // must use the returned order.
                gameInfo = gameInfo.toBuilder().setStatus(3).build();
            }
        }
        return gameInfo;
    }

}
