/*
 * Plain stand-in for the Alibaba login SDK's AlibcLogin: there is no sign-in service here, so
 * showLogin fails unless a session has been set (setSession, e.g. by a test).
 */
package com.alibaba.baichuan.trade.biz.login;

import com.ali.auth.third.core.model.Session;

public class AlibcLogin {

    private static final AlibcLogin instance = new AlibcLogin();

    private Session session;

    public static AlibcLogin getInstance() {
        return instance;
    }

    public void showLogin(AlibcLoginCallback callback) {
        if (session == null) {
            callback.onFailure(-1, "登录服务不可用");
        } else {
            callback.onSuccess(0);
        }
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }
}
