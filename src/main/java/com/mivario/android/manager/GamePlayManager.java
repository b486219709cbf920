/*
 * Runs one play session in a room. startPlay stops any earlier session, arms a 5000 ms start
 * timeout on a main-thread handler, and asks the API to start the game. On success it either
 * streams through the given WebSocket live view and waits for its first frame, or goes up on the
 * live stream through LiveManager; both paths reach startGameTCPOnWSTriedLoaded, which opens the
 * game TCP connection. Results come back as EventBus events from GameTCPManager: start success
 * clears the timeout, claw states end operation, and a socket close runs stopGame. The single
 * instance lasts until destroy; the next getInstance builds a fresh one.
 */
package com.mivario.android.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.R;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.model.GameOp;
import com.mivario.android.model.StartGameResult;
import com.mivario.android.views.DialogUtils;
import com.mivario.android.views.ToastUtils;
import com.mivario.android.views.WSWebLiveView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GamePlayManager implements WSWebLiveView.Listener {
	private static final String TAG = "GamePlayManager";
	private static GamePlayManager sInstance = null;

	/**
	 * Sent START_GAME_OVERTIME ms after startPlay; it is the only code handleMsg acts on.
	 */
	private static final int MSG_CHECK_OVERTIME = 131;
	private static final int MSG_CHE = 132;

	private static final int START_GAME_OVERTIME = 5000;

	/**
	 * True from startPlay until the start succeeds, fails or the session stops. Together with
	 * mLastStartTime it marks a start request as still pending.
	 */
	private boolean mStartGameOvertime = false;
	private long mLastStartTime = 0;
	/**
	 * Sequence number for each op sent; startPlay resets it to 0.
	 */
	private int mGameOpSqe = 0;

	private Handler mHandler = null;

	private String mGameState = null;
	private long mGameRemain;
	private StartGameResult mStartGameResult = null;
	private GameTCPManager mGameTCPManager = null;
	private WSWebLiveView mLiveView = null;
	private boolean mWSLiveConnected = false;
	private long mRoomId = 0;
	/**
	 * True from the start success event until a claw state or stopGame; it decides whether a
	 * socket error shows the error dialog.
	 */
	private boolean mIsOperating = false;

	private GamePlayManager() {
		EventBus.getDefault().register(this);
		LogManager.d(TAG, "GamePlayManager register");

		// Messages run on the main thread, as stopGame closes the live view and shows a dialog.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleMsg(msg);
			}
		};
	}

	/**
	 * The timeout stops the game with the error dialog only while the start is still pending.
	 * After onGameStartSuccess the flag is false, and the message has also been removed.
	 */
	private void handleMsg(Message msg) {
		switch (msg.what) {
			case MSG_CHECK_OVERTIME:
				if (mStartGameOvertime) {
					stopGame(true, true);
				}
		}
	}

	/**
	 * Expects getInstance() to have been called first. The next getInstance() builds a new
	 * instance.
	 */
	public static void destroy() {
		// Unregistering and removing the pending timeout keep a dropped instance from getting
		// events or stopping a game later.
		EventBus.getDefault().unregister(sInstance);
		sInstance.mHandler.removeMessages(MSG_CHECK_OVERTIME);
		sInstance = null;
	}

	public boolean isWSLiveConnected() {
		return mWSLiveConnected;
	}

	public static GamePlayManager getInstance() {
		if (sInstance == null) {
			sInstance = new GamePlayManager();
		}
		return sInstance;
	}

	private void showErrorDlg() {
		LogManager.game("USR       ", "show error dialog");
		LogManager.gameEnd();

		// When no activity is current, no dialog appears, but the game log is still ended.
		final Activity activity = MivaRioApplication.getInstance().getCurrentActivity();
		if (activity != null) {
			DialogUtils.showDlg(activity, SweetAlertDialog.ERROR_TYPE,
					activity
							.getString(R.string.dialog_error_help_title),
					activity
							.getString(R.string.dialog_error_help_description),
					activity.getString(R.string.dialog_button_ok),
					activity.getString(R.string.dialog_button_cancel),
					new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(
								SweetAlertDialog sweetAlertDialog) {
							// The OK button opens the FAQ; the cancel button has no listener.
							URLManager.getInstance().openFaq(activity);
						}
					}, null);
		}
	}

	/**
	 * Ends the session without the error dialog but does leave the live stream.
	 */
	public void forceQuit() {
		stopGame(false, true);
	}

	private void closeWS() {
		// The flag is cleared even when no view is attached, so isWSLiveConnected reports false
		// after any close.
		mWSLiveConnected = false;
		if (mLiveView != null) {
			mLiveView.close();
		}
		mLiveView = null;
	}

	public void downLive() {
		// Leaves the live stream only when LiveManager reports it is up; no callback is wanted.
		if (LiveManager.getInstance().isUpping()) {
			LiveManager.getInstance().setUp(false, null);
		}
	}

	/**
	 * Tears down in this order: live view, pending start, optional dialog, optional live stream,
	 * timeout message, operating flag, TCP connection. It then posts GAME_STATE_STOP, which this
	 * class also receives in onGameStateChanged.
	 */
	private void stopGame(boolean showErrorDlg, boolean downLive) {
		closeWS();

		mStartGameOvertime = false;

		LogManager.game("USR       ",
				"stop Game on " + showErrorDlg + ", downLive " + downLive);

		if (showErrorDlg) {
			this.showErrorDlg();
		}

		if (downLive) {
			downLive();
		}

		mHandler.removeMessages(MSG_CHECK_OVERTIME);

		mIsOperating = false;

		if (mGameTCPManager != null) {
			if (mGameTCPManager.isRunning()) {
				mGameTCPManager.closeTcpConnection();
			}
			mGameTCPManager = null;
		}
		EventBus.getDefault().post(
				new GameTCPManager.GameStateUpdateEvent(GAME_STATE_STOP));
	}

	public boolean isStartPlaying() {
		// A start counts as pending only for the first 5000 ms. For example, if it started at
		// t=1000 it is true at t=5500 and false at t=6000, even if the timeout message has not run
		// yet.
		return mStartGameOvertime &&
				(System.currentTimeMillis() - mLastStartTime < START_GAME_OVERTIME);
	}

	public void startPlay(long roomId, WSWebLiveView liveView) {
		// Ends any earlier session without the dialog and without leaving the live stream, so a
		// restart keeps the stream up.
		stopGame(false, false);

		LogManager.game(0, "EVENT     ", "start play request");

		// Captured for the callback. A newer startPlay overwrites mLastStartTime, so an older
		// callback then fails the check and does nothing.
		final long startTime = System.currentTimeMillis();
		mLastStartTime = startTime;

		mStartGameOvertime = true;

		mHandler.sendEmptyMessageDelayed(MSG_CHECK_OVERTIME, START_GAME_OVERTIME);

		mStartGameResult = null;
		mGameOpSqe = 0;
		mRoomId = roomId;

		APIHandler.api("POST /348cc0dc", "room_id", mRoomId)
				.executeAsync(new APIHandler.Listener() {
					@Override
					public void onAPIResult(Context ctx, APIHandler.Result result) {
						// A session stopped meanwhile (quit or timeout) starts nothing.
						if (!mStartGameOvertime || mLastStartTime != startTime) {
							return;
						}
						if (result.isSuccess()) {
							mStartGameResult = result.getDataAs(StartGameResult.class);
							LogManager.game("API       ",
									"room play result success");

							// Closes any leftover view before a live path is chosen.
							closeWS();

							// Uses the live-stream path when WebSocket live is disabled in the app
							// config or the result has no bridge start URL. Otherwise the view
							// streams, and the TCP game starts at its first frame in
							// onWSLiveFirstFrame.
							if (APIManager.getInstance().getAppConfig().WsLiveDisabled
									|| mStartGameResult.Game.Bridge == null
									|| mStartGameResult.Game.Bridge.StartUrl == null) {
								LogManager.game("LIVE      ", "start up live");
								upToQLiveAndStartGame();

							} else {
								LogManager.game("LIVE      ", "start mjpeg live");
								mLiveView = liveView;
								String startUrl = mStartGameResult.Game.Bridge.StartUrl;
								liveView.start(GamePlayManager.this,
										startUrl.replaceFirst("^[\\w\\-]+", startUrl.matches("(?i)(https|wss):.*") ? "wss" : "ws"),
										mStartGameResult.Game.Bridge.Token);
							}

						} else {
							// On failure the pending flag and timeout are cleared here, so the
							// timeout shows no error dialog; listeners get START_FAILED instead.
							LogManager.game("API       ", "start fail");
							mStartGameOvertime = false;
							mHandler.removeMessages(MSG_CHECK_OVERTIME);
							EventBus.getDefault().post(
									new GameTCPManager.GameStateUpdateEvent(GAME_STATE_START_FAILED));
							downLive();
						}
					}
				});
	}

	/**
	 * State strings that onGameStateChanged compares against. They arrive in GameStateUpdateEvent,
	 * either posted here (START_SUCCESS, STOP, START_FAILED) or by GameTCPManager, partly from the
	 * server's Status field.
	 */
	public final static String GAME_STATE_START_FAILED = "GamePlayFailed";
	public final static String GAME_STATE_START_SUCCESS = "GamePlaySucceed";
	public final static String GAME_STATE_END_SUCCESS = "GameEndSucceed";
	public final static String GAME_STATE_CLAW = "Clawing";
	public final static String GAME_STATE_CLAW_SUCCESS = "ClawSucceed";
	public final static String GAME_STATE_CLAW_FAIL = "ClawFailed";
	public final static String GAME_STATE_STOP = "SelfGameStop";

	/**
	 * Synchronized so that taking and advancing the sequence number stay paired across threads;
	 * the first three ops carry 0, 1 and 2. With no TCP manager the op is dropped and the number
	 * does not advance.
	 */
	public synchronized void sendOp(String content) {
		if (mGameTCPManager != null) {
			GameOp gameOp = new GameOp(content, mGameOpSqe);
			mGameOpSqe++;
			mGameTCPManager.sendOp(gameOp);
		} else {
			LogManager.game("TCP       ",
					"send op error on TcpConnection disconnect");
		}
	}

	public void sendQuitRoom() {
		// Sending GameEnd also makes GameTCPManager count the close that follows as normal.
		sendOp("GameEnd");
	}

	@Subscribe
	public void onGameSocketClose(GameTCPManager.SocketCloseEvent event) {
		LogManager.game("EVENT     ", "onGameSocketClose " + event.error);
		// error is true when the socket closed with no GameEnd sent or confirmed. The dialog shows
		// only if the player was operating; any error close also leaves the live stream. A normal
		// close stops quietly and keeps the stream.
		stopGame(mIsOperating && event.error, event.error);
	}

	@Subscribe
	public void onGameStartSuccess(GameTCPManager.StartGameSuccessEvent event) {
		LogManager.game("EVENT     ", "onGameStartSuccess " + event);
		// Clearing the pending start and the message keeps the timeout from stopping a game that
		// has begun.
		mStartGameOvertime = false;
		mHandler.removeMessages(MSG_CHECK_OVERTIME);
		mIsOperating = true;
	}

	public boolean isPlaying() {
		return mIsOperating;
	}

	/**
	 * With priority 10, EventBus delivers to this subscriber before lower-priority subscribers in
	 * the same thread mode, so mGameState and mIsOperating are updated before they handle the
	 * state.
	 */
	@Subscribe(priority = 10, threadMode = ThreadMode.MAIN)
	public void onGameStateChanged(GameTCPManager.GameStateUpdateEvent event) {
		mGameState = event.state;
		LogManager.game("EVENT     ", "onGameStateChanged " + event.state);
		if (GAME_STATE_CLAW.equals(mGameState)
				|| GAME_STATE_CLAW_FAIL.equals(mGameState)
				|| GAME_STATE_CLAW_SUCCESS.equals(mGameState)) {
			// Any claw state ends the operating phase. Success then also leaves the live stream;
			// failure only closes the view.
			mIsOperating = false;
		}
		if (GAME_STATE_CLAW_SUCCESS
				.equals(event.state)) {
			closeWS();
			downLive();
		} else if (GAME_STATE_CLAW_FAIL
				.equals(event.state)) {
			closeWS();
		}
	}

	/**
	 * Returns 0 when there is no start result, game or record.
	 */
	public long getGameRecord() {
		long record = 0;
		if (mStartGameResult != null) {
			if (mStartGameResult.Game != null
					&& mStartGameResult.Game.Record != null) {
				record = mStartGameResult.Game.Record.Id;
			}
		}
		return record;
	}

	/**
	 * Needs mStartGameResult from a successful start API call. START_SUCCESS is posted as soon as
	 * the connection begins, before the server sends GamePlaySucceed.
	 */
	void startGameTCPOnWSTriedLoaded() {
		mGameTCPManager = new GameTCPManager(mStartGameResult);
		mGameTCPManager.start(mRoomId);
		EventBus.getDefault().post(
				new GameTCPManager.GameStateUpdateEvent(
						GAME_STATE_START_SUCCESS));
	}

	void upToQLiveAndStartGame() {
		LiveManager.getInstance().setUp(true, new LiveManager.Callback<Boolean>() {
			@Override
			public void done(String e, Boolean result) {
				// On an error the game is not started. If the start is still pending, the timeout
				// later stops it with the error dialog.
				if (e != null) {
					LogManager.game("LIVE      ", "上麦错误，悲催: " + e);
					ToastUtils.showErrorToast(
							MivaRioApplication.getInstance().getCurrentActivity(), e);
				} else {
					startGameTCPOnWSTriedLoaded();
				}
			}
		});
    }

	@Override
	public void onWSLiveDisconnected(boolean liveConnected) {
		// If WebSocket live drops before the TCP game exists and the live view was not connected,
		// it falls back to the live-stream path. Once the game exists, only the flag is cleared.
		mWSLiveConnected = false;
		if (mGameTCPManager == null && !liveConnected) {
			closeWS();
			upToQLiveAndStartGame();
		}
	}

	@Override
	public void onWSLiveFirstFrame() {
		// Only a frame that arrives before the game exists starts it; after that mGameTCPManager
		// is non-null and later frames do nothing.
		if (mGameTCPManager == null) {
			mWSLiveConnected = true;
			startGameTCPOnWSTriedLoaded();
		}
	}
}
