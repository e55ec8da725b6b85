/*
 * Stand-in backend, evidence management area: an evidence's detail, name, remark and location (with the
 * map service's coordinate conversion), renewal of its storage term against the balance, custody letters
 * (paper orders, online letters with their picture, the notaries who handle them), the list of evidence
 * waiting for a certificate, moving evidence to a group, certificate applications, and the pay gate: the
 * balance with the notary office's prices, and the platform calls that start a call recording. Evidence rows are
 * MainRoutes' table "evidence"; the balance is the account's "balance" (recharged) and "present" (given)
 * coins, and a charge spends the given coins first.
 */
package backend;

import static backend.Backend.obj;
import static backend.Backend.str;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class EvidRoutes implements Backend.Routes {
    /** The charge items of every notary office, coins: per photo (002) or web page (003), else per minute. */
    static final Map<String, Integer> PRICES = new TreeMap<>(Map.of("001", 2, "002", 5, "003", 8, "005", 2,
            "015", 3, "016", 4, "017", 3, "018", 6));
    /** The item whose price a pay screen type shows first, and for live push (351) its high-quality item. */
    static final Map<Integer, String> TYPE_ITEMS = Map.of(300, "001", 310, "002", 322, "003", 330, "005",
            350, "015", 351, "016", 371, "017");
    /** The item of each evidence type that saving charges. */
    static final Map<Integer, String> SAVE_ITEMS = Map.of(5, "002", 1, "003", 89, "003", 6, "015", 8, "005", 15, "017");
    /** A year of storage: per picture or page, or per minute of a recording. */
    static final int YEAR_PRICE = 10, MINUTE_YEAR_PRICE = 2;
    static final int LETTER_PRICE = 20, BLOCK_PRICE = 10, LOW_BALANCE = 50;
    static final int NOT_ENOUGH = 2;

    private Backend backend;
    private Map<String, JsonObject> evidence;
    private Map<String, JsonObject> letters;
    private Map<String, JsonObject> calls;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        evidence = backend.table("evidence");
        letters = backend.table("letters");
        calls = backend.table("calls");
        backend.on("evid/detail", this::detail);
        backend.on("evid/rename", call -> {
            own(call, call.param("evidId")).addProperty("evidName", call.required("name", "请输入证据名称"));
            return null;
        });
        backend.on("evid/updateRemark", call -> {
            List<JsonObject> rows = own(call, call.required("evidIds", "请选择证据").split(","));
            for (JsonObject row : rows) row.addProperty("comments", call.param("remark"));
            return null;
        });
        backend.on("evid/track", this::track);
        backend.on("geo/convert", this::convert);
        backend.on("evid/priceList", call -> {
            boolean perMinute = isRecording(num(call.param("evidType")));
            JsonArray list = new JsonArray();
            for (int year = 1; year <= 3; year++) {
                list.add(obj("year", year, "price", String.valueOf(year * (perMinute ? MINUTE_YEAR_PRICE : YEAR_PRICE)), "unit", "公证币"));
            }
            return obj("priceList", list);
        });
        backend.on("evid/renew", this::renew);
        backend.on("balance/query", call -> balance(call.user()));
        backend.on("balance/prices", call -> prices(call.user(), num(call.param("type"))));
        backend.on("balance/letter", call -> {
            JsonObject user = call.user();
            return obj("token", total(user), "payType", str(user, "payType"));
        });
        backend.on("notary/list", call -> obj("notaryList", notaries(call.user())));
        backend.on("letter/", call -> letterPicture(call.exchange.getRequestURI().getPath().replaceAll("^/letter/|\\.png$", "")));
        backend.on("letter/voucher", call -> voucher(call.user(), own(call, call.param("evidId"))));
        backend.on("letter/applyPaper", this::applyPaper);
        backend.on("letter/buyOnline", this::buyOnline);
        backend.on("waitApply/add", call -> {
            for (JsonObject row : own(call, call.required("evidIds", "请选择证据").split(","))) {
                if (row.get("evidStatus").getAsInt() != MainRoutes.SAVED) throw new Backend.Fail(1, "未存证的证据不能出证");
                row.addProperty("waitApply", true);
            }
            return null;
        });
        backend.on("waitApply/list", this::waitApplyList);
        backend.on("waitApply/remove", call -> {
            for (JsonObject row : own(call, call.required("evidIds", "请选择证据").split(","))) row.remove("waitApply");
            return null;
        });
        backend.on("evid/moveGroup", this::moveGroup);
        backend.on("certificate/apply", this::applyCertificate);
        backend.on("call/channel", call -> {
            String channel = str(call.user(), "callChannel");
            return channel.isEmpty() ? "C00" : channel;
        });
        backend.on("call/huawei", call -> {
            JsonObject session = startCall(call);
            return obj("sessionId", str(session, "sessionId"), "bindNum", str(session, "relayNumber"));
        });
        backend.on("call/huayang", call -> {
            startCall(call);
            // This channel has the caller dial the office's recording line.
            throw new Backend.Fail(5, "请拨打录音电话", obj("appCallPhone", str(call.user(), "appCallPhone")));
        });
        backend.on("call/ali", call -> {
            JsonObject session = startCall(call);
            return obj("phoneNoX", str(session, "relayNumber"), "subsId", str(session, "sessionId"));
        });
    }

    /** A whole number parameter, 0 when it is none. */
    static int num(String text) {
        try {
            return (int) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The rows of the ids, each the user's own; else the call fails. */
    private List<JsonObject> own(Backend.Call call, String... ids) {
        String userId = str(call.user(), "userId");
        List<JsonObject> rows = new ArrayList<>();
        for (String id : ids) {
            JsonObject row = evidence.get(id.trim());
            if (row == null || !userId.equals(str(row, "userId"))) throw new Backend.Fail(1, "证据不存在");
            rows.add(row);
        }
        return rows;
    }

    private JsonObject own(Backend.Call call, String id) {
        return own(call, new String[]{id}).get(0);
    }

    static boolean isRecording(int evidType) {
        return evidType == 4 || evidType == 6 || evidType == 8 || evidType == 14 || evidType == 15;
    }

    /** The started minutes of a recording whose duration is seconds or "HH:mm:ss". */
    static int minutes(String duration) {
        int seconds = 0;
        for (String part : duration.split(":")) seconds = seconds * 60 + num(part);
        return (seconds + 59) / 60;
    }

    private Object detail(Backend.Call call) {
        JsonObject user = call.user();
        JsonObject row = own(call, call.param("evidId"));
        JsonObject detail = row.deepCopy();
        int years = Math.max(1, num(str(row, "storageYears")));
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(MainRoutes.FilterParams.createTime(row));
        String from = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(end.getTime());
        end.add(Calendar.YEAR, years);
        detail.addProperty("storageTerm", years + "年");
        detail.addProperty("storageRange", from + " 至 " + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(end.getTime()));
        String id = str(row, "evidId");
        detail.addProperty("storageNo", "CZ" + id.substring(0, Math.min(12, id.length())).toUpperCase(Locale.ROOT));
        detail.add("orgInfo", user.get("orgInfo"));
        detail.addProperty("isHavePosition", !str(row, "lat").isEmpty());
        detail.addProperty("delEvid", str(user, "delEvid"));
        detail.addProperty("downloadUrl", backend.area(MainRoutes.class).fileUrl(call, row));
        return detail;
    }

    private Object track(Backend.Call call) {
        JsonObject row = own(call, call.param("evidId"));
        JsonArray position = new JsonArray();
        if (!str(row, "lat").isEmpty()) {
            position.add(obj("latitude", row.get("lat"), "longitude", row.get("lon"), "detailAddress", str(row, "address")));
        }
        return obj("mapType", row.has("mapType") ? row.get("mapType").getAsInt() : 1, "position", position);
    }

    /** GPS points "lng,lat;lng,lat" to the map's coordinates, in the same order: {result: [{x: lng, y: lat}]}. */
    private Object convert(Backend.Call call) {
        JsonArray result = new JsonArray();
        for (String point : call.required("coords", "缺少坐标").split(";")) {
            String[] lngLat = point.split(",");
            LatLng gps = new LatLng(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]));
            LatLng converted = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(gps).convert();
            result.add(obj("x", converted.longitude, "y", converted.latitude));
        }
        return obj("result", result);
    }

    private static int number(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsInt() : 0;
    }

    static int total(JsonObject user) {
        return number(user, "balance") + number(user, "present");
    }

    private static JsonObject balance(JsonObject user) {
        return obj("total", total(user), "present", number(user, "present"), "token", number(user, "balance"));
    }

    /** Takes the amount from the balance, the given coins first; refused when the balance is short. */
    static void charge(JsonObject user, int amount) {
        if (total(user) < amount) throw new Backend.Fail(NOT_ENOUGH, "余额不足，请先充值");
        int fromPresent = Math.min(amount, number(user, "present"));
        user.addProperty("present", number(user, "present") - fromPresent);
        user.addProperty("balance", number(user, "balance") - (amount - fromPresent));
    }

    /** The fee of saving an evidence as the pay gate reckons it: per photo or web page, else per started minute. */
    static int saveFee(JsonObject evid) {
        int type = evid.get("evidType").getAsInt();
        String item = SAVE_ITEMS.get(type);
        if (item == null) return 0;
        return PRICES.get(item) * (type == 5 || type == 1 || type == 89 ? 1 : minutes(str(evid, "duration")));
    }

    private Object renew(Backend.Call call) {
        JsonObject user = call.user();
        JsonObject row = own(call, call.param("evidId"));
        int years = num(call.param("year"));
        if (years < 1 || years > 3) throw new Backend.Fail(1, "请选择续期年限");
        int type = row.get("evidType").getAsInt();
        int units = isRecording(type) ? Math.max(1, minutes(str(row, "duration"))) : 1;
        charge(user, units * years * (isRecording(type) ? MINUTE_YEAR_PRICE : YEAR_PRICE));
        int remain = row.get("storageRemain").getAsInt() + 365 * years;
        row.addProperty("storageRemain", remain);
        row.addProperty("showRemain", remain <= 30 ? "1" : "0");
        row.addProperty("storageYears", Math.max(1, num(str(row, "storageYears"))) + years);
        return balance(user);
    }

    /** The pay gate's account: balance, the office's prices and the blockchain certificate terms. */
    private Object prices(JsonObject user, int type) {
        JsonArray items = new JsonArray();
        PRICES.forEach((code, price) -> items.add(obj("itemCode", code, "unitPrice", price)));
        String item = TYPE_ITEMS.get(type);
        JsonObject office = user.getAsJsonObject("orgInfo");
        JsonObject answer = obj("payType", str(user, "payType").isEmpty() ? "0" : str(user, "payType"),
                "notBalance", "0", "lowBalance", String.valueOf(LOW_BALANCE),
                "unitPrice", item == null ? "" : String.valueOf(PRICES.get(item)),
                "unitPriceHigh", type == 351 ? String.valueOf(PRICES.get("018")) : "",
                "chargeServerList", items, "consumerDesc", "存证费用在证据保存成功后从余额中扣除",
                "blockInfoVO", obj("blockPrice", String.valueOf(BLOCK_PRICE), "blockAfterPrice", String.valueOf(BLOCK_PRICE),
                        "defaultOpenBlock", "0", "orgOpenBlock", office == null ? "0" : str(office, "orgOpenBlock")));
        balance(user).entrySet().forEach(e -> answer.add(e.getKey(), e.getValue()));
        return answer;
    }

    private static JsonArray notaries(JsonObject user) {
        String office = str(user, "orgId");
        JsonArray list = new JsonArray();
        list.add(obj("sysUserId", office + "-1", "name", "张公证员"));
        list.add(obj("sysUserId", office + "-2", "name", "李公证员"));
        return list;
    }

    /** The custody letter of an evidence: its last order, or the terms of a new one. */
    private JsonObject voucher(JsonObject user, JsonObject row) {
        JsonObject office = user.getAsJsonObject("orgInfo");
        JsonObject order = letters.get(str(row, "letterOrder"));
        JsonObject voucher = order == null ? obj("orderStatus", 0, "curCustodianType", 1) : order.deepCopy();
        voucher.addProperty("isOpen", office != null && "1".equals(str(office, "orgOpenBlock")));
        voucher.addProperty("unitPrice", LETTER_PRICE);
        voucher.addProperty("isAllowVoucher", order != null && order.get("orderStatus").getAsInt() == 2 ? 1 : 0);
        return voucher;
    }

    private JsonObject newOrder(Backend.Call call, List<JsonObject> rows, int copies, int custodianType, int status) {
        JsonObject user = call.user();
        if (!"1".equals(str(user, "payType"))) charge(user, rows.size() * copies * LETTER_PRICE);
        String orderNum = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + backend.newId().substring(0, 4);
        JsonObject order = obj("orderNum", orderNum, "orderStatus", status, "curCustodianType", custodianType,
                "copies", copies, "notaryId", call.param("notaryId"),
                "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        letters.put(orderNum, order);
        for (JsonObject row : rows) {
            row.addProperty("letterApply", "1");
            row.addProperty("letterOrder", orderNum);
        }
        return order;
    }

    private Object applyPaper(Backend.Call call) {
        JsonObject address = backend.table("addresses").get(call.required("postId", "请填写地址"));
        if (address == null) throw new Backend.Fail(1, "地址不存在");
        int copies = num(call.param("copies"));
        if (copies < 1 || copies > 99) throw new Backend.Fail(1, "申请份数为1至99份");
        List<JsonObject> rows = own(call, call.required("evidIds", "请选择证据").split(","));
        JsonObject order = newOrder(call, rows, copies, 1, 1);
        for (String key : new String[]{"addressee", "contact", "province", "city", "area", "detail"}) {
            order.addProperty(key, str(address, key));
        }
        order.addProperty("postId", call.param("postId"));
        order.addProperty("isSavedAddr", 1);
        return obj("orderNum", str(order, "orderNum"));
    }

    private Object buyOnline(Backend.Call call) {
        List<JsonObject> rows = own(call, call.required("evidIds", "请选择证据").split(","));
        JsonObject order = newOrder(call, rows, 1, 2, 2);
        return obj("orderNum", str(order, "orderNum"));
    }

    /** The picture of an evidence's online letter (letter/<evidence>.png): its order, evidence and date. */
    private byte[] letterPicture(String evidId) {
        JsonObject owner = evidence.get(evidId);
        String orderNum = owner == null ? "" : str(owner, "letterOrder");
        JsonObject order = letters.get(orderNum);
        if (order == null || order.get("curCustodianType").getAsInt() != 2) throw new Backend.Fail(1, "保管函不存在");
        List<String> lines = new ArrayList<>(List.of("Letter of custody", "Order: " + orderNum));
        for (JsonObject row : evidence.values()) {
            if (orderNum.equals(str(row, "letterOrder"))) lines.add("Evidence: " + str(row, "evidId"));
        }
        lines.add("Date: " + str(order, "createTime"));
        return MainRoutes.picture(lines.toArray(new String[0]));
    }

    private Object waitApplyList(Backend.Call call) {
        JsonObject user = call.user();
        MainRoutes.FilterParams filter = new MainRoutes.FilterParams(call);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : evidence.values()) {
            if (str(user, "userId").equals(str(row, "userId")) && row.has("waitApply")
                    && (call.param("evidTypes").isEmpty() || filter.test(row))) rows.add(row);
        }
        int page = Math.max(1, num(call.param("page")));
        int from = Math.min(rows.size(), (page - 1) * MainRoutes.PAGE_SIZE);
        JsonArray list = new JsonArray();
        rows.subList(from, Math.min(rows.size(), from + MainRoutes.PAGE_SIZE)).forEach(list::add);
        return obj("certifiedList", obj("rows", list), "maxTestifySelectCount", number(user, "maxTestifySelectCount"));
    }

    private Object moveGroup(Backend.Call call) {
        String userId = str(call.user(), "userId");
        String groupId = call.param("groupId").isEmpty() ? MainRoutes.DEFAULT_GROUP : call.param("groupId");
        JsonObject group = backend.table("groups").get(groupId);
        if (!MainRoutes.DEFAULT_GROUP.equals(groupId) && (group == null || !userId.equals(str(group, "userId")))) {
            throw new Backend.Fail(1, "分组不存在");
        }
        for (JsonObject row : own(call, call.required("evidIds", "请选择证据").split(","))) {
            row.addProperty("groupId", groupId);
        }
        return null;
    }

    private Object applyCertificate(Backend.Call call) {
        List<JsonObject> rows = own(call, call.required("evidIds", "请选择证据").split(","));
        for (JsonObject row : rows) {
            if (row.get("evidStatus").getAsInt() != MainRoutes.SAVED) throw new Backend.Fail(1, "未存证的证据不能出证");
            if (row.get("storageRemain").getAsInt() < 0) throw new Backend.Fail(1, "证据保管已到期，请先续期");
        }
        for (JsonObject row : rows) {
            row.addProperty("applyNotaryStatus", "1");
            row.remove("waitApply");
        }
        return obj("count", rows.size());
    }

    /** A platform call between the user's phone and the called number, which call status queries follow. */
    private JsonObject startCall(Backend.Call call) {
        JsonObject user = call.user();
        String callPhone = call.required("callPhone", "您没有绑定本机号码！");
        String called = call.required("calledNumber", "请输入被叫号码");
        if (total(user) < PRICES.get("001") && !"1".equals(str(user, "payType"))) {
            throw new Backend.Fail(NOT_ENOUGH, "余额不足，请先充值");
        }
        String id = backend.newId();
        JsonObject session = obj("sessionId", id, "userId", str(user, "userId"), "callPhone", callPhone,
                "calledNumber", called, "certFlag", call.param("certFlag"), "status", "recording",
                "relayNumber", "0105550" + id.substring(0, 4).replaceAll("[^0-9]", "0"));
        calls.put(id, session);
        return session;
    }
}
