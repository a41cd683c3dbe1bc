package com.lanrato.riversdk.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanrato.riversdk.core.authcallback.presenter.AuthPresenter;

/**
 * A dialog of the login flow that acts through the login presenter. Subclasses build their views in
 * initView, which runs on construction.
 */
public abstract class IDialog extends BaseDialog implements View.OnClickListener, TextWatcher {

    protected Context mContext;
    protected AuthPresenter mPresenter;

    public IDialog(Context context, AuthPresenter presenter) {
        super(context);
        mContext = context;
        mPresenter = presenter;
        initView();
    }

    public abstract void initView();

    @Override
    public void onClick(View v) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
