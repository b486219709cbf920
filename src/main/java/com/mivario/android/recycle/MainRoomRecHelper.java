/*
 * Builds the home screen list as one RecyclerView split into sections by vlayout's
 * DelegateAdapter. From top to bottom the sections are a welcome announcement row, a new-arrival
 * header, a grid of new-arrival rooms, a banner carousel and a grid of all rooms. The constructor
 * wires the layout manager and sub-adapters at once. setRoomList later splits the room data into
 * the two grids and reloads the banner config, and updateRoomStateView pushes live status changes
 * into both grids. The announcement and banner rows get their content from asynchronous app-config
 * requests, not from the room list.
 */
package com.mivario.android.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.mivario.android.R;
import com.mivario.android.manager.APIManager;
import com.mivario.android.manager.ImageManager;
import com.mivario.android.manager.LogManager;
import com.mivario.android.manager.SoundManager;
import com.mivario.android.manager.URLManager;
import com.mivario.android.model.Banner;
import com.mivario.android.model.Config;
import com.mivario.android.model.Room;
import com.mivario.android.model.RoomList;
import com.mivario.android.utils.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MainRoomRecHelper {
    private static final String TAG = "MainRoomRecHelper";
    private Context mContext;
    private RecyclerView mRecyclerView;
    private VirtualLayoutManager mLayoutManager = null;
    private DelegateAdapter mDelegateAdapter;
    private RoomList mRoomList = null;
    /**
     * This same list object is handed to mNewArriveAdapter by reference, so clearing it in
     * setRoomList also empties that adapter's data until the loop refills it.
     */
    private ArrayList<Room> mNewArriveRooms = new ArrayList<>();
    /**
     * Null until the announcement row's holder is created, so updateAnnounce depends on that row
     * having been laid out.
     */
    private TextView mTvAnnounce;
    /**
     * Header row view, captured at holder creation and shown or hidden in its bind according to
     * whether any new arrivals exist.
     */
    private View mHeadNewArrive;
    private DRoomAdapter mNewArriveAdapter;
    private DRoomAdapter mTotalAdapter;
    private DBannerAdapter mBannerAdapter;

    /**
     * Only the layout and empty adapters are built here. Rows show real rooms once setRoomList is
     * called.
     */
    public MainRoomRecHelper(Context context, RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mContext = context;
        initRecyclerView();
    }

    /**
     * A null RoomList or null Rooms array gives zero rooms, so both grids end up empty. The banner
     * config is still re-requested.
     */
    public void setRoomList(RoomList roomList) {
        mRoomList = roomList;
        mNewArriveRooms.clear();
        // Taking the time once compares every room against the same instant. A room updated 3
        // hours ago gives 10,800,000 ms, which is under 86,400,000 and counts as new. One updated
        // 2 days ago gives 172,800,000 and does not.
        long ts = System.currentTimeMillis();
        int rc = mRoomList != null && mRoomList.Rooms != null ? mRoomList.Rooms.length : 0;
        Room r;
        for (int i = 0; i < rc; i++) {
            r = mRoomList.Rooms[i];
            // A room is a new arrival if it was updated within one day of now. Every room must carry
            // UpdatedAt.
            if (ts - r.UpdatedAt.getTime() < DateUtils.DAY_IN_MILLIS) {
                mNewArriveRooms.add(r);
            }
        }
        // The new-arrival list is complete before notifyDataSetChanged, so the header row binds
        // with the right visibility.
        mNewArriveAdapter.setRoomList(mNewArriveRooms);
        mTotalAdapter.setRoomList(roomList);
        // Starts an asynchronous config fetch. The banner row updates when the callback arrives,
        // not within this call.
        mBannerAdapter.refresh();
        mDelegateAdapter.notifyDataSetChanged();
    }

    /**
     * A recently updated room appears in both grids, so both adapters are told and each matches by
     * Id.
     */
    public void updateRoomStateView(Room room) {
        mNewArriveAdapter.updateRoomStateView(room);
        mTotalAdapter.updateRoomStateView(room);
    }

    /**
     * The announcement row's bind sets the config's WelcomeMessage, so text set here is replaced
     * whenever that row is bound again.
     */
    public void updateAnnounce(String announce) {
        mTvAnnounce.setText(announce);
    }

    /**
     * Two-column grid of rooms. Each cell shows the cover, name, price and a state badge, and a
     * tap opens the room page.
     */
    private class DRoomAdapter extends DelegateAdapter.Adapter<RoomGridVH> {
        private ArrayList<Room> mRoomList = null;

        /**
         * One listener is shared by all cells. It finds the room through the tag that
         * onBindViewHolder sets on the item view.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Room room = (Room) view.getTag();
                LogManager.d(TAG, "room " + room.Id);
                URLManager.getInstance().openPage(mContext, "room", "id", room.Id);
                SoundManager.getInstance().playRoomClick();
            }
        };

        /**
         * Copies the array into a new list, so later changes to the caller's array do not reach
         * this adapter. Null input leaves an empty list.
         */
        public void setRoomList(RoomList roomList) {
            mRoomList = new ArrayList<>();
            int rc = 0;
            if (roomList != null && roomList.Rooms != null) {
                rc = roomList.Rooms.length;

                for (int i = 0; i < rc; i++) {
                    mRoomList.add(roomList.Rooms[i]);
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Keeps the caller's list itself, so later changes to it show here after the next notify.
         */
        public void setRoomList(ArrayList<Room> roomList) {
            mRoomList = roomList;
            notifyDataSetChanged();
        }

        @Override
        public RoomGridVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_room, parent, false);
            // The true flag puts the holder in play mode: state badge and price shown, catch time
            // hidden.
            RoomGridVH vh = new RoomGridVH(itemView, true);
            itemView.setOnClickListener(mOnClickListener);
            return vh;
        }

        @Override
        public void onBindViewHolder(RoomGridVH holder, int position) {
            // binding data
            Room room = mRoomList.get(position);
            // Read back by the shared click listener to know which room was tapped.
            holder.itemView.setTag(room);
            ImageManager.getInstance().renderUrl(holder.ivConver, room.Cover);
            holder.tvName.setText(room.Name);
            holder.tvPrice.setText("" + room.Price);
            updateStateView(holder.ivState, holder.ivMaintain, room);
        }

        @Override
        public int getItemCount() {
            return mRoomList != null ? mRoomList.size() : 0;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            // Two columns. With auto-expand off, a lone last item keeps a single-column width
            // instead of stretching across the row.
            GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(2);
            gridLayoutHelper.setAutoExpand(false);
            int m = DisplayUtils.dip2px(mContext, 5);
            gridLayoutHelper.setMargin(m, m, m, m);
            return gridLayoutHelper;
        }

        /**
         * The style is chosen from the display text, not from Status. The idle text gives a white
         * border, the playing text a red border, and any other text, including null, shows the
         * maintenance overlay with an orange border.
         */
        public void updateStateView(TextView stateView, SimpleDraweeView maintainView, Room room) {
            stateView.setText(room.StatusText);
            if (Room.STATE_TEXT_IDLE.equals(room.StatusText)) {
                stateView.setBackgroundResource(R.drawable.bg_white_border);
                maintainView.setVisibility(View.GONE);
            } else if (Room.STATE_TEXT_PLAYING.equals(room.StatusText)) {
                stateView.setBackgroundResource(R.drawable.bg_red_border_white);
                maintainView.setVisibility(View.GONE);
            } else {
                maintainView.setVisibility(View.VISIBLE);
                stateView.setBackgroundResource(R.drawable.bg_orange_border_white);
            }
        }

        /**
         * Copies state onto every entry whose Id matches, so duplicate ids are all updated. Every
         * position is then notified and rebinds with the current data.
         */
        public void updateRoomStateView(Room room) {
            if (mRoomList == null || mRoomList.isEmpty() || room == null) {
                return;
            }
            Room in;
            for (int i = 0; i < mRoomList.size(); i++) {
                in = mRoomList.get(i);
                if (in.Id == room.Id) {
                    in.cloneState(room);
                }
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Single-row banner carousel whose images and click targets come from the app config's Banners
     * array.
     */
    private class DBannerAdapter extends DelegateAdapter.Adapter<BannerVH> {
        private Config mConfig;

        /**
         * Replaces the cached config when the callback runs and rebinds the row. Banner clicks
         * read this same cached config.
         */
        public void refresh() {
            APIManager.getInstance().requestAppConfig(false, new APIManager.Callback<Config>() {
                @Override public void callback(Config config) {
                    mConfig = config;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public BannerVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_kv, parent, false);
            final BannerVH vh = new BannerVH(itemView);
            vh.banner.setIndicatorGravity(6);
            // The carousel receives the ImagePath strings built in onBindViewHolder, so the cast
            // to String holds, and each slide is a SimpleDraweeView so setImageURI can be used.
            vh.banner.setImageLoader(new ImageLoader() {
                @Override
                public void displayImage(Context context, Object url, ImageView imageView) {
                    SimpleDraweeView sdv = (SimpleDraweeView) imageView;
                    sdv.setImageURI((String) url);
                }
                @Override public ImageView createImageView(Context context) {
                    return new SimpleDraweeView(context);
                }});
            // Position indexes Banners in the same order the image list was built from it.
            vh.banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    Banner b = mConfig.Banners[position];
                    LogManager.d(TAG, "on banner click " + b.ClickUrl);
                    URLManager.getInstance().handleUrl(mContext, b.ClickUrl);
                }});
            vh.banner.setDelayTime(5000);
            return vh;
        }

        @Override
        public void onBindViewHolder(BannerVH holder, int position) {
            // A missing config or empty Banners gives an empty image list, but the row stays
            // because the item count is fixed at one.
            ArrayList<String> a = new ArrayList<>();
            if (mConfig != null && mConfig.Banners != null && mConfig.Banners.length > 0) {
                for (Banner b : mConfig.Banners) {
                    a.add(b.ImagePath);
                }
            }
            holder.banner.setImages(a);
            holder.banner.start();
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            // A fixed type, separate from the other single rows and the room grids, so
            // DelegateAdapter never reuses a banner holder for another section.
            return 113;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new LinearLayoutHelper();
        }
    }

    /**
     * The layout manager must exist before DelegateAdapter is built, because the adapter takes it
     * in its constructor.
     */
    private void initRecyclerView() {

        mLayoutManager = new VirtualLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        // Keeps up to 20 spare holders of view type 0, the default type both room grids use, so
        // scrolling through many rooms reuses cells.
        viewPool.setMaxRecycledViews(0, 20);
        mRecyclerView.setRecycledViewPool(viewPool);

        // The true flag makes DelegateAdapter use each sub-adapter's view types as given, which is
        // why the single-row adapters return distinct types.
        mDelegateAdapter = new DelegateAdapter(mLayoutManager, true);
        mRecyclerView.setAdapter(mDelegateAdapter);
        addDAdapters();
    }

    /**
     * The order in which adapters are added here is the top-to-bottom order of the sections on
     * screen.
     */
    private void addDAdapters() {
        List<DelegateAdapter.Adapter> adapters = new LinkedList<>();
        adapters.add(new DelegateAdapter.Adapter<SimpleTvVH>() {
            @Override
            public SimpleTvVH onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_announcement, parent, false);
                SimpleTvVH vh = new SimpleTvVH(itemView);
                // Captures the announcement TextView so updateAnnounce and the config callback can
                // set its text directly.
                mTvAnnounce = vh.tvText;
                return vh;
            }

            @Override
            public void onBindViewHolder(SimpleTvVH holder, int position) {
                // Every bind starts a config request, and the welcome message shows only when the
                // callback runs.
                APIManager.getInstance().requestAppConfig(false, new APIManager.Callback<Config>() {
                    @Override
                    public void callback(Config config) {
                        mTvAnnounce.setText(config.WelcomeMessage);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return 1;
            }

            @Override
            public int getItemViewType(int position) {
                return 111;
            }

            @Override
            public LayoutHelper onCreateLayoutHelper() {
                return new LinearLayoutHelper();
            }
        });
        adapters.add(new DelegateAdapter.Adapter<SimpleTvVH>() {
            @Override
            public SimpleTvVH onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_room_head, parent, false);
                SimpleTvVH vh = new SimpleTvVH(itemView);
                mHeadNewArrive = itemView;
                return vh;
            }

            @Override
            public void onBindViewHolder(SimpleTvVH holder, int position) {
                holder.tvText.setText(R.string.label_new_arrive);
                // mNewArriveRooms is filled by setRoomList before notifyDataSetChanged, so the
                // header hides exactly when the new-arrival grid has no rooms.
                if (mNewArriveRooms.isEmpty()) {
                    mHeadNewArrive.setVisibility(View.GONE);
                } else {
                    mHeadNewArrive.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public int getItemCount() {
                return 1;
            }

            @Override
            public int getItemViewType(int position) {
                return 112;
            }

            @Override
            public LayoutHelper onCreateLayoutHelper() {
                return new LinearLayoutHelper();
            }
        });
        // The new-arrival grid sits above the banner and the full grid below it. Both are kept in
        // fields so setRoomList and updateRoomStateView can reach them.
        mNewArriveAdapter = new DRoomAdapter();
        adapters.add(mNewArriveAdapter);

        mBannerAdapter = new DBannerAdapter();
        adapters.add(mBannerAdapter);

        mTotalAdapter = new DRoomAdapter();
        adapters.add(mTotalAdapter);

        mDelegateAdapter.setAdapters(adapters);
    }
}
