/*
 * Email and password login screen. Tapping the OK view posts both values to the server; on success
 * it stores the returned account, token and wallet, opens the root page and finishes. The soft
 * keyboard is hidden when the screen stops.
 */
package com.mivario.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivario.android.R;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.manager.APIManager;
import com.mivario.android.manager.AuthManager;
import com.mivario.android.manager.URLManager;
import com.mivario.android.model.AuthResult;
import com.mivario.android.utils.InputMethodUtils;
import com.mivario.android.views.ToastUtils;

public class LoginEmailActivity extends BaseActivity{
    @BindView(R.id.input_email)
    EditText mInputEmail;

    @BindView(R.id.input_passowrd)
    EditText mInputPassword;


    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_email;

    }

    @OnClick(R.id.iv_ok)
    void clickDone() {
        String account = mInputEmail.getText().toString();
        String password = mInputPassword.getText().toString();


        // If either field is empty, the method returns with no request and no message.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }

        APIHandler.api("POST /01338ad8", "email", account, "password", password)
                .executeAsync(this, new APIHandler.Listener<LoginEmailActivity>() {
            @Override
            public void onAPIResult(LoginEmailActivity context, APIHandler.Result result) {
                // On failure an error toast appears and the inputs stay filled for another try.
                if (!result.isSuccess()) {
                    ToastUtils.showErrorToast(context, "登录失败");
                    return;
                }

                AuthResult r = result.getDataAs(AuthResult.class);
                // Same order as WeChat login: credentials, then wallet, then the root page, then
                // finish.
                AuthManager.getInstance().update(r.Account, r.Token);
                APIManager.getInstance().putWallet(r.Wallet);
                URLManager.getInstance().openRootPage(context);
                finish();

            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the keyboard with the email field as the anchor view once the screen is no longer
        // visible.
        InputMethodUtils.hide(this, mInputEmail);
    }
}
