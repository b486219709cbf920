/*
 * Reads an invite code from the clipboard, looks up who owns it on the server, and offers a dialog
 * to apply it. handleInviteCode is the entry point. It stops early when no one is logged in or the
 * account is already marked as invited. Otherwise it extracts a code, skips the last dismissed
 * code and the user's own code, stores the code in mCurCode and queries the server. The query
 * callback stores the inviter and shows the dialog, whose buttons read mCurCode and may move it
 * into mIgnoreCode. getMyInviteCode separately caches the user's own code in memory and account
 * storage.
 */
package com.mivario.android.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.R;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.model.User;
import com.mivario.android.utils.GsonHelper;
import com.mivario.android.utils.StringUtils;
import com.mivario.android.views.DialogUtils;
import com.mivario.android.views.ToastUtils;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InviteCodeManager{
    /**
     * Created on the first getInstance call and kept for the life of the process, so the fields
     * below persist between clipboard checks.
     */
    private static InviteCodeManager sInstance = null;
    private static final String TAG = "InviteCodeManager";
    /**
     * Group 2 is one word from a capital C to an N, with at least one word character between, and
     * needs a non-word character or the text edge on each side: "CXN or CYN" yields "CXN", and
     * "Code: CAB12N!" yields "CAB12N".
     */
    private static final Pattern PATTEN_INVITE_CODE = Pattern.compile("(^|\\W)(C\\w+N)(\\W|$)");

    /**
     * The code currently offered. It is set before the server query and read later by the confirm
     * button, so it must still hold that code when the user clicks.
     */
    private String mCurCode= null;
    /**
     * Only one declined or failed code is remembered, so copying a different code and then the old
     * one again offers the old one anew.
     */
    private String mIgnoreCode= null;
    /**
     * Stays null until getMyInviteCode has loaded it from storage or the server.
     */
    private String mMyInviteCode = null;
    /**
     * Written by the query callback just before showInviteDialog reads its AvatarUrl and Username.
     */
    private User mInvitor;


    public static InviteCodeManager getInstance() {
        if (sInstance == null) {
            sInstance = new InviteCodeManager();
        }
        return sInstance;
    }


    /**
     * Example: the clipboard text "Use CAB12N now" gives "CAB12N". If mIgnoreCode is "CAB12N",
     * nothing happens. An empty clipboard or text with no match gives null, which sends no
     * request.
     */
    public void handleInviteCode(Context context) {
        if (!AuthManager.getInstance().isLoggedIn()){
            return;
        }

        // The default false means an account with no stored flag goes on to check the clipboard.
        if (SpHelper.isAccountSwitchOn(SpHelper.ACCOUNT_KEY_INVTETD, false)){
            return;
        }

        String  code = StringUtils.getClipBoard(context);
        code = parseCode(code);

        if (!TextUtils.equals(mIgnoreCode, code) && !TextUtils.isEmpty(code)) {
            // This only compares against whatever getMyInviteCode has cached. queryUserByCode
            // separately drops a result whose Id is the logged-in user.
            if (!TextUtils.equals(mMyInviteCode, code)){
                mCurCode = code;
                queryUserByCode(code);
            }
        }
    }

    /**
     * Returns the cached value at once. If both memory and storage are empty, it starts a request
     * and returns that empty value now. A later call gets the code once the response has written
     * it to both places.
     */
    public String getMyInviteCode(){
        if (StringUtils.isEmpty(mMyInviteCode)) {
            mMyInviteCode = SpHelper.getAccountData(SpHelper.ACCOUNT_KEY_MY_INVTE_CODE);
        }

        if (StringUtils.isEmpty(mMyInviteCode)){
            APIHandler.api("GET /e6ba83df").executeAsync(new APIHandler.Listener() {
                @Override
                public void onAPIResult(Context context, APIHandler.Result result) {
                    if (result.isSuccess()) {
                         // Without an Invitation object nothing is stored, so the next call
                         // requests the code again.
                         if (result.data.has("Invitation")){
                            JsonObject codej =result.data.get("Invitation").getAsJsonObject();
                            mMyInviteCode = codej.get("Code").getAsString();
                             SpHelper.writeAccountData(SpHelper.ACCOUNT_KEY_MY_INVTE_CODE, mMyInviteCode);
                            LogManager.d(TAG, "my code get success " + mMyInviteCode);
                        }
                    }
                }
            });
        }
        return mMyInviteCode;
    }

    /**
     * Only the first match is used, and null is returned for empty text or no match.
     */
    private String parseCode(String code){
        String ret = null;
        if (!TextUtils.isEmpty(code)) {
            Matcher matcher = PATTEN_INVITE_CODE.matcher(code);
            if (matcher.find()) {
                ret = matcher.group(2);
            }
        }
        return ret;
    }
    private void queryUserByCode(String code) {
        APIHandler.api("POST /0814c6c6", "code", code).executeAsync(new APIHandler.Listener() {
            @Override
            public void onAPIResult(Context context, APIHandler.Result result) {
                if (result.isSuccess()) {
                    // Maps the response's Account object to a User. No dialog appears when that
                    // object is missing or belongs to the logged-in user.
                    User u= GsonHelper.access(result.data, User.class, "Account" );
                    if (u !=null && u.Id !=AuthManager.getInstance().getLoggedInUserId()) {
                        mInvitor =u ;
                        showInviteDialog();
                    }
                }
            }
        });
    }

    private void showInviteDialog() {
        Activity activity = MivaRioApplication.getInstance().getCurrentActivity();
        // With no current activity no dialog appears. mCurCode stays set and mIgnoreCode is
        // unchanged, so the next handleInviteCode call queries the same code again.
        if (activity != null) {
            DialogUtils.showInviteDlg(activity,
                    mInvitor.AvatarUrl,
                    mInvitor.Username,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogManager.d(TAG, "invite code confirm");
                            APIHandler.api("POST /3584e55f","code",mCurCode).executeAsync(new APIHandler.Listener() {
                                @Override
                                public void onAPIResult(Context context, APIHandler.Result result) {
                                    LogManager.d(TAG, "apply invite code  " + result.isSuccess());
                                    // A success or a code of 400 takes the else branch: a success
                                    // toast and the invited flag, which makes handleInviteCode
                                    // return early from then on. Any other failure shows an error
                                    // and stops this code being offered again.
                                    if (!result.isSuccess() && result.code != 400 ) {
                                        ToastUtils.showErrorToast(MivaRioApplication.getAppContext(),
                                                MivaRioApplication.getAppContext().getString(R.string.msg_err_apply_invite_code));
                                        mIgnoreCode = mCurCode;
                                    }else{
                                        ToastUtils.showNormalToast(MivaRioApplication.getAppContext(),
                                                MivaRioApplication.getAppContext().getString(R.string.msg_succ_apply_invite_code));
                                        SpHelper.writeAccountSwitch(SpHelper.ACCOUNT_KEY_INVTETD, true);
                                    }
                                }
                            });
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogManager.d(TAG, "invite code cancel");
                            // Declining stops this code from being offered again until the
                            // clipboard yields a different one.
                            mIgnoreCode = mCurCode;
                            mCurCode= null;
                        }
                    });
        }
    }

}
