/*
 * Stand-in backend, personal-centre area (part 1): delivery addresses, the personal profile and real-name
 * verification, the organisation's address and contact, the certificate auto-open switch, feedback,
 * evidence search, the latest app version and password changes. Addresses live in the table "addresses"
 * (rows with their owner "userId"), feedback in "feedback"; the rest is kept on the account.
 */
package backend;

import static backend.Backend.obj;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

public class CenterRoutes implements Backend.Routes {
    static final String ID_CARD = "\\d{17}[0-9Xx]";

    private Backend backend;
    private Map<String, JsonObject> addresses;
    /** The latest version of the app that the server offers: its code and name. */
    public int versionCode = 4395;
    public String versionName = "4.3.95";

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        addresses = backend.table("addresses");
        backend.on("address/list", call -> {
            String userId = str(call.user(), "userId");
            JsonArray list = new JsonArray();
            for (JsonObject row : addresses.values()) {
                if (userId.equals(str(row, "userId"))) list.add(row);
            }
            return obj("deliveryList", list);
        });
        backend.on("address/save", this::saveAddress);
        backend.on("address/remove", call -> addresses.remove(str(address(call), "id")));
        backend.on("address/setDefault", call -> {
            JsonObject chosen = address(call);
            for (JsonObject row : addresses.values()) {
                if (str(chosen, "userId").equals(str(row, "userId"))) row.addProperty("isDefault", row == chosen ? 1 : 0);
            }
            return null;
        });
        backend.on("user/updateInfo", this::updateInfo);
        backend.on("user/realName", call -> {
            JsonObject info = unverifiedInfo(call);
            String name = call.required("realName", "请输入姓名");
            info.addProperty("IDcard", idCard(call.param("idNumber")));
            info.addProperty("realName", name);
            info.addProperty("userIdType", 111);
            info.addProperty("realnameState", "9");
            return null;
        });
        backend.on("org/updateAddress", call -> {
            JsonObject info = call.user().getAsJsonObject("infoBean");
            info.addProperty("address", call.param("area"));
            info.addProperty("detailAddr", call.param("detailAddr"));
            return null;
        });
        backend.on("org/changeContact", this::changeContact);
        backend.on("sms/code", call -> {
            String mobile = call.param("mobile");
            if (!mobile.matches(AccountRoutes.PHONE)) throw new Backend.Fail(1, "手机号格式不正确！");
            backend.checkCaptcha(call.param("imgKey"), call.param("imgCode"));
            backend.sendCode("SMS", mobile);
            return null;
        });
        backend.on("cert/settings", call -> {
            JsonObject user = call.user();
            return obj("defaultOpenBlock", str(user, "defaultOpenBlock").isEmpty() ? "0" : str(user, "defaultOpenBlock"),
                    "orgOpenBlock", str(user, "orgOpenBlock"), "blockPrice", "10", "blockAfterPrice", "10");
        });
        backend.on("cert/setOpen", call -> {
            JsonObject user = call.user();
            String open = call.param("isOpen");
            if ("1".equals(open) && !"1".equals(str(user, "orgOpenBlock"))) {
                throw new Backend.Fail(1, "当前公证处未开通存证证书服务");
            }
            user.addProperty("defaultOpenBlock", "1".equals(open) ? "1" : "0");
            return null;
        });
        backend.on("feedback/submit", call -> backend.table("feedback").put(backend.newId(),
                obj("userId", str(call.user(), "userId"), "content", call.required("content", "请输入您的宝贵意见"))));
        backend.on("evid/search", call -> {
            JsonObject user = call.user();
            String userId = str(user, "userId");
            String key = call.required("key", "请输入关键字");
            JsonArray list = new JsonArray();
            for (JsonObject row : backend.table("evidence").values()) {
                if (userId.equals(str(row, "userId")) && str(row, "evidName").contains(key)) list.add(row);
            }
            return obj("list", list, "delEvid", str(user, "delEvid"));
        });
        backend.on("app/version", call -> obj("versionCode", versionCode, "versionName", versionName));
        backend.on("user/changePassword", call -> {
            JsonObject user = call.user();
            if (!str(user, "password").equals(call.param("oldPassword"))) throw new Backend.Fail(1, "原密码错误");
            user.addProperty("password", call.required("newPassword", "请输入新密码"));
            return null;
        });
    }

    /** Adds or, with an id, edits an address of the user; the first one becomes the default. */
    private Object saveAddress(Backend.Call call) {
        JsonObject user = call.user();
        JsonObject fields = obj("addressee", call.required("addressee", "请输入收件人姓名"), "contact", call.param("contact"),
                "province", call.required("province", "请输入送达地区"), "city", call.param("city"), "area", call.param("area"),
                "detail", call.required("detail", "请输入详细地址"));
        if (!str(fields, "contact").matches(AccountRoutes.PHONE)) throw new Backend.Fail(1, "请输入正确手机号");
        JsonObject row = call.param("postId").isEmpty() ? null : address(call);
        if (row == null) {
            boolean first = addresses.values().stream().noneMatch(a -> str(a, "userId").equals(str(user, "userId")));
            row = obj("id", backend.newId(), "userId", str(user, "userId"), "isDefault", first ? 1 : 0);
            addresses.put(str(row, "id"), row);
        }
        for (String key : fields.keySet()) row.add(key, fields.get(key));
        return obj("postId", str(row, "id"));
    }

    /** The address of the call's postId, which must be the user's own. */
    private JsonObject address(Backend.Call call) {
        JsonObject row = addresses.get(call.param("postId"));
        if (row == null || !str(row, "userId").equals(str(call.user(), "userId"))) throw new Backend.Fail(1, "地址不存在");
        return row;
    }

    /** The profile of the user, which may change only until the identity is verified. */
    private static JsonObject unverifiedInfo(Backend.Call call) {
        JsonObject info = call.user().getAsJsonObject("infoBean");
        if ("9".equals(str(info, "realnameState"))) throw new Backend.Fail(1, "已实名认证，不能修改");
        return info;
    }

    private static String idCard(String number) {
        if (!number.matches(ID_CARD)) throw new Backend.Fail(1, "请输入正确的身份证号码");
        return number;
    }

    private Object updateInfo(Backend.Call call) {
        JsonObject info = unverifiedInfo(call);
        String type = call.param("idType");
        String name = call.required("realName", "未填姓名");
        String number = call.required("idNumber", "未填证件号码");
        info.addProperty("IDcard", "111".equals(type) ? idCard(number) : number);
        info.addProperty("realName", name);
        info.addProperty("userIdType", Integer.parseInt(type));
        info.addProperty("address", call.param("area"));
        info.addProperty("detailAddr", call.param("detailAddr"));
        return null;
    }

    /** The organisation's contact changes when its password and the SMS code sent to the new phone are right. */
    private Object changeContact(Backend.Call call) {
        JsonObject user = call.user();
        if (!str(user, "password").equals(call.param("password"))) throw new Backend.Fail(1, "密码错误");
        String phone = call.param("phone");
        backend.checkCode(phone, call.param("code"), "短信验证码错误");
        JsonObject info = user.getAsJsonObject("infoBean");
        info.addProperty("contact", call.required("contactName", "请输入联系人姓名"));
        info.addProperty("contactPhone", phone);
        return null;
    }
}
