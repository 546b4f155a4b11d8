/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk), which no registry serves. A player
 * device, so it loads no native library and hands the playing to android.media.MediaPlayer; it
 * accepts the "ijkhttphook:" prefix of the addresses it is given.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

import java.io.IOException;

public class IjkMediaPlayer extends MediaPlayer implements IMediaPlayer {
    private static final String HOOK = "ijkhttphook:";

    /**
     * Does nothing here, where the library loads its native libraries.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        super.setDataSource(path.startsWith(HOOK) ? path.substring(HOOK.length()) : path);
    }
}
