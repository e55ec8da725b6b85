/*
 * Stand-in backend, main-screen area: the evidence list with its filters, evidence groups, sub-accounts'
 * evidence counts, retry of a failed web capture, certificate terms and pictures, a saved evidence's stored
 * file (to its owner's session), the screen-recording service check, messages and notices, balances and
 * points, and partner invite codes. Evidence rows live in the table "evidence" (one JSON object per
 * evidence, the fields the app's EvidBean reads plus its owner "userId").
 */
package backend;

import static backend.Backend.obj;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;


public class MainRoutes implements Backend.Routes {
    static final String DEFAULT_GROUP = "0";
    static final int PAGE_SIZE = 10;
    static final int SAVED = 2, WEB_FAILED = 10, WEB_QUEUED = 11;

    private Backend backend;
    private Map<String, JsonObject> accounts;
    private Map<String, JsonObject> evidence;
    private Map<String, JsonObject> groups;
    private Map<String, JsonObject> messages;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        accounts = backend.table("accounts");
        evidence = backend.table("evidence");
        groups = backend.table("groups");
        messages = backend.table("messages");
        backend.on("evid/list", this::evidList);
        backend.on("evid/sonUsers", this::sonUsers);
        backend.on("evid/retry", this::retry);
        backend.on("evid/certificate", call -> {
            JsonObject user = call.user();
            ownEvid(call);
            return obj("realName", str(user, "realName"), "token", number(user, "balance"), "present", number(user, "present"),
                    "defaultOpenBlock", "1", "orgOpenBlock", str(user, "orgOpenBlock"), "blockPrice", "10",
                    "blockAfterPrice", "10", "rememberCheck", "0", "openBlockOrgList", new JsonArray());
        });
        backend.on("evid/blockCertificate", this::blockCertificate);
        backend.on("evid/voucherImage", call -> {
            JsonObject row = evidence.get(call.param("evidId"));
            if (row == null || !"1".equals(str(row, "blockApplyType"))) throw new Backend.Fail(1, "存证证明不存在");
            return picture("Storage certificate", "Evidence: " + str(row, "evidId"), "Saved: " + str(row, "storageTime"));
        });
        backend.on("evid/file", call -> {
            JsonObject file = storedFile(ownEvid(call));
            if (file == null) throw new Backend.Fail(1, "证据文件不存在");
            return UploadRoutes.bytes(file);
        });
        backend.on("evid/batchInfo", call -> {
            call.user();
            int withoutLetter = 0;
            for (String id : call.required("evidIds", "请选择证据").split(",")) {
                JsonObject row = evidence.get(id);
                if (row != null && !"1".equals(str(row, "letterApply"))) withoutLetter++;
            }
            return obj("custodianType", 1, "unPaperPay", withoutLetter, "unElecPay", withoutLetter);
        });
        backend.on("group/list", this::groupList);
        backend.on("group/add", this::addGroup);
        backend.on("group/delete", this::deleteGroup);
        backend.on("screen/checkOpen", call -> {
            if ("0".equals(str(call.user(), "screenServiceOpen"))) throw new Backend.Fail(100, "您未开通该服务");
            return null;
        });
        backend.on("message/noticeStatus", this::noticeStatus);
        backend.on("message/list", this::messageList);
        backend.on("message/delete", call -> {
            JsonObject message = messages.get(call.required("msgId", "消息不存在"));
            if (message == null || !str(message, "userId").equals(str(call.user(), "userId"))) {
                throw new Backend.Fail(1, "消息不存在");
            }
            messages.remove(str(message, "msgId"));
            return null;
        });
        backend.on("user/asset", call -> {
            JsonObject user = call.user();
            return obj("token", number(user, "balance"), "points", number(user, "points"), "present", number(user, "present"));
        });
        backend.on("user/info", call -> {
            JsonObject user = call.user();
            if (!user.has("realNameInfo")) user.add("realNameInfo", obj("auditState", "99"));
            return AccountRoutes.view(user);
        });
        backend.on("user/bindInviteCode", this::bindInviteCode);
        backend.on("user/avatar/upload", call -> {
            JsonObject user = call.user();
            if (call.body.length == 0) throw new Backend.Fail(1, "请选择图片");
            String time = String.valueOf(System.currentTimeMillis());
            backend.table("avatars").put(str(user, "userId"), obj("picture", Base64.getEncoder().encodeToString(call.body)));
            user.addProperty("photoUploadTime", time);
            return obj("photoUploadTime", time);
        });
        backend.on("user/avatar", call -> {
            JsonObject avatar = backend.table("avatars").get(call.param("userId"));
            if (avatar == null) throw new Backend.Fail(1, "没有头像");
            return Base64.getDecoder().decode(str(avatar, "picture"));
        });
        backend.on("user/invitedFriends", call -> {
            String userId = call.param("userId").isEmpty() ? str(call.user(), "userId") : call.param("userId");
            call.user();
            JsonArray friends = new JsonArray();
            for (JsonObject account : accounts.values()) {
                if (userId.equals(str(account, "invitedBy"))) {
                    friends.add(obj("userAccount", str(account, "userAccount"), "userPhoto", ""));
                }
            }
            return obj("friends", friends);
        });
        backend.on("org/accountInfo", call -> {
            call.user();
            JsonObject org = accounts.get(call.required("userId", "账号不存在"));
            if (org == null) throw new Backend.Fail(1, "账号不存在");
            String id = str(org, "userId");
            return obj("points", number(org, "points"),
                    "totalPartnerAmount", sumPoints(a -> id.equals(str(a, "invitedBy"))),
                    "totalStaffAmount", sumPoints(a -> id.equals(str(a, "parentId"))));
        });
        backend.on("org/subAccountPoints", call -> {
            String id = str(call.user(), "userId");
            JsonArray list = new JsonArray();
            for (JsonObject account : page(subAccounts(id), call)) {
                list.add(obj("sonUserId", str(account, "userId"), "contact", str(account, "userAccount"),
                        "points", number(account, "points")));
            }
            return obj("subAccountList", list);
        });
    }

    /** Adds an evidence of the user as capturing or saving it does; tests seed evidence with it too. */
    public JsonObject addEvid(JsonObject user, String name, int type, int status) {
        return addEvid(user, backend.newId(), name, type, status);
    }

    /** The same under an id the server handed out before, such as the key of a recording. */
    public JsonObject addEvid(JsonObject user, String id, String name, int type, int status) {
        Date now = new Date();
        JsonObject row = obj("evidId", id, "userId", str(user, "userId"), "orgId", str(user, "orgId"),
                "evidName", name, "evidType", type, "evidStatus", status,
                "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now), "startTime", now.getTime(),
                "groupId", DEFAULT_GROUP, "storageRemain", 365, "showRemain", "0", "applyNotaryStatus", "0",
                "letterApply", "0", "blockApplyType", "0", "preview", "0",
                "detailUrl", "evid/detail?evidId=" + id, "deleteUrl", "evid/delete?evidId=" + id, "downloadUrl", "",
                "letterOfCreditUrl", backend.url() + "letter/" + id + ".png");
        if (status == SAVED) stored(row);
        evidence.put(id, row);
        return row;
    }

    /** Marks the row saved now: its state and its storage time. */
    static void stored(JsonObject row) {
        row.addProperty("evidStatus", SAVED);
        row.addProperty("storageTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
    }

    /** The address of a saved evidence's stored file, for the caller's session; "" when it has none. */
    String fileUrl(Backend.Call call, JsonObject row) {
        return storedFile(row) == null ? "" : backend.url() + "evid/file?evidId=" + str(row, "evidId") + "&token=" + call.token();
    }

    /** The stored object of a saved evidence: the one under its key whose MD5 is the evidence's, or null. */
    private JsonObject storedFile(JsonObject row) {
        if (row.get("evidStatus").getAsInt() != SAVED) return null;
        String prefix = str(row, "userId") + "/" + str(row, "evidId") + "/";
        for (Map.Entry<String, JsonObject> object : backend.table("objects").entrySet()) {
            if (object.getKey().startsWith(prefix) && str(object.getValue(), "md5").equalsIgnoreCase(str(row, "md5"))) {
                return object.getValue();
            }
        }
        return null;
    }

    /** Sends the user a message (msgType NOTICE or ARTICLE), unread. */
    public JsonObject addMessage(JsonObject user, String type, String title, String content, String detailUrl) {
        String id = backend.newId();
        JsonObject message = obj("msgId", id, "userId", str(user, "userId"), "msgType", type, "msgTitle", title,
                "msgContent", content, "detailUrl", detailUrl, "logoUrl", "", "hasLogo", "NO",
                "createTimeL", String.valueOf(System.currentTimeMillis()), "read", false);
        messages.put(id, message);
        return message;
    }

    private static long number(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsLong() : 0;
    }

    private long sumPoints(Predicate<JsonObject> which) {
        return accounts.values().stream().filter(which).mapToLong(a -> number(a, "points")).sum();
    }

    private List<JsonObject> subAccounts(String parentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject account : accounts.values()) {
            if (parentId.equals(str(account, "parentId"))) list.add(account);
        }
        return list;
    }

    private static <T> List<T> page(List<T> all, Backend.Call call) {
        int page = Math.max(1, (int) FilterParams.parse(call.param("page"), 1));
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private JsonObject ownEvid(Backend.Call call) {
        JsonObject row = evidence.get(call.required("evidId", "证据不存在"));
        if (row == null || !str(row, "userId").equals(str(call.user(), "userId"))) throw new Backend.Fail(1, "证据不存在");
        return row;
    }

    /** The filter of the list calls: each parameter given narrows the rows, "" leaves it out. */
    static class FilterParams implements Predicate<JsonObject> {
        final String groupId, evidStatus, applyNotaryStatus, expire, keyword, certificateApply, letterApply;
        final List<String> types;
        final long start, end;

        FilterParams(Backend.Call call) {
            groupId = call.param("groupId");
            types = Arrays.asList(call.param("evidTypes").split(","));
            evidStatus = call.param("evidStatus");
            applyNotaryStatus = call.param("applyNotaryStatus");
            expire = call.param("expire");
            start = parse(call.param("startTime"), 0);
            end = parse(call.param("endTime"), Long.MAX_VALUE);
            keyword = call.param("keyword");
            certificateApply = call.param("certificateApply");
            letterApply = call.param("letterApply");
        }

        static long parse(String text, long otherwise) {
            return text.isEmpty() ? otherwise : Long.parseLong(text);
        }

        static long createTime(JsonObject row) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(str(row, "createTime")).getTime();
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public boolean test(JsonObject row) {
            boolean saved = row.get("evidStatus").getAsInt() == SAVED;
            long time = createTime(row);
            long remain = row.get("storageRemain").getAsLong();
            return (groupId.isEmpty() || groupId.equals(str(row, "groupId")))
                    && types.contains(str(row, "evidType"))
                    && (evidStatus.isEmpty() || "1".equals(evidStatus) == saved)
                    && (applyNotaryStatus.isEmpty() || applyNotaryStatus.equals(str(row, "applyNotaryStatus")))
                    && (expire.isEmpty() || "1".equals(expire) == (remain < 0))
                    && time >= start && time <= end
                    && (keyword.isEmpty() || str(row, "evidName").contains(keyword))
                    && (certificateApply.isEmpty() || "1".equals(certificateApply) == "1".equals(str(row, "blockApplyType")))
                    && (letterApply.isEmpty() || letterApply.equals(str(row, "letterApply")));
        }
    }

    private List<JsonObject> rowsOf(String userId, Predicate<JsonObject> filter) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : evidence.values()) {
            if (userId.equals(str(row, "userId")) && filter.test(row)) rows.add(row);
        }
        rows.sort(Comparator.comparingLong(FilterParams::createTime).reversed());
        return rows;
    }

    private Object evidList(Backend.Call call) {
        JsonObject user = call.user();
        String owner = str(user, "userId");
        String son = call.param("sonUserId");
        if (!son.isEmpty()) {
            JsonObject sub = accounts.get(son);
            if (sub == null || !owner.equals(str(sub, "parentId"))) throw new Backend.Fail(1, "账号不存在");
            owner = son;
        }
        JsonArray list = new JsonArray();
        for (JsonObject row : page(rowsOf(owner, new FilterParams(call)), call)) {
            JsonObject item = row.deepCopy();
            JsonObject group = groups.get(str(row, "groupId"));
            item.addProperty("groupName", group == null ? "默认分组" : str(group, "groupName"));
            // The lists of one type (photo, video, web) read the state as "status".
            item.add("status", row.get("evidStatus"));
            item.addProperty("downloadUrl", fileUrl(call, row));
            list.add(item);
        }
        return obj("list", list, "maxSelectCount", 50, "delEvid", "0", "maxTestifySelectCount", number(user, "maxTestifySelectCount"));
    }

    private Object sonUsers(Backend.Call call) {
        FilterParams filter = new FilterParams(call);
        JsonArray list = new JsonArray();
        for (JsonObject sub : subAccounts(str(call.user(), "userId"))) {
            list.add(obj("sonUserId", str(sub, "userId"), "userAccount", str(sub, "userAccount"),
                    "realName", str(sub, "realName"), "obtainNum", rowsOf(str(sub, "userId"), filter).size()));
        }
        return obj("sonUserList", list);
    }

    private Object retry(Backend.Call call) {
        JsonObject row = ownEvid(call);
        if (row.get("evidStatus").getAsInt() != WEB_FAILED) throw new Backend.Fail(1, "该证据无需重试");
        row.addProperty("evidStatus", WEB_QUEUED);
        backend.area(CaptureRoutes.class).capture(row);
        return null;
    }

    /** Issues the saved evidence's storage certificate, once: refused when it has one or has no save yet. */
    private Object blockCertificate(Backend.Call call) {
        JsonObject user = call.user();
        JsonObject row = ownEvid(call);
        if (row.get("evidStatus").getAsInt() != SAVED) throw new Backend.Fail(1, "证据尚未存证");
        if ("1".equals(str(row, "blockApplyType"))) throw new Backend.Fail(1, "已申请存证证明");
        certify(user, row);
        return null;
    }

    /** Charges the storage certificate's price (bonus first, then balance; refused when short) and issues it. */
    private void certify(JsonObject user, JsonObject row) {
        EvidRoutes.charge(user, EvidRoutes.BLOCK_PRICE);
        row.addProperty("blockApplyType", "1");
        row.addProperty("blockVoucherPath", backend.url() + "evid/voucherImage?evidId=" + str(row, "evidId"));
    }

    /**
     * Keeps the certificate choice of a saving (the save's "openCert", a call's or stream's "certFlag") on the
     * saved row; chosen ("1"), the row gets its certificate when the balance covers the price after the fee.
     */
    void openCert(JsonObject user, JsonObject row, String chosen) {
        row.addProperty("openCert", chosen);
        if ("1".equals(chosen) && EvidRoutes.total(user) >= EvidRoutes.BLOCK_PRICE) certify(user, row);
    }

    /** A plain picture of a document: its lines in black on white, in Latin text, which the machine's fonts hold. */
    static byte[] picture(String... lines) {
        BufferedImage image = new BufferedImage(400, 30 + 30 * lines.length, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        for (int i = 0; i < lines.length; i++) g.drawString(lines[i], 20, 40 + 30 * i);
        g.dispose();
        return Backend.png(image);
    }

    private Object groupList(Backend.Call call) {
        String userId = str(call.user(), "userId");
        List<JsonObject> rows = rowsOf(userId, row -> true);
        JsonArray list = new JsonArray();
        list.add(obj("groupId", DEFAULT_GROUP, "groupName", "默认分组",
                "count", rows.stream().filter(r -> DEFAULT_GROUP.equals(str(r, "groupId"))).count()));
        for (JsonObject group : groups.values()) {
            if (!userId.equals(str(group, "userId"))) continue;
            String id = str(group, "groupId");
            list.add(obj("groupId", id, "groupName", str(group, "groupName"),
                    "count", rows.stream().filter(r -> id.equals(str(r, "groupId"))).count()));
        }
        return obj("groupList", list);
    }

    private Object addGroup(Backend.Call call) {
        String userId = str(call.user(), "userId");
        String name = call.required("groupName", "请输入分组名称");
        boolean taken = "默认分组".equals(name) || groups.values().stream()
                .anyMatch(g -> userId.equals(str(g, "userId")) && name.equals(str(g, "groupName")));
        if (taken) throw new Backend.Fail(1, "分组名称已存在");
        String id = backend.newId();
        groups.put(id, obj("groupId", id, "groupName", name, "userId", userId));
        return obj("groupId", id);
    }

    private Object deleteGroup(Backend.Call call) {
        String userId = str(call.user(), "userId");
        JsonObject group = groups.get(call.required("groupId", "分组不存在"));
        if (group == null || !userId.equals(str(group, "userId"))) throw new Backend.Fail(1, "分组不存在");
        String id = str(group, "groupId");
        for (JsonObject row : evidence.values()) {
            if (id.equals(str(row, "groupId"))) row.addProperty("groupId", DEFAULT_GROUP);
        }
        groups.remove(id);
        return null;
    }

    private List<JsonObject> messagesOf(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject message : messages.values()) {
            if (str(message, "userId").equals(str(user, "userId"))) list.add(message);
        }
        list.sort(Comparator.comparingLong((JsonObject m) -> Long.parseLong(str(m, "createTimeL"))).reversed());
        return list;
    }

    private Object noticeStatus(Backend.Call call) {
        List<JsonObject> list = messagesOf(call.user());
        JsonObject status = obj("msgHint", list.stream().anyMatch(m -> !m.get("read").getAsBoolean()) ? "YES" : "NO");
        list.stream().filter(m -> "NOTICE".equals(str(m, "msgType"))).findFirst()
                .ifPresent(m -> status.add("lastNotice", obj("msgId", str(m, "msgId"), "msgTitle", str(m, "msgTitle"))));
        return status;
    }

    private Object messageList(Backend.Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject message : messagesOf(call.user())) {
            list.add(message.deepCopy());
            message.addProperty("read", true);
        }
        return list;
    }

    private Object bindInviteCode(Backend.Call call) {
        JsonObject user = call.user();
        JsonObject info = user.getAsJsonObject("infoBean");
        String code = call.required("inviteCode", "请输入推荐码");
        if (!str(info, "recommendCode").isEmpty()) throw new Backend.Fail(1, "您已是合作伙伴");
        JsonObject inviter = null;
        for (JsonObject account : accounts.values()) {
            if (code.equalsIgnoreCase(str(account.getAsJsonObject("infoBean"), "recommendCode"))) inviter = account;
        }
        if (inviter == null) throw new Backend.Fail(1, "推荐码不存在");
        String own;
        do {
            own = backend.newId().substring(0, 6).toUpperCase(Locale.ROOT);
        } while (own.equalsIgnoreCase(code));
        String url = "https://h5.portal.example/H5/invite.htm?code=" + own;
        info.addProperty("recommendCode", own);
        info.addProperty("distributionPromotionUrl", url);
        info.addProperty("isDistributor", true);
        user.addProperty("invitedBy", str(inviter, "userId"));
        return obj("recommendCode", own, "distributionPromotionUrl", url);
    }
}
