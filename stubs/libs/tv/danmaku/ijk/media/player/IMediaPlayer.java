/*
 * Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk), which no registry serves: only the info
 * listener that the app's player view reports to.
 */
package tv.danmaku.ijk.media.player;

/**
 * The library's interface also declares the player's methods.
 */
public interface IMediaPlayer {

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
