/*
 * Drives the game result panel inside an existing layout. show fills the title and description for
 * a win or a loss, decides whether the share-video button appears, and makes the panel visible.
 * Any of the four buttons hides the panel again and then reports the choice through OpCallback;
 * close also passes whether the last shown game was won.
 */
package com.mivario.android.views;

import android.view.View;
import android.widget.TextView;

import com.mivario.android.R;

import java.io.File;

/**
 * 游戏结果面板 (layout_game_result): once more, close, share video (a won game with a recording) and go to session.
 */
public class GameResultViewHolder implements View.OnClickListener {

    public interface OpCallback {
        void onceMore();

        void close(boolean success);

        void shareVideo();

        void goSession();
    }

    private final View mRoot;
    private final OpCallback mCallback;
    private final TextView mTvTitle;
    private final TextView mTvDesc;
    private final View mBtnShareVideo;
    /**
     * Kept from the latest show so that close and ismGameSuccess report that game. It is false
     * before any show.
     */
    private boolean mGameSuccess = false;

    public GameResultViewHolder(View root, OpCallback callback) {
        mRoot = root;
        mCallback = callback;
        mTvTitle = root.findViewById(R.id.tv_game_result_title);
        mTvDesc = root.findViewById(R.id.tv_game_result_desc);
        mBtnShareVideo = root.findViewById(R.id.btn_game_result_share_video);
        // One listener serves all four buttons; onClick tells them apart by view id.
        mBtnShareVideo.setOnClickListener(this);
        root.findViewById(R.id.btn_game_result_once_more).setOnClickListener(this);
        root.findViewById(R.id.btn_game_result_go_session).setOnClickListener(this);
        root.findViewById(R.id.btn_game_result_close).setOnClickListener(this);
    }

    /**
     * 显示结果。record 为本局的录像文件，只有抓中且有录像时才能分享视频。
     */
    public void show(boolean success, File record) {
        mGameSuccess = success;
        if (success) {
            mTvTitle.setText("恭喜你，抓中了！");
            mTvDesc.setText("娃娃已放入你的记录，可去查看");
        } else {
            mTvTitle.setText("很遗憾，没有抓中");
            mTvDesc.setText("差一点点，再来一次吧");
        }
        // Example: a win with a null record and a loss with a recording both hide the button, and
        // GONE frees its space.
        mBtnShareVideo.setVisibility(success && record != null ? View.VISIBLE : View.GONE);
        mRoot.setVisibility(View.VISIBLE);
    }

    public boolean ismGameSuccess() {
        return mGameSuccess;
    }

    @Override
    public void onClick(View v) {
        // The panel is hidden before the callback runs, so a callback that calls show again leaves
        // the panel visible.
        mRoot.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.btn_game_result_once_more:
                mCallback.onceMore();
                break;
            case R.id.btn_game_result_share_video:
                mCallback.shareVideo();
                break;
            case R.id.btn_game_result_go_session:
                mCallback.goSession();
                break;
            case R.id.btn_game_result_close:
                mCallback.close(mGameSuccess);
                break;
        }
    }
}
