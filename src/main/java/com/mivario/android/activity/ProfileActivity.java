/*
 * Shows one user's page, using the id query parameter of the intent's data. initData wires the
 * views and the grid, then starts two requests with that id that run in parallel. One fills the
 * avatar and name from the data's Account object. The other replaces mSessions with the sessions
 * whose Status is STATE_CLAWED and refreshes the adapter. The adapter reads mSessions directly, so
 * the list may only change on the main thread, which is where APIHandler delivers results. A
 * failed or empty answer leaves the screen unchanged.
 */
package com.mivario.android.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mivario.android.R;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.manager.APIManager;
import com.mivario.android.manager.ImageManager;
import com.mivario.android.manager.URLManager;
import com.mivario.android.model.SessionHistory;
import com.mivario.android.model.User;
import com.mivario.android.recycle.RoomGridVH;
import com.mivario.android.utils.GsonHelper;
import com.mivario.android.utils.StringUtils;

import java.util.ArrayList;

/**
 * A user's page (mivario://profile?id=N): avatar, name and the goods the user has won; a tap on
 * one opens that session's page.
 */
public class ProfileActivity extends BaseActivity {
    private SimpleDraweeView mIvAvatar;
    private TextView mTvName;
    private final ArrayList<SessionHistory> mSessions = new ArrayList<>();
    private final SessionAdapter mAdapter = new SessionAdapter();

    @Override
    public int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    public boolean useEventBus() {
        // Returns false, so this screen does not subscribe to EventBus; results still reach it
        // through the listeners below.
        return false;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The intent must carry data with a numeric id; a missing or non-numeric value makes
        // Long.parseLong throw, and the screen fails to open.
        long userId = Long.parseLong(getIntent().getData().getQueryParameter("id"));
        mIvAvatar = findViewById(R.id.iv_avatar);
        mTvName = findViewById(R.id.tv_username);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recycler = findViewById(R.id.recycler_sessions);
        // Two columns of won goods.
        recycler.setLayoutManager(new GridLayoutManager(this, 2));
        recycler.setAdapter(mAdapter);

        // The listener receives the activity as context and writes through it; it is skipped if
        // the activity was destroyed before the answer arrived.
        APIHandler.api(APIManager.API.PROFILE_BY_ID, "id", userId).executeAsync(this, new APIHandler.Listener<ProfileActivity>() {
            @Override
            public void onAPIResult(ProfileActivity context, APIHandler.Result result) {
                User user = GsonHelper.access(result.data, User.class, "Account");
                if (result.isSuccess() && user != null) {
                    ImageManager.getInstance().renderUrl(context.mIvAvatar, user.AvatarUrl);
                    context.mTvName.setText(user.Username);
                }
            }
        });

        APIHandler.api(APIManager.API.SESSION_BY_ID, "id", userId).executeAsync(this, new APIHandler.Listener<ProfileActivity>() {
            @Override
            public void onAPIResult(ProfileActivity context, APIHandler.Result result) {
                SessionHistory[] sessions = GsonHelper.access(result.data, SessionHistory[].class, "Sessions");
                if (result.isSuccess() && sessions != null) {
                    // Only won sessions are shown.
                    context.mSessions.clear();
                    // Keeps the server's order; for example, 5 sessions of which 2 are clawed give
                    // a grid of two cells.
                    for (SessionHistory s : sessions) {
                        if (SessionHistory.STATE_CLAWED.equals(s.Status)) {
                            context.mSessions.add(s);
                        }
                    }
                    // One full refresh after the cleared list has been rebuilt.
                    context.mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private class SessionAdapter extends RecyclerView.Adapter<RoomGridVH> {
        @Override
        public RoomGridVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_room, parent, false);
            return new RoomGridVH(item, false);
        }

        @Override
        public void onBindViewHolder(RoomGridVH holder, int position) {
            // Each session must have a Goodie and a CreatedAt; the first image is the cover, and
            // null is passed when Images is missing or empty.
            final SessionHistory session = mSessions.get(position);
            String[] images = session.Goodie.Images;
            ImageManager.getInstance().renderUrl(holder.ivConver, images != null && images.length > 0 ? images[0] : null);
            holder.tvName.setText(session.Goodie.Name);
            holder.tvCatchTime.setText(StringUtils.formatTime(session.CreatedAt.getTime()));
            // The session is captured on each bind, so for a recycled holder the listener set by
            // its latest bind decides which session opens.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    URLManager.getInstance().openSession(ProfileActivity.this, session.Id);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mSessions.size();
        }
    }
}
