/*
 * Holds the chat app id as a static int, which is 0 until assigned.
 */
package config;

/**
 * 聊天服务的 app id，登录前由 /live/sign_im_user 的返回设置
 */
public class ImConfig {
    public static int appId;
}
