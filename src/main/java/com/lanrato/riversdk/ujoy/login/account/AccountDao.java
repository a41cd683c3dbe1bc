/*
 * Adds no members, and its private constructor means it is created only from inside itself.
 */
package com.lanrato.riversdk.ujoy.login.account;

// 与 ujoy.account.dao.AccountDao 为同一账号存取（getInstance() 返回同一实例）
public class AccountDao extends com.lanrato.riversdk.ujoy.account.dao.AccountDao {
    private AccountDao() {
    }
}
