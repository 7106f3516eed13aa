// Stand-in for JCVideoPlayer: the standard player; everything it shows is in JCVideoPlayer.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;

public class JCVideoPlayerStandard extends JCVideoPlayer {

    public JCVideoPlayerStandard(Context context) {
        super(context);
    }
}
