/*
 * Holds the latest player record; isVip is true only when one is set and bit value 2 of its player
 * type is on, e.g. type 3.
 */
package com.veltevio.cloudmachine.user;

import com.veltevio.cloudmachine.proto.PlayerProto;

/**
 * 用户信息
 */
public class PlayerHolder {
    private PlayerProto.Player player;

    public boolean isVip() {
        return player != null && (player.getPlayerType() & 2) != 0;
    }

    public void setPlayer(PlayerProto.Player player) {
        this.player = player;
    }
}
