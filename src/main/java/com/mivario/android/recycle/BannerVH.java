/*
 * View holder for a row holding a youth Banner carousel. ButterKnife fills the banner field from
 * R.id.banner when the holder is built. MainRoomRecHelper's banner adapter then sets up its
 * loader, listener and images.
 */
package com.mivario.android.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivario.android.R;
import com.youth.banner.Banner;

public class BannerVH extends RecyclerView.ViewHolder {
    @BindView(R.id.banner)
    public Banner banner;

    public BannerVH(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
