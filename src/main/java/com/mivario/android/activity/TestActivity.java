/*
 * A test screen for exercising API calls and URL handling by hand. On open it prefills the login
 * fields, fires one request whose result is only logged, and restores a URL from the "Test"
 * preferences file. Buttons save that URL, pass it to URLManager, or log in and then chain room
 * requests whose results go to the log.
 */
package com.mivario.android.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.R;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.manager.AuthManager;
import com.mivario.android.manager.LogManager;
import com.mivario.android.manager.URLManager;
import com.mivario.android.model.AuthResult;
import com.mivario.android.model.RoomInfo;
import com.mivario.android.model.RoomList;
import com.mivario.android.model.RoomSession;

public class TestActivity extends BaseActivity {

  private static final String TAG = "TestActivity";

  @BindView(R.id.edt_account)
  EditText mEdtAccount;
  @BindView(R.id.edt_password)
  EditText mEdtPassword;
  @BindView(R.id.edt_url)
  TextView mUrl;

  @Override
  public int getLayoutId() {
    return R.layout.activity_test;
  }

  @Override
  public void initData(Bundle savedInstanceState) {

    super.initData(savedInstanceState);
    // Prefills the login fields so the login button can be pressed without typing.
    mEdtAccount.setText("tester@mail.example");
    mEdtPassword.setText("YOUR_PASSWORD");

    // The result of this request is only logged; nothing else on the screen depends on it.
    APIHandler.api("GET /c11d5aab").executeAsync(this, new APIHandler.Listener() {
      @Override
      public void onAPIResult(Context context, APIHandler.Result result) {
        LogManager.i(TAG, result.toString());
      }
    });

    String url = MivaRioApplication.getInstance().getSharedPreferences("Test", Context.MODE_PRIVATE)
        .getString("url", "");
    // A missing or empty stored url falls back to a fixed default, since getString returns the ""
    // default when the key is absent.
    if (TextUtils.isEmpty(url)) {
      url = "cn-http://dev.example:3001/test.html";
    }
    mUrl.setText(url);
  }

  @OnClick(R.id.btn_test_save)
  void clickSave() {
    SharedPreferences settings =
        MivaRioApplication.getInstance().getSharedPreferences("Test", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString("url", mUrl.getText().toString());
    // apply writes the preference asynchronously; the saved url is what initData shows the next
    // time this screen opens.
    editor.apply();
  }

  @OnClick(R.id.btn_test)
  void test() {
    String url = mUrl.getText().toString();
    // Sends whatever text the field holds, saved or not; saving is separate, through clickSave.
    URLManager.getInstance().handleUrl(this, url);
  }

  @OnClick(R.id.btn_test_login)
  void login() {
    String account = mEdtAccount.getText().toString();
    String password = mEdtPassword.getText().toString();

    APIHandler.api("POST /01338ad8", "email", account, "password", password)
        .executeAsync(this, new APIHandler.Listener<TestActivity>() {
          @Override
          public void onAPIResult(TestActivity context, APIHandler.Result result) {
            // A failed login is ignored; on success the returned account and token are stored
            // before testAPI runs.
            if (result.isSuccess()) {
              AuthResult r = result.getDataAs(AuthResult.class);
              AuthManager.getInstance().update(r.Account, r.Token);
              testAPI();
            }
          }
        });
  }

  /**
   * Fetches the room list and logs its size; with zero rooms nothing more is requested, otherwise
   * two further requests for the first room's Id go out back to back, so their log lines may
   * appear in either order.
   */
  private void testAPI() {
    APIHandler.api("GET /0b1d5ef7").executeAsync(this, new APIHandler.Listener<TestActivity>() {
      @Override
      public void onAPIResult(TestActivity context, APIHandler.Result result) {
        if (result.isSuccess()) {
          RoomList r = result.getDataAs(RoomList.class);
          LogManager.i(TAG, "Room Count: " + r.Rooms.length);
          if (r.Rooms.length > 0) {
            APIHandler.api("GET /04420b66", "room_id", r.Rooms[0].Id).executeAsync(context,
                new APIHandler.Listener<TestActivity>() {
                  @Override
                  public void onAPIResult(TestActivity context, APIHandler.Result result) {
                    if (result.isSuccess()) {
                      RoomSession r = result.getDataAs(RoomSession.class);
                      LogManager.i(TAG, "Room 1 Status:" + r.Record.Status);
                    }
                  }
                });

            APIHandler.api("GET /88ab7d6b", "room_id", r.Rooms[0].Id).executeAsync(context,
                new APIHandler.Listener<TestActivity>() {
                  @Override
                  public void onAPIResult(TestActivity context, APIHandler.Result result) {
                    if (result.isSuccess()) {
                      RoomInfo r = result.getDataAs(RoomInfo.class);
                      LogManager.i(TAG, "Room 1 Goodie:" + r.Goodie.Name);
                    }
                  }
                });
          }
        }
      }
    });
  }

  @Override
  public boolean useEventBus() {
    return false;
  }
}
