/*
 * View holder for one room grid cell, binding cover, state badge, maintenance overlay, price
 * views, name and catch-time text. The constructor flag picks between play mode, which shows the
 * state badge and price and hides catch time, and the opposite layout. The maintenance overlay is
 * left alone here and is shown or hidden by the adapter.
 */
package com.mivario.android.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivario.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class RoomGridVH extends RecyclerView.ViewHolder {
    @BindView(R.id.iv_cover)
    public SimpleDraweeView ivConver;
    @BindView(R.id.iv_state)
    public TextView ivState;
    @BindView(R.id.iv_maintain)
    public SimpleDraweeView ivMaintain;
    @BindView(R.id.iv_price_icon)
    public View ivPriceIcon;
    @BindView(R.id.tv_price)
    public TextView tvPrice;
    @BindView(R.id.tv_name)
    public TextView tvName;
    @BindView(R.id.tv_catch_time)
    public TextView tvCatchTime;

    public RoomGridVH(View itemView, boolean forPlay) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        if (forPlay) {
            ivState.setVisibility(View.VISIBLE);
            tvPrice.setVisibility(View.VISIBLE);
            ivPriceIcon.setVisibility(View.VISIBLE);
            tvCatchTime.setVisibility(View.GONE);
        } else {
            ivState.setVisibility(View.GONE);
            tvPrice.setVisibility(View.GONE);
            ivPriceIcon.setVisibility(View.GONE);
            tvCatchTime.setVisibility(View.VISIBLE);
        }
    }
}
