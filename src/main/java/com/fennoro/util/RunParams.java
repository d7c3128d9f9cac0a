/*
 * Static holder for process-wide run settings: a listener, the stream type, a debug flag, decode,
 * environment and shield types, a run-forever value and the bitrate level. Some setters normalise
 * their input (decode and environment to 0 or 1, shield to -1 through 2), while stream type and
 * run-forever are stored as given. setBitrateLevel also pushes the level to SDLActivity. All
 * values live in static fields, so every caller in the process shares one copy until it is set
 * again.
 */
package com.fennoro.util;

import com.fennoro.player.FennoroFragment;

import org.libsdl.app.SDLActivity;

public final class RunParams {


    private static  int decode_type     = 0;
    private static  int env_type        = 0;
    /**
     * -1 is both the starting shield value and what setShieldType stores for any input outside 0
     * to 2.
     */
    private static  int shield_type     = -1;
    private static  int runForever      = 0;
    private static  boolean debug       = false;
    private static  int streamType      = 0;
    private static FennoroFragment.FennoroListener fennoroListener;;

    public static FennoroFragment.FennoroListener getFennoroListener() {
        return fennoroListener;
    }

    public static void setFennoroListener(FennoroFragment.FennoroListener fennoroListener) {
        RunParams.fennoroListener = fennoroListener;
    }

    public static int getStreamType() {
        return streamType;
    }

    public static void setStreamType(int mstreamType) {
        streamType = mstreamType;
    }

    public static int getDebug() {
        // Turns the boolean into an int: 1 for true, 0 for false.
        return debug?1:0;
    }

    public static void setDebug(boolean mdebug) {
        debug = mdebug;
    }

    public static void setDecodeType(int type)
    {
        // Any non-zero input becomes 1; for example, setDecodeType(7) and setDecodeType(-1) both
        // store 1.
        decode_type = (type != 0 ? 1:0);
    }

    public static int getDecodeType()
    {
        return decode_type;
    }

    public static int getEnvType()
    {
        return env_type;
    }

    public static void setEnvType(int type)
    {
        env_type = (type != 0 ? 1:0);
    }

    public static int getShieldType()
    {
        return shield_type;
    }

    public static void setShieldType(int type)
    {
        shield_type = type;
        // Out-of-range values collapse to -1: 3 and -5 both store -1, while 0, 1 and 2 are kept as
        // given.
        if(shield_type <0 || shield_type>2 )
            shield_type = -1;
    }

    public static int getRunForever()
    {
        return runForever;
    }

    public static void setRunForever(int type)
    {
         runForever = type;
    }

    private static  int bitrateLevel    = Const.BITRATE_LEVEL_HIGH;
    public  static  int setBitrateLevel(int level)
    {
        bitrateLevel = level;
        // The level is passed to the player with no range check, so a value outside 0 to 4 reaches
        // SDLActivity unchanged; the method returns 0 for every level.
        SDLActivity.PlayerBitrateCtrl(level);
        return 0;

    }

}
