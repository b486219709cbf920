// Stand-in for XRecyclerView's RecyclerItemCallback (cn.droidlover:xrecyclerview), which no registry serves.
package cn.droidlover.xrecyclerview;

/** Item-click callback of RecyclerAdapter. */
public interface RecyclerItemCallback<T, VH> {
    void onItemClick(int position, T model, int tag, VH holder);
}
