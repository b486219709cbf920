// Stand-in for XRecyclerView's XRecyclerView (cn.droidlover:xrecyclerview), which no registry serves.
package cn.droidlover.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** RecyclerView with a chainable layout-manager shortcut. */
public class XRecyclerView extends RecyclerView {
    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView horizontalLayoutManager(Context context) {
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        return this;
    }
}
