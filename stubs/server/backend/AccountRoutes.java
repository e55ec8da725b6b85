/*
 * Stand-in backend, accounts area: notary offices, person and organisation accounts (registration,
 * activation, login by password or SMS code, password resets), image captchas, SMS and e-mail codes,
 * invite codes, the startup record and uploaded login logs. Passwords arrive encoded by the app and are
 * stored and compared as they come.
 */
package backend;

import static backend.Backend.obj;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class AccountRoutes implements Backend.Routes {
    public static final int PERSON = 2;
    public static final int ORG = 4;
    /** isDisable of an account: active, frozen, not yet activated, disabled. */
    public static final int ACTIVE = 0, FROZEN = 1, NOT_ACTIVATED = 2, DISABLED = 3;
    /** The salts of the signed SMS requests, as the app holds them. */
    static final String CHECK_CODE_SALT = "SIGN_SALT_PLACEHOLDER";
    static final String REGISTER_CODE_SALT = "PRODUCT_KEY_SALT_PLACEHOLDER";
    static final String PHONE = "1[3-9]\\d{9}";
    static final String EMAIL = "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+";

    private Backend backend;
    private Map<String, JsonObject> accounts;
    private Map<String, JsonObject> offices;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        accounts = backend.table("accounts");
        offices = backend.table("offices");
        office("1001", "北京市方正公证处", "北京市", "1");
        office("1002", "北京市长安公证处", "北京市", "0");
        office("2001", "上海市东方公证处", "上海市", "1");
        office("3001", "杭州市国立公证处", "杭州市", "1");
        office("3002", "杭州市钱塘公证处", "杭州市", "0");
        office("4001", "广州市南方公证处", "广州市", "1");
        office("5001", "深圳市深圳公证处", "深圳市", "0");

        backend.on("captcha/new", call -> {
            String key = backend.newCaptcha();
            return obj("key", key, "imgUrl", "/captcha/" + key + ".png");
        });
        backend.on("captcha/", call -> backend.captchaPicture(
                call.exchange.getRequestURI().getPath().replaceAll("^/captcha/|\\.png$", "")));
        backend.on("app/startup", call -> backend.table("startups").put(backend.newId(), obj(
                "appVersion", call.param("appVersion"), "device", call.param("device"), "os", call.param("os"))));
        backend.on("log/upload", call -> backend.table("loginLogs").put(backend.newId(),
                obj("tel", call.param("tel"), "type", call.param("type"), "time", System.currentTimeMillis())));
        backend.on("org/list", this::officeList);
        backend.on("org/switch", this::switchOffice);
        backend.on("user/checkRegistered", call -> obj("isReg", byPhone(call.param("mobile")) != null ? "0" : "1"));
        backend.on("user/checkInviteCode", call -> {
            inviter(call.required("inviteCode", "请输入推荐码"));
            return null;
        });
        backend.on("email/code", call -> {
            backend.sendCode("e-mail", email(call.param("email")));
            return null;
        });
        backend.on("sms/registerCode", this::sendRegisterCode);
        backend.on("sms/loginCode", call -> sendToRegistered(call, call.param("mobile")));
        backend.on("sms/activationCode", call -> sendToRegistered(call, call.param("mobile")));
        backend.on("sms/resetCode", this::sendResetCode);
        backend.on("user/registerPerson", this::registerPerson);
        backend.on("org/register", this::registerOrg);
        backend.on("org/registerInfo", this::registerOrgInfo);
        backend.on("org/perfectInfo", this::perfectOrgInfo);
        backend.on("user/login", this::login);
        backend.on("user/loginByCode", this::loginByCode);
        backend.on("user/quickLogin", call -> session(call.user()));
        backend.on("user/activate", this::activate);
        backend.on("user/resetByCode", this::resetByCode);
        backend.on("org/resetCode", this::sendOrgResetCode);
        backend.on("org/resetPassword", this::resetOrgPassword);
    }

    private void office(String id, String name, String city, String openBlock) {
        offices.put(id, obj("orgId", id, "orgName", name, "citycode", city, "orgOpenBlock", openBlock,
                "orgAddress", city + "人民路1号", "orgPhone", "010-5550" + id));
    }

    /** Adds an account as registration does and answers it; tests may seed accounts with it too. */
    public JsonObject addAccount(int userType, String account, String mobile, String email, String encodedPassword,
                                 String notaryId, int status) {
        JsonObject office = offices.get(notaryId);
        if (office == null) throw new Backend.Fail(1, "请选择公证处！");
        String userId = backend.newId();
        JsonObject user = obj("userId", userId, "userAccount", account, "mobile", mobile, "email", email,
                "userType", userType, "accountType", 0, "isDisable", status, "password", encodedPassword,
                "orgId", notaryId, "orgInfo", office, "orgOpenBlock", str(office, "orgOpenBlock"),
                "authority", "8001,8002,8003,8011", "mobileScreencapStatus", "1", "appCallPhone", str(office, "orgPhone"),
                "tbBanner", new JsonArray(), "photoUploadTime", "");
        user.add("infoBean", obj("account", account, "email", email, "contactPhone", mobile,
                "recordTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()), "realnameState", "0"));
        accounts.put(userId, user);
        return user;
    }

    /** The account as the app sees it: the stored record without its password. */
    public static JsonObject view(JsonObject account) {
        JsonObject copy = account.deepCopy();
        copy.remove("password");
        return copy;
    }

    private JsonObject session(JsonObject account) {
        JsonObject view = view(account);
        int status = account.get("isDisable").getAsInt();
        // Frozen and disabled accounts get no session; the app refuses them on their status.
        view.addProperty("token", status == ACTIVE ? backend.openSession(account) : "");
        return view;
    }

    private JsonObject find(int userType, String name) {
        if (name.isEmpty()) return null;
        for (JsonObject account : accounts.values()) {
            if (account.get("userType").getAsInt() == userType && (name.equals(str(account, "userAccount"))
                    || name.equals(str(account, "mobile")) || name.equalsIgnoreCase(str(account, "email")))) {
                return account;
            }
        }
        return null;
    }

    private JsonObject byPhone(String mobile) {
        return mobile.isEmpty() ? null : find(PERSON, mobile) != null ? find(PERSON, mobile) : find(ORG, mobile);
    }

    private JsonObject inviter(String code) {
        for (JsonObject account : accounts.values()) {
            if (code.equalsIgnoreCase(str(account.getAsJsonObject("infoBean"), "recommendCode"))) return account;
        }
        throw new Backend.Fail(1, "推荐码不存在");
    }

    private static String phone(String mobile) {
        if (!mobile.matches(PHONE)) throw new Backend.Fail(1, "手机号格式不正确！");
        return mobile;
    }

    private static String email(String email) {
        if (!email.matches(EMAIL)) throw new Backend.Fail(1, "请输入正确邮箱");
        return email;
    }

    /** A signed request carries token = md5(salt + yyyyMMddHHmm) with a time of the last few minutes. */
    private static void checkSigned(String salt, String time, String token) {
        long now = System.currentTimeMillis();
        try {
            long sent = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA).parse(time).getTime();
            if (Math.abs(now - sent) <= 5 * 60_000L && Backend.md5(salt + time).equalsIgnoreCase(token)) return;
        } catch (java.text.ParseException ignored) {
            // refused below
        }
        throw new Backend.Fail(1, "请求签名无效");
    }

    private Object sendRegisterCode(Backend.Call call) {
        String mobile = phone(call.param("mobile"));
        checkSigned(REGISTER_CODE_SALT, call.param("time"), call.param("productKey"));
        backend.checkCaptcha(call.param("imgKey"), call.param("imgCode"));
        if (find(PERSON, mobile) != null) throw new Backend.Fail(5, "该手机号已注册");
        backend.sendCode("SMS", mobile);
        return null;
    }

    private Object sendResetCode(Backend.Call call) {
        String mobile = call.param("mobile");
        checkSigned(CHECK_CODE_SALT, call.param("time"), call.param("token"));
        return sendToRegistered(call, mobile);
    }

    private Object sendToRegistered(Backend.Call call, String mobile) {
        backend.checkCaptcha(call.param("imgKey"), call.param("imgCode"));
        if (byPhone(phone(mobile)) == null) throw new Backend.Fail(1, "该手机尚未注册!");
        backend.sendCode("SMS", mobile);
        return null;
    }

    private Object registerPerson(Backend.Call call) {
        String mobile = phone(call.param("mobile"));
        if (find(PERSON, mobile) != null) throw new Backend.Fail(5, "该手机号已注册");
        backend.checkCode(mobile, call.param("code"), "短信验证码错误");
        String inviteCode = call.param("inviteCode");
        JsonObject user = addAccount(PERSON, call.required("userName", "请输入用户名"), mobile, "",
                call.required("password", "请输入密码！"), call.param("notaryId"), ACTIVE);
        if (!inviteCode.isEmpty()) user.addProperty("invitedBy", str(inviter(inviteCode), "userId"));
        return null;
    }

    private JsonObject newOrg(Backend.Call call, String name) {
        if (!name.matches("[A-Za-z0-9]{6,16}")) throw new Backend.Fail(1, "用户名请输入6-16位数字、英文（区分大小写）的组合");
        if (find(ORG, name) != null) throw new Backend.Fail(5, "该用户名已被注册");
        String email = email(call.param("email"));
        if (find(ORG, email) != null) throw new Backend.Fail(5, "该邮箱已被注册");
        String inviteCode = call.param("inviteCode");
        String inviter = inviteCode.isEmpty() ? "" : str(inviter(inviteCode), "userId");
        backend.checkCode(email, call.param("emailCode"), "邮箱验证码错误");
        JsonObject org = addAccount(ORG, name, "", email, call.required("password", "请设置密码"),
                call.param("notaryId"), ACTIVE);
        if (!inviter.isEmpty()) org.addProperty("invitedBy", inviter);
        return org;
    }

    private Object registerOrg(Backend.Call call) {
        newOrg(call, call.param("account"));
        return null;
    }

    /** Registration with the unit's details: the contact phone proves itself with an SMS code too. */
    private Object registerOrgInfo(Backend.Call call) {
        String contactPhone = phone(call.param("contactPhone"));
        backend.checkCode(contactPhone, call.param("mobileCode"), "短信验证码错误");
        JsonObject org = newOrg(call, call.param("accountName"));
        org.addProperty("mobile", contactPhone);
        fillInfo(org, call, contactPhone);
        org.getAsJsonObject("infoBean").addProperty("businessType", call.param("businessType"));
        return null;
    }

    private Object perfectOrgInfo(Backend.Call call) {
        JsonObject org = call.user();
        if (!str(org, "userAccount").equals(call.param("accountName"))) throw new Backend.Fail(1, "账号不一致");
        String contactPhone = phone(call.param("contactPhone"));
        backend.checkCode(contactPhone, call.param("mobileCode"), "短信验证码错误");
        fillInfo(org, call, contactPhone);
        return null;
    }

    private static void fillInfo(JsonObject org, Backend.Call call, String contactPhone) {
        JsonObject info = org.getAsJsonObject("infoBean");
        info.addProperty("unitName", call.required("unitName", "请输入机构全称"));
        info.addProperty("IDcard", call.required("businessNum", "请输入证件号码"));
        info.addProperty("contact", call.required("contactName", "请输入联系人姓名"));
        info.addProperty("contactPhone", contactPhone);
    }

    private Object login(Backend.Call call) {
        int type = "4".equals(call.param("userType")) ? ORG : PERSON;
        JsonObject account = find(type, call.required("account", "请输入账号"));
        if (account == null || !str(account, "password").equals(call.param("password"))) {
            throw new Backend.Fail(1, "账号或密码错误");
        }
        return answerLogin(account);
    }

    private JsonObject answerLogin(JsonObject account) {
        if (account.get("isDisable").getAsInt() == NOT_ACTIVATED) {
            throw new Backend.Fail(6, "账号未激活", view(account));
        }
        return session(account);
    }

    private Object loginByCode(Backend.Call call) {
        String mobile = phone(call.param("mobile"));
        JsonObject account = find(PERSON, mobile);
        if (account == null) throw new Backend.Fail(1, "该手机尚未注册!");
        backend.checkCode(mobile, call.param("code"), "短信验证码错误");
        return answerLogin(account);
    }

    private Object activate(Backend.Call call) {
        JsonObject account = accounts.get(call.param("userId"));
        String mobile = call.param("mobile");
        if (account == null || !mobile.equals(str(account, "mobile"))) throw new Backend.Fail(1, "账号不存在");
        if (account.get("isDisable").getAsInt() != NOT_ACTIVATED) throw new Backend.Fail(1, "账号已激活");
        backend.checkCode(mobile, call.param("code"), "短信验证码错误");
        account.addProperty("password", call.required("password", "请填写新密码"));
        account.addProperty("isDisable", ACTIVE);
        return null;
    }

    /** The person's password is reset to a new one that the SMS tells. */
    private Object resetByCode(Backend.Call call) {
        String mobile = call.param("mobile");
        JsonObject account = find(PERSON, mobile);
        if (account == null) throw new Backend.Fail(1, "该手机尚未注册!");
        backend.checkCode(mobile, call.param("code"), "短信验证码错误");
        String password = backend.send("SMS (new password)", mobile, "Rs" + backend.newId().substring(0, 6));
        account.addProperty("password", Backend.md5(password));
        return obj("message", "密码已重置，新密码已通过短信发送至" + mobile);
    }

    private JsonObject org(Backend.Call call) {
        JsonObject org = find(ORG, call.required("account", "请填写机构账号"));
        String target = call.param("target");
        if (org == null || target.isEmpty()
                || !(target.equals(str(org, "mobile")) || target.equalsIgnoreCase(str(org, "email")))) {
            throw new Backend.Fail(1, "机构账号与手机号或邮箱不匹配");
        }
        return org;
    }

    private Object sendOrgResetCode(Backend.Call call) {
        backend.checkCaptcha(call.param("imgKey"), call.param("imgCode"));
        org(call);
        backend.sendCode(call.param("target").contains("@") ? "e-mail" : "SMS", call.param("target"));
        return null;
    }

    private Object resetOrgPassword(Backend.Call call) {
        JsonObject org = org(call);
        backend.checkCode(call.param("target"), call.param("code"), "验证码错误");
        org.addProperty("password", call.required("password", "请填写新密码"));
        return obj("message", "密码重置成功，请使用新密码登录");
    }

    private Object officeList(Backend.Call call) {
        String area = call.param("area");
        boolean onlyCert = "1".equals(call.param("onlyCert"));
        JsonArray all = new JsonArray();
        JsonArray local = new JsonArray();
        for (JsonObject office : offices.values()) {
            if (onlyCert && !"1".equals(str(office, "orgOpenBlock"))) continue;
            all.add(office);
            if (!area.isEmpty() && area.contains(str(office, "citycode"))) local.add(office);
        }
        return obj("currCityOrg", local, "allOrgList", all);
    }

    private Object switchOffice(Backend.Call call) {
        JsonObject user = call.user();
        if (!str(user, "userId").equals(call.param("userId"))) throw new Backend.Fail(1, "用户不一致");
        JsonObject office = offices.get(call.param("orgId"));
        if (office == null) throw new Backend.Fail(1, "公证处不存在");
        user.addProperty("orgId", str(office, "orgId"));
        user.add("orgInfo", office.deepCopy());
        user.addProperty("orgOpenBlock", str(office, "orgOpenBlock"));
        user.addProperty("appCallPhone", str(office, "orgPhone"));
        return obj("orgInfo", office, "tbBanner", user.get("tbBanner"), "appCallPhone", str(office, "orgPhone"),
                "authority", str(user, "authority"), "mobileScreencapStatus", str(user, "mobileScreencapStatus"),
                "orgOpenBlock", str(office, "orgOpenBlock"));
    }
}
