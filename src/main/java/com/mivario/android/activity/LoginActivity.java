/*
 * Login screen that shows WeChat sign-in and hides the email option. The WeChat flow goes through
 * the authorize SDK, which returns a code string. That code is posted to the server, and on
 * success the returned account, token and wallet are stored before the root page opens and this
 * screen finishes. A privacy link opens the privacy page.
 */
package com.mivario.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivario.android.R;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.manager.APIManager;
import com.mivario.android.manager.AuthManager;
import com.mivario.android.manager.LogManager;
import com.mivario.android.manager.URLManager;
import com.mivario.android.model.AuthResult;
import com.mivario.android.views.ToastUtils;

import ezy.sdk3rd.social.AuthorizeSDK;
import ezy.sdk3rd.social.sdk.OnCallback;

public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";

    @BindView(R.id.btn_login_wx)
    View mBtnWxLogin;

    @BindView(R.id.btn_login_email)
    View mBtnEmLogin;


    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // With the email button gone, loginWithEmail can run only if the button is made visible
        // again.
        mBtnWxLogin.setVisibility(View.VISIBLE);
        mBtnEmLogin.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }


    @OnClick(R.id.btn_login_wx)
    void loginWithWx() {

        // onCompleted hides this dialog; a second one is shown later for the server exchange.
        showProgressDlg();
        AuthorizeSDK.authorize(this, "weixin", new OnCallback<String>() {
            @Override
            public void onStarted(Activity activity) {
                LogManager.i(TAG, "Weixin-start");
            }

            @Override
            public void onCompleted(Activity activity) {
                hideProgressDlg();
                LogManager.i(TAG, "Weixin-completed");
            }

            @Override
            public void onSucceed(Activity activity, String s) {
                LogManager.i(TAG, "Weixin-succeed");

                // Covers the server call; it is hidden when the API result arrives, whether or not
                // it succeeded.
                showProgressDlg();
                // The SDK result starts with code|, which is stripped before sending; for example,
                // code|abc is sent as abc.
                APIHandler.api("POST /0257bb8d", "code", s.replace("code|", ""))
                        .executeAsync(LoginActivity.this, new APIHandler.Listener<LoginActivity>() {
                    @Override
                    public void onAPIResult(LoginActivity context, APIHandler.Result result) {
                        hideProgressDlg();

                        // On failure only the dialog closes; no message is shown and the screen
                        // stays open.
                        if (result.isSuccess()) {
                            AuthResult ar = result.getDataAs(AuthResult.class);

                            // Credentials are stored before the root page opens, so the next
                            // screen sees the logged-in user.
                            AuthManager.getInstance().update(ar.Account, ar.Token);
                            APIManager.getInstance().putWallet(ar.Wallet);
                            URLManager.getInstance().openRootPage(context);
                            finish();
                        }
                    }
                });

            }

            @Override
            public void onFailed(Activity activity, int code, String s) {
                LogManager.i(TAG, "Weixin-failed: " + code + " " + s);

                // A failure code of -2 shows no toast; any other code shows the SDK's message.
                if (code != -2) {
                    ToastUtils.showErrorToast(LoginActivity.this, s);
                }
            }
        });
    }


    @OnClick(R.id.btn_login_email)
    void loginWithEmail() {
        LogManager.d(TAG, "login email");

        Intent intent = new Intent(this, LoginEmailActivity.class);
        startActivity(intent);

    }

    @OnClick(R.id.tv_privacy)
    void clickPrivacy() {
        LogManager.d(TAG, "clickPrivacy");
        URLManager.getInstance().openPrivacy(context);
    }




}
