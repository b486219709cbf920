// Stand-in for DanmakuFlameMaster's DanmakuView (master.flame.danmaku), which no registry serves.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Plain view: the app only binds it from the layout. */
public class DanmakuView extends View {
    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
