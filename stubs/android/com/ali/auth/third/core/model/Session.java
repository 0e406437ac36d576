/*
 * Plain stand-in for the Alibaba login SDK's Session: the signed-in user's nick and avatar.
 */
package com.ali.auth.third.core.model;

public class Session {

    public String nick;
    public String avatarUrl;
}
