/*
 * Shows the agreement dialog with a refuse button and a confirm button. Each button dismisses the
 * dialog and then calls the matching method of the listener. The listener is set through
 * setOnClickButtonListener, which returns the dialog so the calls can be chained.
 */
package com.example.administrator.isoftoa;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 用户使用协议弹框，APP第一次运行时显示
 */
public class UserAgreementDialog extends Dialog {

    private OnClickButtonListener listener;

    public UserAgreementDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.xieyi_biaoti);
        setContentView(R.layout.dialog_user_agreement);
        // The back key and taps outside cannot close it, so the user must press one of the two
        // buttons.
        setCancelable(false);
        findViewById(R.id.btn_refused).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A listener must be set before either button is pressed, because it is called
                // here without a null check.
                listener.onClickRefusedButton();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClickConfirmButton();
            }
        });
    }

    public UserAgreementDialog setOnClickButtonListener(OnClickButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnClickButtonListener {
        void onClickRefusedButton();

        void onClickConfirmButton();
    }
}
