// Stand-in for XRecyclerView's RecyclerAdapter (cn.droidlover:xrecyclerview), which no registry serves.
package cn.droidlover.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Adapter over a data list with an item-click callback. */
public abstract class RecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> data = new ArrayList<>();
    private RecyclerItemCallback<T, VH> recItemClick;

    /**
     * This stub ignores the context argument, unlike XRecyclerView's adapter, which keeps it in a
     * context field for subclasses.
     */
    public RecyclerAdapter(Context context) {
    }

    public void setData(List<T> data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setRecItemClick(RecyclerItemCallback<T, VH> recItemClick) {
        this.recItemClick = recItemClick;
    }

    public RecyclerItemCallback<T, VH> getRecItemClick() {
        return recItemClick;
    }
}
