// Stands in for the app's backend (/neighbour-goods/<controller>/<action>) and the Taobao-affiliate
// API (/products, /hcid, /super): every answer is computed from the Store.
package backend;

import backend.Store.ApplyPackage;
import backend.Store.City;
import backend.Store.Collect;
import backend.Store.Commission;
import backend.Store.Credit;
import backend.Store.Follow;
import backend.Store.Goods;
import backend.Store.IdCard;
import backend.Store.Opinion;
import backend.Store.Order;
import backend.Store.Sms;
import backend.Store.Task;
import backend.Store.TaskDone;
import backend.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Api {

    private static final int PAGE = 10;
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    public Api(Store store) {
        this.store = store;
    }

    // ---- envelope helpers ----

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static Map<String, Object> ok(String msg, Object data) {
        return m("status", 1, "msg", msg, "data", data);
    }

    static Map<String, Object> fail(String msg) {
        return m("status", -1, "msg", msg);
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        if (size <= 0 || from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private User user(Params p, String field) {
        User u = store.user(p.integer(field));
        if (u == null) {
            throw new Params.Fail("用户不存在");
        }
        return u;
    }

    private User blankUser(Params p, int index) {
        User u = store.user(p.blankInt(index));
        if (u == null) {
            throw new Params.Fail("用户不存在");
        }
        return u;
    }

    private static boolean today(long time) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(time))
                .equals(new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Dispatches one /neighbour-goods/ action; null when there is no such action. */
    public Object call(String action, Params p) {
        switch (action) {
            // users
            case "user/login": return login(p);
            case "user/getUserInfo": return ok("", userData(user(p, "nId")));
            case "user/updateUserInfo": return updateUserInfo(p);
            case "user/register": return register(p);
            case "user/retrievePassword": return retrievePassword(p);
            case "user/sendSmsEncrypt": return sendSms(p);
            case "user/findCreditMoney": return findCreditMoney(p);
            case "user/openMyAddress": return openMyAddress(p);
            case "user/findNearbyUser": return findNearbyUser(p);
            case "user/findMyCityCount": return findMyCityCount(p);
            case "user/findCityCount": return ok("", cityCounts(0));
            case "user/findGoodsByUser": return findGoodsByUser(p);
            case "idCard/insertIdCard": return insertIdCard(p);
            case "focus/addFocus": return addFocus(p);
            case "focus/deleteFocus": return deleteFocus(p);
            case "focus/countFocus": return countFocus(p);
            case "focus/focus": return focusList(p, true);
            case "focus/beFocus": return focusList(p, false);
            // goods
            case "goodsClassify/getAll": return ok("", store.goodsClassifies);
            case "label/getAll": return ok("", store.labels);
            case "goods/groom": return groom(p);
            case "goods/groomData": return groomData(p);
            case "goods/searchTodayGoods": return searchToday(p);
            case "goods/searchNearByGoods": return searchNearBy(p);
            case "goods/findGoodsByClassify": return findByClassify(p);
            case "goods/searchGoods": return searchGoods(p);
            case "goods/findGoodsDetail": return findGoodsDetail(p);
            case "goods/createGoods": return createGoods(p);
            case "goods/findMyGoods": return findMyGoods(p);
            case "goods/deleteGoods": return deleteGoods(p);
            case "xy/getXYById": return getXYById(p);
            case "xy/getXYDetail": return getXYDetail(p);
            case "collect/addCollect": return addCollect(p);
            case "collect/deleteCollectById": return deleteCollectById(p);
            case "collect/queryCollectList": return queryCollectList(p);
            case "collect/deleteCollect": return deleteCollect(p);
            case "advert/autoReading": return autoReading(p);
            // money, tasks, invitations
            case "system/getVekey": return ok("", m("nSystemParameter", store.vekey));
            case "system/queryAndroidVersion": return ok("", store.version);
            case "notice/getAll": return ok("", store.notices);
            case "taobao/indexCate": return ok("", store.indexCates);
            case "taobao/getInfo": return taobaoGetInfo(p);
            case "taobao/orderGetBack": return orderGetBack(p);
            case "commission/queryUserExpectCommission": return expectCommission(p);
            case "commission/queryCommissionList": return commissionList(p);
            case "web/queryUserOrderList": return orderList(p);
            case "task/findAll": return taskFindAll(p);
            case "task/uploadImage": return taskUploadImage(p);
            case "invite/bindingUser": return inviteBindingUser(p);
            case "invite/findMyApprentice": return findMyApprentice(p);
            case "invite/findInviteTwo": return findInviteTwo(p);
            case "credit/findMyCredit": return findMyCredit(p);
            case "apply/findByUser": return withdrawalsByUser(p);
            case "apply/findPackageAndCredit": return findPackages();
            case "apply/applyWithdrawal": return applyWithdrawal(p);
            case "apply/isbindingAccount": return isBindingAccount(p);
            case "apply/bindingByUser": return bindingByUser(p);
            case "apply/bindingAlipay": return bindingAlipay(p);
            case "apply/updateBindingAlipay": return updateBindingAlipay(p);
            case "weChat/weChatAuth": return weChatAuth(p);
            case "opinion/insertOpinion": return insertOpinion(p);
            case "qiniu/getToken": return ok("", m("token", Qiniu.token(store)));
            default: return null;
        }
    }

    // ================= users =================

    Map<String, Object> userModel(User u) {
        String areaCode = null;
        for (City c : store.cities) {
            if (c.areaId == u.areaId) {
                areaCode = c.areaCode;
            }
        }
        return m("nId", u.id, "nUserToken", u.token, "nName", u.name, "nUsername", u.phone,
                "nLogo", u.logo, "nSex", u.sex, "nPhotoWall", u.photoWall, "nSynopsis", u.synopsis,
                "nAddress", u.address, "nAreaCode", areaCode, "nUserCode", u.userCode,
                "nCreateTime", u.createTime, "nIsOpen", u.isOpen, "nIsClosure", 0,
                "nIsRealName", u.isRealName, "nCreditMoney", (int) store.creditBalance(u.id),
                "nCreditCount", store.moneyBalance(u.id), "nHistoryMoney", store.moneyIncome(u.id));
    }

    Map<String, Object> userData(User u) {
        int collectNum = 0;
        for (Collect c : store.collects) {
            if (c.userId == u.id) {
                collectNum++;
            }
        }
        int goodsNum = 0;
        for (Goods g : store.goods) {
            if (g.classify == 0 && g.userId == u.id && !g.deleted) {
                goodsNum++;
            }
        }
        return m("isLocation", u.isOpen == 1, "rstimatedRevenue", store.expectedRevenue(u.id),
                "taobaoIsAuth", false, "isReadMes", false, "isBanding", true,
                "myCollectNum", collectNum, "myGoodsNum", goodsNum, "userModel", userModel(u));
    }

    private Object login(Params p) {
        User u = store.userByPhone(p.str("nUsername"));
        if (u == null || !u.pwdMd5.equalsIgnoreCase(p.str("nPassword"))) {
            return fail("账号或密码错误");
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        return ok("登录成功", userData(u));
    }

    /** The personal details screen's changes: nickname, synopsis, gender (0 unset, 1 男, 2 女), photo wall. */
    private Object updateUserInfo(Params p) {
        User u = user(p, "nId");
        String name = p.str("nName");
        int sex = p.integer("nSex");
        if (name.length() < 2 || name.length() > 12) {
            return fail("昵称格式不对");
        }
        if (sex < 0 || sex > 2) {
            return fail("参数错误 nSex");
        }
        u.name = name;
        u.synopsis = p.opt("nSynopsis", "");
        u.sex = sex;
        u.photoWall = p.opt("nPhotoWall", "");
        return ok("修改成功", userData(u));
    }

    private boolean checkCode(String phone, int codeStatus, String code) {
        for (int i = store.smsLog.size() - 1; i >= 0; i--) {
            Sms sms = store.smsLog.get(i);
            if (sms.phone.equals(phone) && sms.codeStatus == codeStatus) {
                if (sms.code.equals(code) && System.currentTimeMillis() - sms.time < 10 * 60000) {
                    store.smsLog.remove(i);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    private Object register(Params p) {
        String phone = p.str("nUsername");
        String pwd = p.str("nPassword");
        String code = p.str("code");
        if (store.userByPhone(phone) != null) {
            return fail("该手机号已注册");
        }
        if (!checkCode(phone, 0, code)) {
            return fail("验证码错误");
        }
        User u = new User();
        u.id = store.newId();
        u.phone = phone;
        u.pwdMd5 = pwd.toLowerCase();
        u.name = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        u.createTime = System.currentTimeMillis();
        do {
            u.userCode = 100000 + random.nextInt(900000);
        } while (userByCode(u.userCode) != null);
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.logo = store.addPicture("avatar/" + u.id + ".png");
        u.synopsis = "";
        u.address = "";
        store.users.add(u);
        store.addCredit(u.id, "注册奖励", 1, store.registerCredit);
        return ok("注册成功", userData(u));
    }

    private Object retrievePassword(Params p) {
        String phone = p.str("nUsername");
        String pwd = p.str("nPassword");
        String code = p.str("code");
        User u = store.userByPhone(phone);
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (!checkCode(phone, 2, code)) {
            return fail("验证码错误");
        }
        u.pwdMd5 = pwd.toLowerCase();
        return m("status", 1, "msg", "密码已重置");
    }

    private Object sendSms(Params p) {
        String phone = p.str("nUsername");
        int codeStatus = p.integer("codeStatus");
        String ip;
        try {
            ip = new String(Base64.getDecoder().decode(p.str("parameterOne")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return fail("参数错误");
        }
        if (!Store.md5("lj-01," + ip).equalsIgnoreCase(p.str("parameterTwo"))) {
            return fail("非法请求");
        }
        boolean exists = store.userByPhone(phone) != null;
        if (codeStatus == 0 && exists) {
            return fail("该手机号已注册");
        }
        if (codeStatus != 0 && !exists) {
            return fail("该手机号未注册");
        }
        Sms sms = new Sms();
        sms.phone = phone;
        sms.codeStatus = codeStatus;
        sms.code = String.format("%06d", random.nextInt(1000000));
        sms.time = System.currentTimeMillis();
        store.smsLog.add(sms);
        // In this stub the code is only kept in the store's SMS lines and printed to standard
        // output; the real backend sends it to the phone as a text message.
        store.smsLines.add("SMS to " + phone + ": " + sms.code);
        System.out.println("SMS to " + phone + ": " + sms.code);
        return m("status", 1, "msg", "验证码已发送");
    }

    private Object findCreditMoney(Params p) {
        User u = user(p, "nUserId");
        return ok("", m("nCreditMoney", store.creditBalance(u.id), "withdrawableMoney", store.moneyBalance(u.id),
                "creditCount", store.creditIncome(u.id)));
    }

    private Object openMyAddress(Params p) {
        User u = user(p, "nId");
        int status = p.integer("nStatus");
        if (status != 0 && status != 1) {
            return fail("参数错误 nStatus");
        }
        u.isOpen = status;
        return m("status", 1, "msg", status == 1 ? "已公开位置" : "已隐藏位置");
    }

    private Object findNearbyUser(Params p) {
        double lng = p.dbl("nUserLongitude");
        double lat = p.dbl("nUserLatitude");
        int areaId = p.optInt("areaId", 0);
        List<Map<String, Object>> userDtos = new ArrayList<>();
        for (User u : store.users) {
            if (u.isOpen == 1 && (u.lat != 0 || u.lng != 0) && (areaId <= 0 || u.areaId == areaId)
                    && distanceKm(lat, lng, u.lat, u.lng) <= 20) {
                int goodsNum = 0;
                for (Goods g : store.goods) {
                    if (g.classify == 0 && g.userId == u.id && visible(g)) {
                        goodsNum++;
                    }
                }
                userDtos.add(m("nId", u.id, "nName", u.name, "nLogo", u.logo, "nSex", u.sex,
                        "nUserLatitude", String.valueOf(u.lat), "nUserLongitude", String.valueOf(u.lng),
                        "nGoodsNum", goodsNum));
            }
        }
        List<Map<String, Object>> goodsDtos = new ArrayList<>();
        for (Goods g : store.goods) {
            if (g.classify == 1 && visible(g) && distanceKm(lat, lng, g.lat, g.lng) <= 20) {
                goodsDtos.add(m("id", g.id, "user", g.user, "userpic", g.userpic,
                        "goodsCenter", g.lng + "," + g.lat));
            }
        }
        return ok("", m("userDtos", userDtos, "goodsDataDtos", goodsDtos));
    }

    private List<Map<String, Object>> cityCounts(int areaId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (City c : store.cities) {
            if (areaId != 0 && c.areaId != areaId) {
                continue;
            }
            int n = 0;
            for (User u : store.users) {
                if (u.areaId == c.areaId) {
                    n++;
                }
            }
            list.add(m("areaId", c.areaId, "areaCode", c.areaCode, "areaName", c.areaName,
                    "cityCode", c.cityCode, "center", c.center, "cityUserNum", n));
        }
        return list;
    }

    private Object findMyCityCount(Params p) {
        int areaId = p.integer("areaId");
        List<Map<String, Object>> list = cityCounts(areaId);
        if (list.isEmpty()) {
            return fail("没有该城市");
        }
        return ok("", list);
    }

    private Object findGoodsByUser(Params p) {
        User u = user(p, "nUserId");
        int me = p.optInt("myUserId", 0);
        List<Goods> own = new ArrayList<>();
        for (Goods g : newestFirst(store.goods)) {
            if (g.classify == 0 && g.userId == u.id && visible(g)) {
                own.add(g);
            }
        }
        List<Map<String, Object>> dtos = new ArrayList<>();
        for (Goods g : page(own, p.optInt("nPage", 1), PAGE)) {
            dtos.add(m("nGoodsId", g.id, "nTel", g.contact, "nImageUrl", g.images, "nTitle", g.title,
                    "nMoney", g.money, "nCostMoney", g.costMoney, "nCollectView", g.collectView,
                    "nPageView", g.pageView));
        }
        return ok("", m("userAndGoodsDto", m("nId", u.id, "nName", u.name, "nLogo", u.logo,
                "nSynopsis", u.synopsis, "nIsRealName", u.isRealName, "focus", me != 0 && store.follows(me, u.id),
                "goodsSynopsisDtos", dtos)));
    }

    private Object insertIdCard(Params p) {
        User u = user(p, "nUserId");
        IdCard card = new IdCard();
        card.userId = u.id;
        card.name = p.str("nName");
        card.number = p.str("nNumber");
        card.sex = p.integer("nSex");
        card.positive = p.str("nPositive");
        card.negative = p.str("nNegative");
        card.time = System.currentTimeMillis();
        if (u.isRealName == 1) {
            return fail("已实名认证");
        }
        store.idCards.add(card);
        u.isRealName = 1;
        rewardTask(u, 6);
        return m("status", 1, "msg", "认证成功");
    }

    private Object addFocus(Params p) {
        User from = user(p, "nFocusUserId");
        User to = user(p, "nBeFocusUserId");
        if (from.id == to.id) {
            return fail("不能关注自己");
        }
        if (store.follows(from.id, to.id)) {
            return fail("已关注");
        }
        Follow f = new Follow();
        f.from = from.id;
        f.to = to.id;
        f.time = System.currentTimeMillis();
        store.follows.add(f);
        return m("status", 1, "msg", "关注成功");
    }

    private Object deleteFocus(Params p) {
        int from = p.integer("nFocusUserId");
        int to = p.integer("nBeFocusUserId");
        for (Follow f : store.follows) {
            if (f.from == from && f.to == to) {
                store.follows.remove(f);
                return m("status", 1, "msg", "已取消关注");
            }
        }
        return fail("未关注");
    }

    private Object countFocus(Params p) {
        User u = user(p, "nFocusUserId");
        int focus = 0;
        int fans = 0;
        for (Follow f : store.follows) {
            focus += f.from == u.id ? 1 : 0;
            fans += f.to == u.id ? 1 : 0;
        }
        return ok("", m("countFocus", focus, "countBeFocus", fans));
    }

    /** focus/beFocus: the users whom the user follows (the app's 关注 list); focus/focus: the user's fans, isFocus = followed back. */
    private Object focusList(Params p, boolean fans) {
        User me = user(p, "nFocusUserId");
        List<Follow> mine = new ArrayList<>();
        for (int i = store.follows.size() - 1; i >= 0; i--) {
            Follow f = store.follows.get(i);
            if ((fans ? f.to : f.from) == me.id) {
                mine.add(f);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Follow f : page(mine, p.optInt("nPage", 1), PAGE)) {
            User o = store.user(fans ? f.from : f.to);
            list.add(m("nId", o.id, "nName", o.name, "nSynopsis", o.synopsis, "nLogo", o.logo,
                    "nPhotoWall", o.photoWall, "nIsRealName", o.isRealName,
                    "isFocus", fans ? store.follows(me.id, o.id) : true));
        }
        return ok("", list);
    }

    // ================= goods =================

    static boolean visible(Goods g) {
        return !g.deleted && g.status == 5;
    }

    static List<Goods> newestFirst(List<Goods> goods) {
        List<Goods> list = new ArrayList<>(goods);
        list.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        return list;
    }

    Map<String, Object> goodsItem(Goods g) {
        Map<String, Object> item = m("nId", g.id, "nUserId", g.userId, "classify", g.classify,
                "nTitle", g.title, "nMoney", g.money, "nCostMoney", g.costMoney, "nPageView", g.pageView,
                "nCollectView", g.collectView, "nImageUrl", g.images, "nCreateTime", g.createTime);
        User u = store.user(g.userId);
        if (g.classify == 0 && u != null) {
            item.putAll(m("nName", u.name, "nLogo", u.logo, "nAddress", u.address, "nIsRealName", u.isRealName,
                    "nSex", u.sex, "nSynopsis", u.synopsis));
        } else {
            item.putAll(m("nName", g.user, "nLogo", g.userpic, "nAddress", g.addr, "nIsRealName", 0,
                    "nSynopsis", g.userinfor));
        }
        return item;
    }

    private List<Map<String, Object>> items(List<Goods> goods) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Goods g : goods) {
            list.add(goodsItem(g));
        }
        return list;
    }

    private Object groom(Params p) {
        int me = p.optInt("nUserId", 0);
        List<Map<String, Object>> dtos = new ArrayList<>();
        List<Integer> seenUsers = new ArrayList<>();
        for (Goods g : newestFirst(store.goods)) {
            if (!visible(g)) {
                continue;
            }
            if (g.classify == 1) {
                dtos.add(m("id", g.id, "goodstypeId", 0, "user", g.user, "userpic", g.userpic));
            } else if (g.userId != me && !seenUsers.contains(g.userId) && store.user(g.userId) != null) {
                seenUsers.add(g.userId);
                User u = store.user(g.userId);
                dtos.add(m("id", u.id, "goodstypeId", 1, "user", u.name, "userpic", u.logo));
            }
        }
        return ok("", m("advertNum", dtos.size(), "goodsDataDtos", dtos));
    }

    /** Recommended goods, both kinds, the most viewed first. */
    private Object groomData(Params p) {
        List<Goods> list = new ArrayList<>();
        for (Goods g : store.goods) {
            if (visible(g)) {
                list.add(g);
            }
        }
        list.sort((a, b) -> a.pageView != b.pageView ? b.pageView - a.pageView : b.id - a.id);
        return ok("", items(page(list, p.integer("nPage"), PAGE)));
    }

    private Object searchToday(Params p) {
        long since = System.currentTimeMillis() - 24 * 3600000L;
        List<Goods> list = new ArrayList<>();
        for (Goods g : newestFirst(store.goods)) {
            if (g.classify == 0 && visible(g) && g.createTime >= since) {
                list.add(g);
            }
        }
        return ok("", items(page(list, p.integer("nPage"), PAGE)));
    }

    private Object searchNearBy(Params p) {
        double lng = p.dbl("nLongitude");
        double lat = p.dbl("nLatitude");
        if (Math.abs(lat) > 90) { // the app's fallback sends them swapped (29, 106)
            double t = lat;
            lat = lng;
            lng = t;
        }
        final double fLat = lat;
        final double fLng = lng;
        List<Goods> list = new ArrayList<>();
        for (Goods g : store.goods) {
            if (g.classify == 0 && visible(g) && distanceKm(fLat, fLng, g.lat, g.lng) <= 100) {
                list.add(g);
            }
        }
        list.sort(Comparator.comparingDouble(g -> distanceKm(fLat, fLng, g.lat, g.lng)));
        return ok("", items(page(list, p.integer("nPage"), PAGE)));
    }

    private Object findByClassify(Params p) {
        int classifyId = p.integer("nGoodsClassifyId");
        List<Goods> list = new ArrayList<>();
        for (Goods g : newestFirst(store.goods)) {
            if (g.classify == 0 && visible(g) && g.classifyId == classifyId) {
                list.add(g);
            }
        }
        return ok("", items(page(list, p.integer("nPage"), PAGE)));
    }

    private Object searchGoods(Params p) {
        String keyword = p.str("keyword");
        List<Goods> list = new ArrayList<>();
        for (Goods g : newestFirst(store.goods)) {
            if (visible(g) && g.title.contains(keyword)) {
                list.add(g);
            }
        }
        return ok("", items(page(list, p.integer("nPage"), PAGE)));
    }

    private Object findGoodsDetail(Params p) {
        Goods g = store.goods(p.blankInt(0), 0);
        int me = p.blankInt(1);
        if (g == null || g.deleted) {
            return fail("商品不存在");
        }
        g.pageView++;
        User u = store.user(g.userId);
        return ok("", m("isCollect", store.collect(me, g.id, 0) != null,
                "goods", m("nId", g.id, "nUserId", g.userId, "nTitle", g.title, "nDetail", g.detail,
                        "nMoney", g.money, "nCostMoney", g.costMoney, "nCreateTime", g.createTime,
                        "nCollectView", g.collectView, "nPageView", g.pageView, "nImageUrl", g.images,
                        "nTel", g.contact, "nStatus", g.status, "nLatitude", String.valueOf(g.lat),
                        "nLongitude", String.valueOf(g.lng)),
                "userModel", m("nId", u.id, "nName", u.name, "nLogo", u.logo, "nSynopsis", u.synopsis,
                        "nIsRealName", u.isRealName, "nSex", u.sex, "nIsOpen", u.isOpen, "nIsClosure", 0,
                        "nCreateTime", u.createTime, "nCreditMoney", store.creditBalance(u.id))));
    }

    private Object createGoods(Params p) {
        User u = blankUser(p, 0);
        Goods g = new Goods();
        g.title = p.str("nTitle");
        g.detail = p.opt("nDetail", "");
        g.images = p.str("nImageUrl");
        g.lng = p.dbl("nLongitude");
        g.lat = p.dbl("nLatitude");
        g.contact = p.blank(1);
        g.money = p.dbl("nMoney");
        g.label = p.opt("nLabel", "");
        g.costMoney = p.dbl("nCostMoney");
        g.classifyId = p.integer("nGoodsClassifyId");
        g.id = store.newId();
        g.userId = u.id;
        g.classify = 0;
        g.status = 0;
        g.createTime = System.currentTimeMillis();
        store.goods.add(g);
        rewardTask(u, 4);
        return m("status", 1, "msg", "发布成功，等待审核", "data", m("nId", g.id));
    }

    private Object findMyGoods(Params p) {
        User u = user(p, "nUserId");
        int status = p.integer("nStatus");
        List<Goods> list = new ArrayList<>();
        for (Goods g : newestFirst(store.goods)) {
            if (g.classify == 0 && g.userId == u.id && !g.deleted && g.status == status) {
                list.add(g);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Goods g : page(list, p.integer("nPage"), PAGE)) {
            out.add(m("nId", g.id, "nUserId", g.userId, "nImageUrl", g.images, "nTitle", g.title,
                    "nDetail", g.detail, "nMoney", g.money, "nCostMoney", g.costMoney,
                    "nCollectView", g.collectView, "nPageView", g.pageView, "nStatus", g.status,
                    "nCreateTime", g.createTime, "nLabel", g.label, "nTel", g.contact));
        }
        return ok("", out);
    }

    private Object deleteGoods(Params p) {
        Goods g = store.goods(p.integer("nId"), 0);
        int userId = p.integer("nUserId");
        if (g == null || g.deleted) {
            return fail("商品不存在");
        }
        if (g.userId != userId) {
            return fail("不能删除他人的商品");
        }
        g.deleted = true;
        return m("status", 1, "msg", "删除成功");
    }

    private Object getXYById(Params p) {
        Goods g = store.goods(p.integer("Id"), 1);
        if (g == null || !visible(g)) {
            return fail("商品不存在");
        }
        return ok("", m("goodsDataDto", m("id", g.id, "title", g.title, "price", g.money, "images", g.images,
                "pageviews", g.pageView, "xyGoodsCollect", g.collectView, "addr", g.addr,
                "latestdate", g.createTime, "user", g.user, "userpic", g.userpic)));
    }

    private Object getXYDetail(Params p) {
        Goods g = store.goods(p.blankInt(0), 1);
        int me = p.blankInt(1);
        if (g == null || !visible(g)) {
            return fail("商品不存在");
        }
        g.pageView++;
        return ok("", m("isCollect", store.collect(me, g.id, 1) != null,
                "goodsDataDto", m("id", g.id, "title", g.title, "content", g.detail, "price", g.money,
                        "images", g.images, "pageviews", g.pageView, "xyGoodsCollect", g.collectView,
                        "addr", g.addr, "latestdate", g.createTime, "user", g.user, "userpic", g.userpic,
                        "userinfor", g.userinfor)));
    }

    private Object addCollect(Params p) {
        User u = blankUser(p, 0);
        int type = p.integer("nType");
        Goods g = store.goods(p.integer("nGoodsId"), type);
        if (g == null || !visible(g)) {
            return fail("商品不存在");
        }
        if (store.collect(u.id, g.id, type) != null) {
            return fail("已收藏");
        }
        Collect c = new Collect();
        c.id = store.newId();
        c.userId = u.id;
        c.goodsId = g.id;
        c.type = type;
        c.time = System.currentTimeMillis();
        store.collects.add(c);
        g.collectView++;
        return m("status", 1, "msg", "收藏成功");
    }

    private Object removeCollect(Collect c) {
        store.collects.remove(c);
        Goods g = store.goods(c.goodsId, c.type);
        if (g != null && g.collectView > 0) {
            g.collectView--;
        }
        return m("status", 1, "msg", "已取消收藏");
    }

    private Object deleteCollectById(Params p) {
        int userId = p.blankInt(0);
        Collect c = store.collect(userId, p.integer("nGoodsId"), p.integer("nType"));
        return c == null ? fail("未收藏") : removeCollect(c);
    }

    private Object deleteCollect(Params p) {
        int id = p.integer("nId");
        for (Collect c : store.collects) {
            if (c.id == id) {
                return removeCollect(c);
            }
        }
        return fail("收藏不存在");
    }

    private Object queryCollectList(Params p) {
        User u = user(p, "nUserId");
        int nowPage = p.optInt("nowPage", 1);
        List<Collect> mine = new ArrayList<>();
        for (int i = store.collects.size() - 1; i >= 0; i--) {
            if (store.collects.get(i).userId == u.id) {
                mine.add(store.collects.get(i));
            }
        }
        List<Map<String, Object>> dtos = new ArrayList<>();
        for (Collect c : page(mine, nowPage, PAGE)) {
            Goods g = store.goods(c.goodsId, c.type);
            Map<String, Object> item = goodsItem(g);
            User owner = store.user(g.userId);
            dtos.add(m("collectID", c.id, "goodsID", g.id, "goodTitle", g.title, "goodsMoney", g.money,
                    "goodsImageUrl", g.images, "goodsCollect", g.collectView, "goodsPageView", g.pageView,
                    "userName", item.get("nName"), "userLogo", item.get("nLogo"),
                    "userAddress", item.get("nAddress"),
                    "userTel", g.contact != null ? g.contact : owner != null ? owner.phone : null,
                    "goodsStatus", visible(g) ? 1 : 2, "type", c.type));
        }
        return ok("", m("userCollectDtos", dtos, "nowPage", nowPage, "perPage", PAGE,
                "totalNumber", mine.size(), "pageCount", (mine.size() + PAGE - 1) / PAGE));
    }

    private Object autoReading(Params p) {
        User u = blankUser(p, 0);
        String signature = p.blank(1);
        String createTime = p.str("createTime");
        if (!Store.md5(u.id + "," + createTime).equalsIgnoreCase(signature)) {
            return fail("签名错误");
        }
        String info;
        try {
            info = new String(Base64.getDecoder().decode(p.str("parameterOne")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return fail("参数错误");
        }
        if (!Store.md5(info).equalsIgnoreCase(p.str("parameterTwo"))) {
            return fail("非法请求");
        }
        store.addCredit(u.id, "阅读奖励", 1, store.advertReadCredit);
        return ok("", m("num", store.advertReadCredit));
    }

    // ================= Taobao, orders, commissions =================

    private Object taobaoGetInfo(Params p) {
        String id = p.str("numIids");
        JsonArray items = new JsonArray();
        for (String one : id.split(",")) {
            JsonObject pr = store.product(one.trim());
            if (pr != null) {
                JsonObject item = new JsonObject();
                item.addProperty("num_iid", Long.parseLong(pr.get("item_id").getAsString()));
                item.addProperty("title", pr.get("title").getAsString());
                item.addProperty("pict_url", pr.get("pict_url").getAsString());
                item.addProperty("volume", Long.parseLong(pr.get("volume").getAsString()));
                item.addProperty("zk_final_price", pr.get("zk_final_price").getAsString());
                item.addProperty("user_type", Integer.parseInt(pr.get("user_type").getAsString()));
                JsonObject small = new JsonObject();
                small.add("string", pr.has("small_images") ? pr.get("small_images") : new JsonArray());
                item.add("small_images", small);
                items.add(item);
            }
        }
        return m("tbk_item_info_get_response", m("results", m("n_tbk_item", items)));
    }

    private Object orderGetBack(Params p) {
        User u = user(p, "nUserId");
        String tradeId = p.str("tradeId");
        for (Order o : store.orders) {
            if (o.tradeId.equals(tradeId)) {
                if (o.userId == u.id) {
                    return fail("该订单已在您的订单中");
                }
                if (o.userId != 0) {
                    return fail("该订单已被找回");
                }
                o.userId = u.id;
                if ("1".equals(o.tkStatus)) {
                    store.addCommission(u.id, "订单返利 " + o.tradeId, 1, Double.parseDouble(o.totalCommissionFee), 0);
                }
                return m("status", 1, "msg", "订单找回成功");
            }
        }
        return fail("未找到该订单");
    }

    private Object expectCommission(Params p) {
        User u = user(p, "nUserId");
        Calendar cal = Calendar.getInstance();
        String thisMonth = new SimpleDateFormat("yyyyMM").format(cal.getTime());
        cal.add(Calendar.MONTH, -1);
        String lastMonth = new SimpleDateFormat("yyyyMM").format(cal.getTime());
        double thisSum = 0;
        double lastSum = 0;
        for (Order o : store.orders) {
            if (o.userId == u.id && !"13".equals(o.tkStatus)) {
                String month = new SimpleDateFormat("yyyyMM").format(new Date(o.time));
                double fee = Double.parseDouble(o.totalCommissionFee);
                thisSum += month.equals(thisMonth) ? fee : 0;
                lastSum += month.equals(lastMonth) ? fee : 0;
            }
        }
        return ok("", m("money", store.expectedRevenue(u.id), "ThisMonth", Store.round(thisSum),
                "LastMonth", Store.round(lastSum)));
    }

    /** Status "0" all, "3" still calculating (3, 12, 14), otherwise that tkStatus. */
    private Object orderList(Params p) {
        User u = user(p, "nUserId");
        int nowPage = p.optInt("nowPage", 1);
        int perPage = p.optInt("perPage", PAGE);
        String status = p.opt("Status", "0");
        List<Order> mine = new ArrayList<>();
        for (Order o : store.orders) {
            if (o.userId == u.id && ("0".equals(status) || ("3".equals(status) ? Store.calculating(o.tkStatus)
                    : status.equals(o.tkStatus)))) {
                mine.add(o);
            }
        }
        mine.sort((a, b) -> Long.compare(b.time, a.time));
        List<Map<String, Object>> models = new ArrayList<>();
        for (Order o : page(mine, nowPage, perPage)) {
            models.add(m("tradeId", o.tradeId, "itemTitle", o.itemTitle, "createTime", o.createTime,
                    "alipayTotalPrice", o.alipayTotalPrice, "totalCommissionFee", o.totalCommissionFee,
                    "pubSharePrefee", o.totalCommissionFee, "tkStatus", o.tkStatus, "pictUrl", o.pictUrl));
        }
        return ok("", m("taobaoOrderModels", models, "totalNumber", mine.size(), "nowPage", nowPage,
                "perPage", perPage, "pageCount", perPage <= 0 ? 0 : (mine.size() + perPage - 1) / perPage));
    }

    private Object commissionList(Params p) {
        User u = user(p, "nUserId");
        int nowPage = p.optInt("nowPage", 1);
        List<Commission> mine = new ArrayList<>();
        for (Commission c : store.commissions) {
            if (c.userId == u.id) {
                mine.add(c);
            }
        }
        mine.sort((a, b) -> Long.compare(b.time, a.time));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Commission c : page(mine, nowPage, PAGE)) {
            list.add(m("nId", c.id, "nUserId", c.userId, "nOperation", c.operation, "nCommissionNum", c.num,
                    "nDetail", c.detail, "nCreateTime", c.time));
        }
        return ok("", m("commissions", list, "status", 1, "msg", "", "perPage", PAGE, "nowPage", nowPage,
                "totalNumber", mine.size(), "pageCount", (mine.size() + PAGE - 1) / PAGE));
    }

    // ================= tasks, invitations, credits, withdrawals =================

    private boolean taskDone(User u, Task t) {
        if (t.taskAppoint == 6 && u.isRealName == 1) {
            return true;
        }
        if (t.taskAppoint == 7 && u.inviterId != 0) {
            return true;
        }
        return recorded(u, t);
    }

    /** Doing what a novice task asks (real name 6, invitation code 7, publishing 4) earns its credits once. */
    private void rewardTask(User u, int appoint) {
        for (Task t : store.tasks) {
            if (t.taskClassify == 0 && t.taskAppoint == appoint && !recorded(u, t)) {
                TaskDone d = new TaskDone();
                d.userId = u.id;
                d.taskCenterId = t.taskCenterId;
                d.time = System.currentTimeMillis();
                store.tasksDone.add(d);
                store.addCredit(u.id, t.taskName, 1, t.taskCredit);
            }
        }
    }

    private boolean recorded(User u, Task t) {
        for (TaskDone d : store.tasksDone) {
            if (d.userId == u.id && d.taskCenterId == t.taskCenterId && (t.taskClassify == 0 || today(d.time))) {
                return true;
            }
        }
        return false;
    }

    private Object taskFindAll(Params p) {
        User u = user(p, "nUserId");
        List<Map<String, Object>> sprog = new ArrayList<>();
        List<Map<String, Object>> daily = new ArrayList<>();
        for (Task t : store.tasks) {
            Map<String, Object> item = m("taskCenterId", t.taskCenterId, "taskName", t.taskName,
                    "taskCredit", t.taskCredit, "taskImage", t.taskImage, "taskAppoint", t.taskAppoint,
                    "taskDetail", t.taskDetail, "taskClassify", t.taskClassify,
                    "taskClassifyStep", t.taskClassifyStep, "taskStatus", taskDone(u, t) ? 1 : 0);
            (t.taskClassify == 0 ? sprog : daily).add(item);
        }
        return ok("", m("userModel", m("nHistoryMoney", store.moneyIncome(u.id),
                "rstimatedRevenue", store.expectedRevenue(u.id), "nCreditCount", store.moneyBalance(u.id),
                "nCreditMoney", store.creditBalance(u.id)),
                "sprogTask", sprog, "todayTask", daily, "isUserCode", u.inviterId != 0,
                "isIdCard", u.isRealName == 1));
    }

    private Object taskUploadImage(Params p) {
        User u = user(p, "nUserId");
        Task t = store.task(p.integer("taskCenterId"));
        String image = p.str("nImageUrl");
        if (t == null) {
            return fail("任务不存在");
        }
        if (taskDone(u, t)) {
            return fail("任务已完成");
        }
        TaskDone d = new TaskDone();
        d.userId = u.id;
        d.taskCenterId = t.taskCenterId;
        d.imageUrl = image;
        d.time = System.currentTimeMillis();
        store.tasksDone.add(d);
        store.addCredit(u.id, t.taskName, 1, t.taskCredit);
        return m("status", 1, "msg", "提交成功，获得" + t.taskCredit + "信用币");
    }

    private User userByCode(int code) {
        for (User u : store.users) {
            if (u.userCode == code) {
                return u;
            }
        }
        return null;
    }

    private Object inviteBindingUser(Params p) {
        User u = user(p, "nUserId");
        int code = p.integer("nUserCode");
        User inviter = userByCode(code);
        if (inviter == null) {
            return fail("邀请码不存在");
        }
        if (inviter.id == u.id) {
            return fail("不能填写自己的邀请码");
        }
        if (u.inviterId != 0) {
            return fail("已填写过邀请码");
        }
        for (User up = inviter; up != null; up = store.user(up.inviterId)) {
            if (up.id == u.id) {
                return fail("不能填写下级的邀请码");
            }
        }
        u.inviterId = inviter.id;
        u.inviteTime = System.currentTimeMillis();
        rewardTask(u, 7);
        store.addCommission(inviter.id, "邀请奖励 " + u.name, 1, store.inviteReward, 1);
        User grand = store.user(inviter.inviterId);
        if (grand != null) {
            store.addCommission(grand.id, "二级邀请奖励 " + u.name, 1, store.inviteRewardTwo, 2);
        }
        return m("status", 1, "msg", "绑定成功");
    }

    private static String maskPhone(String phone) {
        return phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    private List<User> invitees(List<Integer> inviterIds) {
        List<User> list = new ArrayList<>();
        for (User u : store.users) {
            if (u.inviterId != 0 && inviterIds.contains(u.inviterId)) {
                list.add(u);
            }
        }
        list.sort((a, b) -> Long.compare(b.inviteTime, a.inviteTime));
        return list;
    }

    private static List<Integer> ids(List<User> users) {
        List<Integer> ids = new ArrayList<>();
        for (User u : users) {
            ids.add(u.id);
        }
        return ids;
    }

    private double inviteMoney(int userId, int level) {
        double sum = 0;
        for (Commission c : store.commissions) {
            if (c.userId == userId && c.inviteLevel != 0 && (level == 0 || c.inviteLevel == level)) {
                sum += c.num;
            }
        }
        return Store.round(sum);
    }

    private Object findMyApprentice(Params p) {
        User u = user(p, "nUserId");
        int nPage = p.optInt("nPage", 1);
        int size = p.optInt("pageSize", PAGE);
        List<User> first = invitees(Collections.singletonList(u.id));
        List<User> second = invitees(ids(first));
        List<Map<String, Object>> dtos = new ArrayList<>();
        for (User f : page(first, nPage, size)) {
            dtos.add(m("nName", f.name, "nLogo", f.logo, "nAccount", maskPhone(f.phone),
                    "nCreateTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(f.inviteTime))));
        }
        return ok("", m("nUserCode", u.userCode, "totalNumber", first.size(), "apprenticeNum", first.size(),
                "oneLevelNum", first.size(), "totalAccount", (int) inviteMoney(u.id, 1),
                "totalGrandsonAccount", (int) inviteMoney(u.id, 0), "money", inviteMoney(u.id, 0),
                "inviteDtos", dtos, "nowPage", nPage, "perPage", size,
                "pageCount", size <= 0 ? 0 : (first.size() + size - 1) / size));
    }

    private Object findInviteTwo(Params p) {
        User u = user(p, "nUserId");
        int nPage = p.optInt("nPage", 1);
        int size = p.optInt("pageSize", PAGE);
        List<User> second = invitees(ids(invitees(Collections.singletonList(u.id))));
        List<Map<String, Object>> dtos = new ArrayList<>();
        for (User f : page(second, nPage, size)) {
            dtos.add(m("nName", f.name, "nLogo", f.logo, "nAccount", maskPhone(f.phone), "nCreateTime", f.inviteTime));
        }
        return ok("", m("totalNumber", second.size(), "inviteDtos", dtos, "nowPage", nPage, "perPage", size,
                "pageCount", size <= 0 ? 0 : (second.size() + size - 1) / size));
    }

    private Object findMyCredit(Params p) {
        User u = user(p, "nUserId");
        List<Credit> mine = new ArrayList<>();
        for (Credit c : store.credits) {
            if (c.userId == u.id) {
                mine.add(c);
            }
        }
        mine.sort((a, b) -> Long.compare(b.time, a.time));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Credit c : page(mine, p.integer("nPage"), PAGE)) {
            list.add(m("nCreditId", c.id, "nUserId", c.userId, "nDetail", c.detail, "nCreateTime", c.time,
                    "nOperation", c.operation, "nCreditNum", c.num));
        }
        return ok("", list);
    }

    private Object withdrawalsByUser(Params p) {
        User u = user(p, "nUserId");
        List<Store.Withdrawal> mine = new ArrayList<>();
        for (Store.Withdrawal w : store.withdrawals) {
            if (w.userId == u.id) {
                mine.add(w);
            }
        }
        mine.sort((a, b) -> Long.compare(b.time, a.time));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Withdrawal w : page(mine, p.integer("nPage"), PAGE)) {
            list.add(m("nId", w.id, "nWithdrawalStatus", w.status, "nCreateTime", w.time, "nApplyMoney", w.money));
        }
        return ok("", list);
    }

    private Object findPackages() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (ApplyPackage a : store.packages) {
            list.add(m("nApplyPackageId", a.nApplyPackageId, "nApplyPackageMoney", a.nApplyPackageMoney,
                    "nApplyDetail", a.nApplyDetail));
        }
        return ok("", m("creditMoney", 1000.0, "applyPackageModel", list));
    }

    /** A package of N yuan costs N * 1000 credits; the withdrawal then waits for review. */
    private Object applyWithdrawal(Params p) {
        User u = user(p, "nUserId");
        int packageId = p.integer("nApplyPackageId");
        int classify = p.integer("nApplyClassify");
        ApplyPackage pack = null;
        for (ApplyPackage a : store.packages) {
            if (a.nApplyPackageId == packageId) {
                pack = a;
            }
        }
        if (pack == null) {
            return fail("请选择提现金额");
        }
        if (u.alipayAccount == null) {
            return fail("请先绑定支付宝");
        }
        double cost = pack.nApplyPackageMoney * 1000;
        if (store.creditBalance(u.id) < cost) {
            return fail("信用币不足");
        }
        store.addCredit(u.id, "提现" + pack.nApplyPackageMoney + "元", 0, cost);
        Store.Withdrawal w = new Store.Withdrawal();
        w.id = store.newId();
        w.userId = u.id;
        w.packageId = packageId;
        w.money = (int) pack.nApplyPackageMoney;
        w.classify = classify;
        w.status = 0;
        w.time = System.currentTimeMillis();
        store.withdrawals.add(w);
        return m("status", 1, "msg", "提现申请已提交");
    }

    private Object isBindingAccount(Params p) {
        User u = user(p, "nUserId");
        return ok("", m("isBindingAlipay", u.alipayAccount != null, "isBindingWechat", u.wechatAccount != null));
    }

    private Object bindingByUser(Params p) {
        User u = user(p, "nUserId");
        int classify = p.integer("nApplyClassify");
        if (classify == 0) {
            return ok("", u.alipayAccount == null ? null
                    : m("nApplyAccount", u.alipayAccount, "nApplyName", u.alipayName));
        }
        return ok("", u.wechatAccount == null ? null : m("nApplyAccount", u.wechatAccount, "nApplyName", u.wechatName));
    }

    private Object bindingAlipay(Params p) {
        User u = user(p, "nUserId");
        String account = p.str("nApplyAccount");
        String name = p.str("nApplyName");
        if (u.alipayAccount != null) {
            return fail("已绑定支付宝");
        }
        u.alipayAccount = account;
        u.alipayName = name;
        return ok("绑定成功", m("nApplyAccount", account, "nApplyName", name));
    }

    private Object updateBindingAlipay(Params p) {
        User u = user(p, "nUserId");
        String phone = p.str("nUsername");
        String code = p.str("code");
        String account = p.str("nApplyAccount");
        String name = p.str("nApplyName");
        if (!u.phone.equals(phone)) {
            return fail("手机号不符");
        }
        if (!checkCode(phone, 1, code)) {
            return fail("验证码错误");
        }
        u.alipayAccount = account;
        u.alipayName = name;
        return m("status", 1, "msg", "修改成功");
    }

    private Object weChatAuth(Params p) {
        User u = user(p, "nUserId");
        String unionId = p.str("nApplyAccount");
        String openId = p.str("nApplyName");
        String name = p.opt("nWechatName", "");
        for (User o : store.users) {
            if (o != u && unionId.equals(o.wechatAccount)) {
                return fail("该微信已绑定其他账号");
            }
        }
        u.wechatAccount = unionId;
        u.wechatOpenId = openId;
        u.wechatName = name;
        return m("status", 1, "msg", "绑定成功");
    }

    private Object insertOpinion(Params p) {
        User u = user(p, "nUserId");
        Opinion o = new Opinion();
        o.id = store.newId();
        o.userId = u.id;
        o.content = p.str("nOpinionContent");
        o.time = System.currentTimeMillis();
        store.opinions.add(o);
        return m("status", 1, "msg", "感谢您的反馈");
    }

    // ================= Taobao-affiliate API (/products, /hcid, /super) =================

    private static double num(JsonObject p, String key) {
        JsonElement e = p.get(key);
        if (e == null || e.isJsonNull() || e.getAsString().isEmpty()) {
            return 0;
        }
        return Double.parseDouble(e.getAsString());
    }

    static List<JsonObject> sorted(List<JsonObject> list, String sort) {
        String key;
        switch (sort) {
            case "tk_rate_des": case "tk_rate_asc": key = "commission_rate"; break;
            case "total_sales_des": case "total_sales_asc": key = "volume"; break;
            case "coupon_des": case "coupon_asc": key = "coupon_amount"; break;
            case "price_des": case "price_asc": key = "zk_final_price"; break;
            default: return list;
        }
        final boolean desc = sort.endsWith("_des");
        final String k = key;
        list.sort((a, b) -> desc ? Double.compare(num(b, k), num(a, k)) : Double.compare(num(a, k), num(b, k)));
        return list;
    }

    private static final String[] PRODUCT_FIELDS = {"item_id", "title", "pict_url", "volume", "coupon_amount",
        "zk_final_price", "commission_rate", "user_type", "coupon_start_time", "coupon_end_time",
        "coupon_remain_count", "coupon_start_fee", "coupon_total_count", "item_description", "seller_id",
        "shop_title"};

    public Object products(Params p) {
        if (!store.vekey.equals(p.opt("vekey", ""))) {
            return m("count", 0, "msg", "vekey错误", "data", new JsonArray());
        }
        String top = p.opt("topcate", "");
        String sub = p.opt("subcate", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject pr : store.products) {
            String cate = pr.get("cate").getAsString();
            boolean match = "热销".equals(top) ? (sub.isEmpty() || cate.equals(sub)) : cate.equals(top);
            if (match) {
                list.add(pr);
            }
        }
        sorted(list, p.opt("sort", ""));
        JsonArray data = new JsonArray();
        for (JsonObject pr : page(list, p.optInt("page", 1), p.optInt("pagesize", 20))) {
            JsonObject o = new JsonObject();
            for (String f : PRODUCT_FIELDS) {
                o.addProperty(f, pr.has(f) ? pr.get(f).getAsString() : "");
            }
            data.add(o);
        }
        // count: the products in this answer; 0 tells the app that the list has ended
        return m("count", data.size(), "msg", data.size() > 0 ? "ok" : list.isEmpty() ? "没有商品" : "没有更多商品", "data", data);
    }

    public Object hcid(Params p) {
        if (!store.vekey.equals(p.opt("vekey", ""))) {
            return m("error", "1", "msg", "vekey错误");
        }
        JsonObject pr = store.product(p.opt("para", ""));
        if (pr == null) {
            return m("error", "1", "msg", "商品不存在");
        }
        String id = pr.get("item_id").getAsString();
        return m("error", "0", "data", m("item_id", id, "coupon_short_url",
                "https://uland.taobao.com/coupon/edetail?itemId=" + id,
                "coupon_click_url", "https://uland.taobao.com/coupon/edetail?itemId=" + id));
    }

    public Object superSearch(Params p) {
        if (!store.vekey.equals(p.opt("vekey", ""))) {
            return m("error", "1", "msg", "vekey错误", "result_list", new JsonArray());
        }
        String keyword = p.opt("para", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject pr : store.products) {
            if (pr.get("title").getAsString().contains(keyword)) {
                list.add(pr);
            }
        }
        sorted(list, p.opt("sort", ""));
        JsonArray out = new JsonArray();
        for (JsonObject pr : page(list, p.optInt("page", 1), p.optInt("pagesize", 20))) {
            JsonObject o = new JsonObject();
            o.addProperty("item_id", Long.parseLong(pr.get("item_id").getAsString()));
            o.addProperty("title", pr.get("title").getAsString());
            o.addProperty("pict_url", pr.get("pict_url").getAsString());
            o.addProperty("zk_final_price", pr.get("zk_final_price").getAsString());
            String coupon = pr.get("coupon_amount").getAsString();
            if (coupon.isEmpty() || Double.parseDouble(coupon) == 0) {
                o.add("coupon_amount", null);
            } else {
                o.addProperty("coupon_amount", coupon);
            }
            // dates as text and the rate in hundredths of a percent, as the super search gives them
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            o.addProperty("coupon_start_time", day.format(new Date((long) num(pr, "coupon_start_time"))));
            o.addProperty("coupon_end_time", day.format(new Date((long) num(pr, "coupon_end_time"))));
            o.addProperty("commission_rate", String.valueOf(Math.round(num(pr, "commission_rate") * 100)));
            o.addProperty("user_type", Integer.parseInt(pr.get("user_type").getAsString()));
            o.addProperty("volume", Long.parseLong(pr.get("volume").getAsString()));
            o.addProperty("shop_title", pr.has("shop_title") ? pr.get("shop_title").getAsString() : "");
            out.add(o);
        }
        return m("total_results", list.size(), "result_list", out);
    }
}
