// Stand-in for XDroid's XActivity (cn.droidlover:xdroid), which no registry serves.
package cn.droidlover.xdroid.base;

import android.app.Activity;
import android.os.Bundle;

import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;

/** Base activity: content view from getLayoutId(), ButterKnife binding, optional EventBus, then initData. */
public abstract class XActivity extends Activity {
    protected Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public abstract int getLayoutId();

    public abstract void initData(Bundle savedInstanceState);

    public boolean useEventBus() {
        return false;
    }
}
