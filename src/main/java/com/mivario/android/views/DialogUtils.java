/*
 * Builds and shows SweetAlert dialogs with both buttons visible. Each button click dismisses the
 * dialog first and then forwards to the caller's listener. showInviteDlg adapts the dialog to
 * View.OnClickListener callbacks. Once its dialog is shown, it inserts a circular Fresco avatar
 * into the dialog's own layout and has ImageManager load the image from a URL.
 */
package com.mivario.android.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mivario.android.manager.ImageManager;
import com.mivario.android.utils.DisplayUtils;

/**
 * SweetAlert dialogs: a plain confirm dialog and the invite dialog with the inviter's avatar.
 */
public class DialogUtils {
    /**
     * Either button closes the dialog, then runs its listener; cancelListener may be null.
     */
    public static void showDlg(Activity activity, int sweetAlertType, String title, String content,
                               String confirmText, String cancelText,
                               final SweetAlertDialog.OnSweetClickListener confirmListener,
                               final SweetAlertDialog.OnSweetClickListener cancelListener) {
        new SweetAlertDialog(activity, sweetAlertType)
                .setTitleText(title)
                .setContentText(content)
                .setConfirmText(confirmText)
                .setCancelText(cancelText)
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog d) {
                        // The dialog is dismissed before the caller's listener runs, so the
                        // listener receives an already dismissed dialog.
                        d.dismiss();
                        confirmListener.onClick(d);
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog d) {
                        d.dismiss();
                        if (cancelListener != null) cancelListener.onClick(d);
                    }
                })
                .show();
    }

    /**
     * Asks to accept an invitation, showing the inviter's avatar above the name.
     */
    public static void showInviteDlg(Activity activity, String avatarUrl, String username,
                                     final View.OnClickListener confirm, final View.OnClickListener cancel) {
        // Everything except the inviter's name as title is fixed text. The content asks whether to
        // accept an invitation to play the claw machine together, with accept and cancel labels.
        SweetAlertDialog dlg = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(username)
                .setContentText("邀请你一起来抓娃娃, 是否接受邀请?")
                .setConfirmText("接受")
                .setCancelText("取消")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog d) {
                        d.dismiss();
                        // The listener receives the library's confirm button view, looked up by id
                        // on the dismissed dialog, instead of the dialog itself.
                        confirm.onClick(d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog d) {
                        d.dismiss();
                        cancel.onClick(d.findViewById(cn.pedant.SweetAlert.R.id.cancel_button));
                    }
                });
        dlg.show();

        // The dialog's views exist once it is shown; the avatar goes on top of its column.
        SimpleDraweeView avatar = new SimpleDraweeView(activity);
        // A 53 dp square converted to pixels.
        int size = DisplayUtils.dip2px(activity, 53);
        avatar.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        // Circle rounding crops the square image into a round avatar.
        avatar.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        ((ViewGroup) dlg.findViewById(cn.pedant.SweetAlert.R.id.loading)).addView(avatar, 0);
        // The image request is made only after the avatar view is in the dialog's hierarchy.
        ImageManager.getInstance().renderUrl(avatar, avatarUrl);
    }
}
