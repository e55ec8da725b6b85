/*
 * Stand-in backend, user's centre (part 2): recharge orders (a payment is confirmed only by
 * a test's own call of confirmPayment: nothing in the app can pay here), bills, related persons, uploaded
 * files, an organisation's sub-accounts, the account cancellation with the blockers that the account's
 * state holds, bound calling numbers (SMS code), and the restore of a cached evidence file, whose
 * evidence is found by the file's MD5.
 */
package backend;

import static backend.Backend.obj;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountCenterRoutes implements Backend.Routes {
    /** Recharge options: item id, price (yuan), 公证币 bought, 公证币 given (the list offers the gift in the same currency). */
    static final String[][] OPTIONS = {{"R10", "10", "10", "0"}, {"R50", "50", "50", "5"}, {"R100", "100", "100", "15"}};
    static final String ID_CARD = "\\d{17}[\\dXx]";
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private Backend backend;
    private Map<String, JsonObject> accounts, orders, bills, relations, files, numbers;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        accounts = backend.table("accounts");
        orders = backend.table("rechargeOrders");
        bills = backend.table("bills");
        relations = backend.table("relations");
        files = backend.table("files");
        numbers = backend.table("callingNumbers");
        backend.on("money/rechargeList", call -> {
            JsonArray list = new JsonArray();
            for (String[] o : OPTIONS) {
                list.add(obj("itemId", o[0], "taxPrice", o[1], "principalAmount", o[2], "rechargeCurrencyName", "公证币",
                        "giftAmount", o[3], "isGift", !"0".equals(o[3])));
            }
            return list;
        });
        backend.on("money/rechargeOrder", this::rechargeOrder);
        backend.on("money/bills", this::bills);
        backend.on("relation/list", this::relationList);
        backend.on("relation/add", call -> saveRelation(call, obj("id", backend.newId(), "userId", str(call.user(), "userId"), "isDelete", 0)));
        backend.on("relation/update", call -> saveRelation(call, relation(call)));
        backend.on("relation/delete", call -> {
            relation(call).addProperty("isDelete", 1);
            return null;
        });
        backend.on("file/upload", this::uploadFile);
        backend.on("subAccount/list", this::subAccountList);
        backend.on("subAccount/add", this::addSubAccount);
        backend.on("subAccount/update", this::updateSubAccount);
        backend.on("account/cancelCheck", call -> {
            checkCancel(call.user());
            return null;
        });
        backend.on("account/cancel", this::cancelAccount);
        backend.on("callingNumber/sendCode", this::sendNumberCode);
        backend.on("callingNumber/bind", this::bindNumber);
        backend.on("callingNumber/list", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject number : numbers.values()) {
                if (str(number, "userId").equals(str(call.user(), "userId"))) list.add(obj("phone", str(number, "phone")));
            }
            return obj("data", list);
        });
        backend.on("evid/restore", this::restoreEvid);
    }

    private static long number(JsonObject account, String key) {
        return account.has(key) ? account.get(key).getAsLong() : 0;
    }

    /** Charges the account for a service as the server does when it is used; the balance (公证币) may go below 0. */
    public void consume(String userId, String orderName, int tokens) {
        JsonObject account = accounts.get(userId);
        account.addProperty("balance", number(account, "balance") - tokens);
        bill(userId, obj("orderType", "CONSUME", "orderName", orderName, "orderToken", tokens, "consumeOrderToken", tokens,
                "itemNumber", "1", "unitName", "次"));
    }

    /** The payment of a recharge order arrived: the account gets its 公证币 and the gift's. Tests alone call it. */
    public void confirmPayment(String orderId) {
        JsonObject order = orders.get(orderId);
        if (order == null || !"WAIT_PAY".equals(str(order, "status"))) throw new IllegalStateException("no unpaid order " + orderId);
        order.addProperty("status", "PAID");
        String userId = str(order, "userId");
        JsonObject account = accounts.get(userId);
        account.addProperty("balance", number(account, "balance") + order.get("principalAmount").getAsInt()
                + order.get("giftAmount").getAsInt());
        bill(userId, obj("orderType", "TOP_UP", "orderName", "充值", "orderToken", str(order, "principalAmount"),
                "moneyPay", str(order, "taxPrice"), "givenVm", str(order, "giftAmount")));
    }

    private void bill(String userId, JsonObject bill) {
        JsonObject account = accounts.get(userId);
        bill.addProperty("userId", userId);
        bill.addProperty("orderSequence", String.format("%d%04d", System.currentTimeMillis(), bills.size()));
        bill.addProperty("createTimeStr", new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.CHINA).format(new Date()));
        bill.addProperty("createUser", account == null ? "" : str(account, "userAccount"));
        bill.addProperty("orgName", account == null || !account.has("orgInfo") ? "" : str(account.getAsJsonObject("orgInfo"), "orgName"));
        bills.put(backend.newId(), bill);
    }

    private Object rechargeOrder(Backend.Call call) {
        JsonObject user = call.user();
        if (user.get("accountType").getAsInt() == 1) throw new Backend.Fail(1, "子账号无法进行充值");
        for (String[] o : OPTIONS) {
            if (!o[0].equals(call.param("itemId"))) continue;
            if (!o[1].equals(call.param("taxPrice")) || !o[2].equals(call.param("principalAmount"))) break;
            String orderId = backend.newId();
            orders.put(orderId, obj("orderId", orderId, "userId", str(user, "userId"), "itemId", o[0], "taxPrice", o[1],
                    "principalAmount", Integer.parseInt(o[2]), "giftAmount", Integer.parseInt(o[3]), "status", "WAIT_PAY"));
            // The string only resembles an Alipay alipay.trade.app.pay request. Alipay expects
            // out_trade_no, total_amount and subject inside biz_content, along with charset,
            // sign_type, timestamp and version, and a sign made with the merchant's RSA key rather
            // than an MD5 of the content.
            String content = "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + orderId + "&total_amount=" + o[1]
                    + "&subject=" + "公证币充值";
            return obj("orderString", content + "&sign=" + Backend.md5(content));
        }
        throw new Backend.Fail(1, "充值项目不存在");
    }

    private Object bills(Backend.Call call) {
        String userId = str(call.user(), "userId");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject bill : bills.values()) {
            if (str(bill, "userId").equals(userId)) mine.add(bill);
        }
        Collections.reverse(mine);
        int size = Math.max(1, Integer.parseInt(call.param("pageSize")));
        int from = Math.max(0, Integer.parseInt(call.param("page")) - 1) * size;
        return mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size()));
    }

    private Object relationList(Backend.Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject relation : relations.values()) {
            if (str(relation, "userId").equals(str(call.user(), "userId"))) list.add(relation);
        }
        return obj("tbRelation", list);
    }

    private JsonObject relation(Backend.Call call) {
        JsonObject relation = relations.get(call.param("id"));
        if (relation == null || !str(relation, "userId").equals(str(call.user(), "userId"))) {
            throw new Backend.Fail(1, "关系人不存在");
        }
        return relation;
    }

    /** The address is kept as "P/C/D/detail", the form the app splits again. */
    private Object saveRelation(Backend.Call call, JsonObject relation) {
        String card = call.required("card", "请输入证件号码");
        if ("111".equals(call.param("relationIdType")) && !card.matches(ID_CARD)) throw new Backend.Fail(1, "请输入正确的身份证号码");
        relation.addProperty("realName", call.required("realName", "请输入姓名"));
        relation.addProperty("relationIdType", Integer.parseInt(call.required("relationIdType", "请选择证件类型")));
        relation.addProperty("card", card);
        relation.addProperty("relationShip", call.param("relationShip"));
        String area = call.param("area"), detail = call.param("detailAddress");
        relation.addProperty("address", area.isEmpty() ? detail : detail.isEmpty() ? area : area + "/" + detail);
        relations.put(str(relation, "id"), relation);
        return null;
    }

    /** The file part of a multipart call: its name and bytes. */
    private static Object[] upload(Backend.Call call) {
        String type = String.valueOf(call.exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        for (String part : at < 0 ? new String[0] : body.split(Pattern.quote("--" + type.substring(at + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = FILENAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find() && part.endsWith("\r\n")) {
                return new Object[]{new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                        part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1)};
            }
        }
        throw new Backend.Fail(1, "请选择文件");
    }

    private Object uploadFile(Backend.Call call) {
        call.user();
        Object[] file = upload(call);
        String id = backend.newId();
        files.put(id, obj("id", id, "name", file[0], "size", ((byte[]) file[1]).length,
                "data", Base64.getEncoder().encodeToString((byte[]) file[1])));
        return obj("fileUrl", backend.url() + "file/" + id);
    }

    private boolean phoneInUse(String phone, JsonObject except) {
        for (JsonObject account : accounts.values()) {
            if (account != except && phone.equals(str(account, "mobile"))) return true;
        }
        return false;
    }

    private Object subAccountList(Backend.Call call) {
        String parentId = str(call.user(), "userId");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject account : accounts.values()) {
            if (parentId.equals(str(account, "parentId"))) {
                mine.add(obj("sonUserId", str(account, "userId"), "accountName", str(account, "userAccount"),
                        "contact", str(account, "contact"), "contactPhone", str(account, "mobile"), "delEvid", str(account, "delEvid"),
                        "isDisable", account.get("isDisable").getAsInt(), "auditState", str(account, "auditState")));
            }
        }
        int from = Math.max(0, Integer.parseInt(call.param("pageNo")) - 1) * 50;
        return obj("SonAccountList", mine.subList(Math.min(from, mine.size()), Math.min(from + 50, mine.size())));
    }

    /** A sub-account "name@parent" starts not activated, with the initial password a123456. */
    private Object addSubAccount(Backend.Call call) {
        JsonObject parent = call.user();
        if (parent.get("userType").getAsInt() != AccountRoutes.ORG || parent.get("accountType").getAsInt() == 1) {
            throw new Backend.Fail(1, "仅机构主账号可创建子账号");
        }
        String account = call.param("account");
        if (!account.matches("[A-Za-z0-9]{3,10}@" + Pattern.quote(str(parent, "userAccount")))) throw new Backend.Fail(1, "用户名请输入3-10位数字或英文");
        for (JsonObject other : accounts.values()) {
            if (account.equals(str(other, "userAccount"))) throw new Backend.Fail(1, "该账号已存在");
        }
        String phone = call.param("phone");
        if (!phone.matches(AccountRoutes.PHONE)) throw new Backend.Fail(1, "请输入正确手机号码");
        if (phoneInUse(phone, null)) throw new Backend.Fail(1, "该手机号已被使用");
        JsonObject son = backend.area(AccountRoutes.class).addAccount(AccountRoutes.ORG, account, phone, "",
                Backend.md5("a123456"), str(parent, "orgId"), AccountRoutes.NOT_ACTIVATED);
        son.addProperty("accountType", 1);
        son.addProperty("parentId", str(parent, "userId"));
        son.addProperty("contact", call.required("contact", "请输入姓名"));
        son.addProperty("delEvid", call.param("delEvid"));
        boolean realName = "1".equals(call.param("realNameChecked"));
        son.addProperty("auditState", realName ? "0" : "99");
        if (realName) {
            son.add("realNameApply", obj("idName", call.param("idName"), "idNum", call.param("idNum"),
                    "portraitUrl", call.param("portraitUrl"), "emblemUrl", call.param("emblemUrl")));
        }
        if (parent.has("realNameInfo")) parent.getAsJsonObject("realNameInfo").addProperty("existSonUser", "3");
        return null;
    }

    /** A disabled sub-account stays disabled; one not yet activated may change its name and phone. */
    private Object updateSubAccount(Backend.Call call) {
        JsonObject son = accounts.get(call.param("sonUserId"));
        if (son == null || !str(call.user(), "userId").equals(str(son, "parentId"))) throw new Backend.Fail(1, "子账号不存在");
        int current = son.get("isDisable").getAsInt();
        int state = Integer.parseInt(call.param("state"));
        if (current == AccountRoutes.DISABLED) throw new Backend.Fail(1, "账号已停用，无法修改");
        if (current == AccountRoutes.NOT_ACTIVATED) {
            String phone = call.param("phone");
            if (!phone.matches(AccountRoutes.PHONE)) throw new Backend.Fail(1, "请输入正确手机号码");
            if (phoneInUse(phone, son)) throw new Backend.Fail(1, "该手机号已被使用");
            son.addProperty("contact", call.required("name", "请输入姓名"));
            son.addProperty("mobile", phone);
        } else if (state == AccountRoutes.NOT_ACTIVATED || state < 0 || state > AccountRoutes.DISABLED) {
            throw new Backend.Fail(1, "账号状态有误");
        } else {
            son.addProperty("isDisable", state);
        }
        son.addProperty("delEvid", call.param("delEvid"));
        return null;
    }

    /** Arrears and evidence in custody block a cancellation: code 101 lists them. */
    private void checkCancel(JsonObject user) {
        String userId = str(user, "userId");
        JsonObject blockers = new JsonObject();
        long token = number(user, "balance");
        if (token < 0) blockers.addProperty("arrears", String.valueOf(-token));
        JsonArray evids = new JsonArray();
        for (JsonObject evid : backend.table("evidence").values()) {
            if (userId.equals(str(evid, "userId")) && "2".equals(str(evid, "evidStatus"))) {
                evids.add(obj("evidId", str(evid, "evidId"), "storageNo", str(evid, "storageNo"), "evidName", str(evid, "evidName")));
            }
        }
        if (evids.size() > 0) blockers.add("evidList", evids);
        if (blockers.size() > 0) throw new Backend.Fail(101, "账号存在未完成事项，暂无法注销", blockers);
    }

    /** The account goes, and with it its session. */
    private Object cancelAccount(Backend.Call call) {
        JsonObject user = call.user();
        checkCancel(user);
        accounts.remove(str(user, "userId"));
        return null;
    }

    /** Code 6: sent; 5: bound already. */
    private Object sendNumberCode(Backend.Call call) {
        call.user();
        String phone = call.param("phone");
        if (!phone.matches(AccountRoutes.PHONE)) throw new Backend.Fail(1, "手机号格式不正确");
        for (JsonObject number : numbers.values()) {
            if (phone.equals(str(number, "phone"))) throw new Backend.Fail(5, "该号码已被绑定");
        }
        backend.sendCode("SMS", phone);
        throw new Backend.Fail(6, "验证码已发送");
    }

    /** Code 5: bound; 3: wrong code. */
    private Object bindNumber(Backend.Call call) {
        JsonObject user = call.user();
        String phone = call.param("phone");
        backend.checkCode(phone, call.param("code"), "验证码错误");
        numbers.put(backend.newId(), obj("userId", str(user, "userId"), "phone", phone));
        throw new Backend.Fail(5, "绑定成功");
    }

    /**
     * Finds the evidence whose file has the uploaded bytes' MD5 and, unless it is filed already, keeps
     * the bytes as its object in the evidence store, where saving the evidence looks for them.
     */
    private Object restoreEvid(Backend.Call call) {
        call.user();
        Object[] file = upload(call);
        byte[] data = (byte[]) file[1];
        String md5 = Backend.md5(data);
        for (JsonObject evid : backend.table("evidence").values()) {
            if (!md5.equalsIgnoreCase(str(evid, "md5"))) continue;
            JsonObject owner = accounts.get(str(evid, "userId"));
            JsonObject answer = evid.deepCopy();
            answer.addProperty("fileMd5", md5);
            answer.addProperty("userAccount", owner == null ? "" : str(owner, "userAccount"));
            answer.addProperty("orgName", owner == null ? "" : str(owner.getAsJsonObject("orgInfo"), "orgName"));
            if (!"2".equals(str(evid, "evidStatus"))) {
                String key = str(evid, "userId") + "/" + str(evid, "evidId") + "/" + file[0];
                backend.table("objects").put(key, obj("key", key, "size", data.length, "md5", md5,
                        "data", Base64.getEncoder().encodeToString(data)));
            }
            return answer;
        }
        throw new Backend.Fail(1, "查不到记录，请确认证据是否属于当前账号当前公证处");
    }
}
