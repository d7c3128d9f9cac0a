// Stand-in for the ijkplayer interface under tv.privilin (not served): the player type and its
// "prepared" listener, as the cloud-phone code uses them.
package tv.privilin.ijk.media.player;

public interface IMediaPlayer {
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}
