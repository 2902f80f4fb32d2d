/*
 * Stand-in server, accounts of the main server: SMS codes, registration, login sessions, passwords,
 * profiles, feedback and each user's textbook configurations, starting from the seed's "users" (each
 * with its "password" and "configs") and giving a new user the seed's "newUserConfigs".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AccountApi {

    /** The profile fields that userinfo/complete/update may change. */
    private static final String[] EDITABLE = {"nickName", "imagePath", "email", "realName", "sex", "provinceCode",
            "cityCode", "areaCode", "schoolCode", "gradeCode", "classCode", "stageCode"};

    /** Users by code; each record holds the profile and its "password". */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Textbook configurations by userName. */
    private final Map<String, JsonArray> configs = new HashMap<>();
    /** The last SMS code issued, by mobile. */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** Open sessions: user code by logCode. */
    private final Map<String, String> sessions = new HashMap<>();
    /** The feedback sent from the settings, oldest first. */
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Random random = new Random();

    AccountApi(StandInServer server) {
        for (JsonElement element : server.seed("users").getAsJsonArray()) {
            JsonObject user = element.getAsJsonObject();
            configs.put(user.get("userName").getAsString(), (JsonArray) user.remove("configs"));
            users.put(user.get("code").getAsString(), user);
        }
        JsonArray newUserConfigs = server.seed("newUserConfigs").getAsJsonArray();

        server.route("GET", "main/userinfo/get/verifycode/([^/]+)", call -> {
            // Despite the reply, nothing goes out by SMS here: the code only waits in smsCodes,
            // where a test reads it with smsCode().
            String code = String.valueOf(100000 + random.nextInt(900000));
            smsCodes.put(call.arg(1), code);
            // the code goes by SMS only; the server checks it when it comes back
            return reply("success", "验证码已发送");
        });
        server.route("POST", "main/userinfo/create", call -> {
            String mobile = call.field("mobile");
            String password = call.field("password");
            if (mobile == null || mobile.isEmpty() || password == null || password.isEmpty()) {
                return refused("手机号和密码不能为空");
            }
            if (user(mobile) != null) {
                return refused("该手机号已注册");
            }
            String sent = smsCodes.get(mobile);
            if (sent == null || !sent.equals(call.field("verifyCode"))) {
                return refused("验证码输入错误，请重新输入");
            }
            smsCodes.remove(mobile);
            JsonObject user = new JsonObject();
            user.addProperty("code", UUID.randomUUID().toString().replace("-", ""));
            user.addProperty("userName", mobile);
            user.addProperty("mobile", mobile);
            user.addProperty("nickName", mobile);
            user.addProperty("registerSource", call.field("registerSource"));
            user.addProperty("password", password);
            users.put(user.get("code").getAsString(), user);
            JsonArray own = new JsonArray();
            for (JsonElement config : newUserConfigs) {
                JsonObject copy = config.getAsJsonObject().deepCopy();
                copy.addProperty("mobile", mobile);
                copy.addProperty("username", mobile);
                own.add(copy);
            }
            configs.put(mobile, own);
            return reply("success", "注册成功");
        });
        server.route("POST", "main/userinfo/login", call -> {
            JsonObject user = user(call.field("userName"));
            JsonObject login = new JsonObject();
            if (user == null || !user.get("password").getAsString().equals(call.field("password"))) {
                login.addProperty("logCode", "");
                return login;
            }
            String logCode = UUID.randomUUID().toString().replace("-", "");
            sessions.put(logCode, user.get("code").getAsString());
            login.addProperty("logCode", logCode);
            login.add("userInfo", profile(user));
            return login;
        });
        server.route("GET", "main/userinfo/([^/]+)/logout", call -> sessions.remove(call.arg(1)) != null
                ? reply("success", "退出成功") : reply("error", "未登录或已退出"));
        server.route("PUT", "main/userinfo/pwd/update", call -> {
            JsonObject user = users.get(call.field("code"));
            if (user == null || !user.get("password").getAsString().equals(call.field("oldPwd"))) {
                return reply("error", "原密码不正确");
            }
            user.addProperty("password", call.field("newPwd"));
            return reply("success", "密码修改成功");
        });
        server.route("PUT", "main/userinfo/pwd/find", call -> {
            String mobile = call.field("mobile");
            JsonObject user = user(mobile);
            String code = smsCodes.get(mobile);
            if (user == null || code == null || !code.equals(call.field("oldPwd"))) {
                return reply("error", "验证码不正确");
            }
            smsCodes.remove(mobile);
            user.addProperty("password", call.field("newPwd"));
            return reply("success", "密码修改成功");
        });
        server.route("PUT", "main/userinfo/complete/update", call -> {
            JsonObject user = users.get(call.field("code"));
            if (user == null) {
                return reply("error", "用户不存在");
            }
            JsonObject fields = call.json();
            for (String name : EDITABLE) {
                // A blank value is taken as not sent, so a blank default grade never clears the grade.
                if (fields.has(name) && !fields.get(name).getAsString().isEmpty()) {
                    user.add(name, fields.get(name));
                }
            }
            return reply("success", "修改成功");
        });
        server.route("GET", "main/userinfo/get/([^/]+)", call -> {
            JsonObject user = users.get(call.arg(1));
            if (user == null) {
                JsonObject error = new JsonObject();
                error.addProperty("errno", "404");
                error.addProperty("msg", "用户不存在");
                return error;
            }
            return profile(user);
        });
        server.route("POST", "main/userinfo/feedback", call -> {
            feedback.add(call.json());
            return reply("success", "提交成功");
        });
        server.route("GET", "main/my/initinfo/([^/]+)/all/find.json", call -> {
            JsonArray own = configs.get(call.arg(1));
            return own == null ? new JsonArray() : own;
        });
        server.route("POST", "main/my/initinfo/muti/create.json", call -> {
            Map<String, JsonArray> uploaded = new LinkedHashMap<>();
            for (JsonElement element : JsonParser.parseString(call.body()).getAsJsonArray()) {
                JsonObject config = element.getAsJsonObject();
                uploaded.computeIfAbsent(config.get("username").getAsString(), name -> new JsonArray()).add(config);
            }
            configs.putAll(uploaded);
            return reply("success", "保存成功");
        });
    }

    /** The stored record (profile and password) of the user with this userName, or null. */
    public JsonObject user(String userName) {
        for (JsonObject user : users.values()) {
            if (user.get("userName").getAsString().equals(userName)) {
                return user;
            }
        }
        return null;
    }

    /** The profiles (no passwords) of all stored users. */
    public List<JsonObject> profiles() {
        List<JsonObject> profiles = new ArrayList<>();
        for (JsonObject user : users.values()) {
            profiles.add(profile(user));
        }
        return profiles;
    }

    /** The user's stored textbook configurations, or null when none were ever stored. */
    public JsonArray configs(String userName) {
        return configs.get(userName);
    }

    /** The SMS code last sent to this mobile, as the user reads it on the phone. */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The user code of the open session with this logCode, or null when it is ended or unknown. */
    public String sessionUser(String logCode) {
        return sessions.get(logCode);
    }

    /** The feedback users sent, oldest first: each {feedbackContent, email, userName}. */
    public List<JsonObject> feedback() {
        return feedback;
    }

    private static JsonObject profile(JsonObject user) {
        JsonObject profile = user.deepCopy();
        profile.remove("password");
        return profile;
    }

    private static JsonObject reply(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static JsonObject refused(String error) {
        JsonObject reply = reply("error", "注册失败");
        reply.addProperty("error", error);
        return reply;
    }
}
