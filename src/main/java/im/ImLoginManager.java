/*
 * Logs in to the chat service synchronously on the caller's thread. It reports through
 * HttpRequest.Callback, passing an empty JSONObject on success.
 */
package im;

import org.json.JSONObject;

import chatservice.ChatService;
import config.ImConfig;
import http.HttpRequest;

/**
 * 登录聊天服务
 */
public class ImLoginManager {
    private static final ImLoginManager instance = new ImLoginManager();

    public static ImLoginManager getInstance() {
        return instance;
    }

    /**
     * 用 ImConfig.appId、用户 id 和后台签发的 token 登录，结果回调 onSuccess 或 onFailure(错误码, 说明)
     */
    public void login(String userId, String token, HttpRequest.Callback callback) {
        // Uses whatever ImConfig.appId holds at call time, so the id must be assigned first. Any
        // nonzero code is passed on to onFailure.
        int code = ChatService.getInstance().login(ImConfig.appId, userId, token);
        if (code == 0) {
            callback.onSuccess(new JSONObject());
        } else {
            callback.onFailure(code, "im login failed: " + userId);
        }
    }
}
