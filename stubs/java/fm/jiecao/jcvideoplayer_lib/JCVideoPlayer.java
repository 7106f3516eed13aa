// Stand-in for JCVideoPlayer: the video renderer is not here. The player is a dark box with a label
// showing the title and "▶ 播放"; a tap makes it the current player ("播放中"), and
// releaseAllVideos() stops the current one. There is no full screen, so backPress() is false.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class JCVideoPlayer extends FrameLayout {
    private static JCVideoPlayer currentPlayer;
    private final TextView label;
    private String title = "";

    public JCVideoPlayer(Context context) {
        super(context);
        setBackgroundColor(0xFF222222);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseAllVideos();
                currentPlayer = JCVideoPlayer.this;
                showState();
            }
        });
    }

    /** objects[0] is the title. */
    public boolean setUp(String url, int screen, Object... objects) {
        title = objects.length > 0 ? String.valueOf(objects[0]) : "";
        showState();
        return true;
    }

    private void showState() {
        label.setText(title + "\n" + (currentPlayer == this ? "播放中" : "▶ 播放"));
    }

    /** True only when a player is in full screen and leaves it. */
    public static boolean backPress() {
        return false;
    }

    public static void releaseAllVideos() {
        if (currentPlayer != null) {
            JCVideoPlayer player = currentPlayer;
            currentPlayer = null;
            player.showState();
        }
    }
}
