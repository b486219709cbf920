/*
 * View holder for a single-text row with a background image, used by the announcement and
 * new-arrival header rows. ButterKnife binds iv_bg and tv_text on construction, so both ids must
 * exist in any layout it wraps.
 */
package com.mivario.android.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivario.android.R;

public class SimpleTvVH extends RecyclerView.ViewHolder {
    @BindView(R.id.iv_bg)
    public ImageView ivBg;
    @BindView(R.id.tv_text)
    public TextView tvText;

    public SimpleTvVH(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
