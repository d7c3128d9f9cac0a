/*
 * Checks PlayerHolder.isVip against player types that differ in the bit of value 2: 3 (binary 011)
 * has it and 5 (binary 101) does not, and a new holder with no player is not VIP.
 */
package com.veltevio.cloudmachine.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltevio.cloudmachine.proto.PlayerProto;

import org.junit.Test;

public class PlayerHolderTest {

    // VIP is bit 2 of the player type the server sends, whatever the other bits hold.
    @Test
    public void vipIsBitTwoOfThePlayerType() throws Exception {
        PlayerHolder holder = new PlayerHolder();
        assertFalse(holder.isVip());

        // The first player goes through a byte round trip, so the type must survive serializing
        // and parsing.
        byte[] reply = PlayerProto.PlayerResponse.newBuilder()
                .setPlayer(PlayerProto.Player.newBuilder().setPlayerType(3))
                .build().toByteArray();
        holder.setPlayer(PlayerProto.PlayerResponse.parseFrom(reply).getPlayer());
        assertTrue(holder.isVip());

        holder.setPlayer(PlayerProto.Player.newBuilder().setPlayerType(5).build());
        assertFalse(holder.isVip());
    }
}
