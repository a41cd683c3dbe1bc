/*
 * Single shared account store for the login screen. Each method forwards to the LoginDao method of
 * the matching purpose under a login-UI name. The constructor is protected so the subclass in
 * ujoy.login.account can exist, while getInstance always returns the one instance built here.
 */
package com.lanrato.riversdk.ujoy.account.dao;

import android.content.Context;

import com.lanrato.riversdk.core.login.model.AccountCredential;
import com.lanrato.riversdk.core.storage.login.LoginDao;

import java.util.ArrayList;

/**
 * 登录界面使用的账号存取：历史账号、上次保存的账号密码、角色信息
 */
public class AccountDao extends LoginDao {

    private static final AccountDao instance = new AccountDao();

    protected AccountDao() {
    }

    public static AccountDao getInstance() {
        return instance;
    }

    public ArrayList<AccountCredential> getAccountList(Context context) {
        return getAccounts(context);
    }

    public void deleteAccount(Context context, String userName) {
        removeAccount(context, userName);
    }

    public String getSavedAccount(Context context) {
        return getUsername(context);
    }

    public void setSavedAccount(Context context, String account) {
        setUsername(context, account);
    }

    public String getSavedPassword(Context context) {
        return getPassword(context);
    }

    public void setSavedPassword(Context context, String password) {
        setPassword(context, password);
    }
}
