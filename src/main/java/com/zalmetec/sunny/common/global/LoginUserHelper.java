package com.zalmetec.sunny.common.global;

import com.zalmetec.sunny.module.mine.entity.CommonUser;

/**
 * Holds the logged-in user for the life of the process, and the gid and order number of the
 * charge the user watched last. The login itself is stored by LoginActivity ("userInfo").
 */
public class LoginUserHelper {

    private static LoginUserHelper helper;

    private CommonUser user;
    private String currGid;
    private String orderNum;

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
        currGid = null;
        orderNum = null;
    }

    public LoginUserHelper setCurrGid(String gid) {
        this.currGid = gid;
        return this;
    }

    public LoginUserHelper setOrderNum(String orderNum) {
        this.orderNum = orderNum;
        return this;
    }
}
