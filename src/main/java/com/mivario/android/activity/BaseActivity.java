package com.mivario.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.droidlover.xdroid.base.XActivity;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mivario.android.R;
import com.mivario.android.manager.APIManager;
import com.mivario.android.manager.InviteCodeManager;
import com.mivario.android.manager.URLManager;
import com.mivario.android.model.Wallet;

/**
 * Base of the app's screens: EventBus on by default, a progress dialog, the balance button and the
 * invite-code check on resume.
 */
public abstract class BaseActivity extends XActivity {
    private SweetAlertDialog mProgressDlg;
    private boolean mRechargeEnabled = false;

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance may have changed on another screen, so the cached wallet is shown again.
        if (mRechargeEnabled) {
            requestBalance(false);
        }
        InviteCodeManager.getInstance().handleInviteCode(this);
    }

    public void showProgressDlg() {
        if (mProgressDlg == null) {
            mProgressDlg = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            mProgressDlg.setTitleText("加载中...");
            mProgressDlg.setCancelable(false);
        }
        mProgressDlg.show();
    }

    public void hideProgressDlg() {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
        }
    }

    /**
     * Shows the layout's balance button; a tap opens the recharge page.
     */
    protected void enableRechargeButton() {
        mRechargeEnabled = true;
        View balance = findViewById(R.id.tv_balance);
        balance.setVisibility(View.VISIBLE);
        balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                URLManager.getInstance().openPage(BaseActivity.this, URLManager.PAGE_RECHARGE);
            }
        });
    }

    /**
     * Shows the wallet's coins on the layout's tv_balance. force skips the cached wallet.
     */
    protected void requestBalance(boolean force) {
        APIManager.getInstance().requestWallet(force, new APIManager.Callback<Wallet>() {
            @Override
            public void callback(Wallet wallet) {
                // A failed request gives null and leaves the shown balance as it was.
                if (wallet != null) {
                    ((TextView) findViewById(R.id.tv_balance)).setText(String.valueOf(wallet.Coins));
                }
            }
        });
    }
}
