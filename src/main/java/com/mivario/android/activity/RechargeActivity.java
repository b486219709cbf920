/*
 * Lists recharge items and pays for the one that is tapped. initData forces a fresh balance, reads
 * the configured payment methods into mMethods and reads the Weixin item list into mItems. Both
 * start empty, so the list has no rows until the answers arrive. A tap goes to chooseMethod, which
 * offers one dialog row per method. recharge then asks the server for an order through that
 * method's API and hands the order's data to PaymentSDK; when the payment ends, the balance is
 * forced fresh again. The progress dialog covers only the order request, not the payment itself.
 */
package com.mivario.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivario.android.R;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.manager.APIManager;
import com.mivario.android.manager.ImageManager;
import com.mivario.android.model.Config;
import com.mivario.android.model.RechargeItem;
import com.mivario.android.model.RechargeSettings;
import com.mivario.android.views.ToastUtils;

import ezy.sdk3rd.social.PaymentSDK;
import ezy.sdk3rd.social.sdk.OnCallback;

/**
 * Recharge page (mivario://recharge): the balance, the recharge items, and a choice of the
 * configured payment methods; the order from the server goes to the payment service.
 */
public class RechargeActivity extends BaseActivity {
    private RechargeItem[] mItems = new RechargeItem[0];
    private String[] mMethods = new String[0];
    private final RechargeAdapter mAdapter = new RechargeAdapter();

    @Override
    public int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recycler = findViewById(R.id.recycler_recharge);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(mAdapter);

        // true skips the cached wallet, so the balance shown is the server's current one.
        requestBalance(true);
        APIManager.getInstance().requestAppConfig(false, new APIManager.Callback<Config>() {
            @Override
            public void callback(Config config) {
                // A config without methods keeps the previous array, which is empty on first load.
                if (config.RechargeMethods != null) {
                    mMethods = config.RechargeMethods;
                }
            }
        });
        APIHandler.api(APIManager.API.RECHARGE_SETTINGS).executeAsync(this, new APIHandler.Listener<RechargeActivity>() {
            @Override
            public void onAPIResult(RechargeActivity context, APIHandler.Result result) {
                RechargeSettings settings = result.getDataAs(RechargeSettings.class);
                // The Weixin list is used for every payment method; a failed answer leaves the
                // list as it was.
                if (result.isSuccess() && settings != null && settings.Weixin != null) {
                    context.mItems = settings.Weixin;
                    context.mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void chooseMethod(final RechargeItem item) {
        // Also reached when the config has not arrived yet or lists no methods.
        if (mMethods.length == 0) {
            ToastUtils.showErrorToast(this, "暂无可用的支付方式");
            return;
        }
        String[] names = new String[mMethods.length];
        for (int i = 0; i < mMethods.length; i++) {
            // Any method other than the Alipay constant gets the second label; names and mMethods
            // share indexes, so with two methods a tap on row 1 pays with mMethods[1].
            names[i] = Config.RECHARGE_METHOD_ALIPAY.equals(mMethods[i]) ? "支付宝" : "微信支付";
        }
        new AlertDialog.Builder(this)
                .setTitle("选择支付方式")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recharge(item, mMethods[which]);
                    }
                })
                .show();
    }

    /**
     * Orders the item with the chosen method and pays the order; the balance is read again once
     * the payment is over.
     */
    private void recharge(RechargeItem item, final String method) {
        // Same split as the labels: Alipay has its own order API, and every other method uses
        // RECHARGE_WX.
        String api = Config.RECHARGE_METHOD_ALIPAY.equals(method) ? APIManager.API.RECHARGE_ALIPAY : APIManager.API.RECHARGE_WX;
        showProgressDlg();
        APIHandler.api(api, "amount", item.Amount).executeAsync(this, new APIHandler.Listener<RechargeActivity>() {
            @Override
            public void onAPIResult(RechargeActivity context, APIHandler.Result result) {
                // Hidden on every answer, success or not; a failed order request only closes the
                // dialog.
                hideProgressDlg();
                if (result.isSuccess()) {
                    // The order's data object goes to the payment service as JSON text, together
                    // with the same method string that chose the API.
                    PaymentSDK.pay(context, method, String.valueOf(result.data), new OnCallback<String>() {
                        @Override
                        public void onStarted(Activity activity) {
                        }

                        @Override
                        public void onCompleted(Activity activity) {
                            // Reloads the balance without the cache, because the wallet changes on
                            // the server side.
                            requestBalance(true);
                        }

                        @Override
                        public void onSucceed(Activity activity, String s) {
                            ToastUtils.showNormalToast(activity, "充值成功");
                        }

                        @Override
                        public void onFailed(Activity activity, int code, String s) {
                            ToastUtils.showErrorToast(activity, "充值未完成");
                        }
                    });
                }
            }
        });
    }

    private class RechargeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_recharge, parent, false);
            // The holder has no fields; onBindViewHolder looks its views up by id on each bind.
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final RechargeItem item = mItems[position];
            View v = holder.itemView;
            // Fills the icon, coin label and price; for GameCoinAmount 100 and BonusAmount 20 the
            // label reads "100币 送20币", and with a bonus of 0 it reads just "100币".
            ImageManager.getInstance().renderUrl(v.findViewById(R.id.iv_icon), item.Icon);
            ((TextView) v.findViewById(R.id.tv_coins)).setText(item.GameCoinAmount + "币"
                    + (item.BonusAmount > 0 ? " 送" + item.BonusAmount + "币" : ""));
            ((TextView) v.findViewById(R.id.tv_amount)).setText("¥" + item.Amount);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the item captured at bind time.
                    chooseMethod(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.length;
        }
    }
}
