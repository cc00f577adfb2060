// Stand-in for NetEase IM SDK: AuthService.
package com.netease.nimlib.sdk.auth;

public interface AuthService {
    int getKickedClientType();

    void logout();
}
