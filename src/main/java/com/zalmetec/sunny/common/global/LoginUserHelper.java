package com.zalmetec.sunny.common.global;

import com.zalmetec.sunny.module.mine.entity.CommonUser;

/**
 * Holds the logged-in user for the life of the process. The login itself is stored by
 * LoginActivity ("userInfo").
 */
public class LoginUserHelper {

    private static LoginUserHelper helper;

    private CommonUser user;

    private LoginUserHelper() {
    }

    public static synchronized LoginUserHelper getHelper() {
        if (helper == null) {
            helper = new LoginUserHelper();
        }
        return helper;
    }

    public boolean isLogined() {
        return user != null;
    }

    public boolean isRealNameUser() {
        return user != null && user.isRealName;
    }

    public void setLoginUser(CommonUser user) {
        this.user = user;
    }

    /**
     * The held user itself (callers update its money and headImage), or null when logged out.
     */
    public CommonUser getUserInfo() {
        return user;
    }

    public void logOut() {
        user = null;
    }

    public LoginUserHelper setCurrGid(String gid) {
        return this;
    }

    public LoginUserHelper setOrderNum(String orderNum) {
        return this;
    }
}
