// Stands in for the app's backend and the Taobao-affiliate API: the replacement's state (users,
// goods, collections, follows, bindings, withdrawals, credits, invitations, orders, opinions,
// uploads, commissions) and the operator's catalogue, loaded from catalogue.json on the classpath.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Store {

    /** This server's address: the data file's image URLs (files.example) point here, keys after it are served by GET /key. */
    public final String filesHost;

    public static class User {
        public int id;
        public String phone;
        public String password;   // plain, seed users only; pwdMd5 is computed from it
        public String pwdMd5;
        public String name;
        public String logo;
        public String synopsis;
        public String photoWall;
        public String address;
        public int sex;
        public int isOpen = 1;
        public int isRealName;
        public int userCode;
        public int inviterId;
        public int areaId;
        public double lat;
        public double lng;
        public double ageHours;
        public long createTime;
        public long inviteTime;
        public String alipayAccount;
        public String alipayName;
        public String wechatAccount;
        public String wechatOpenId;
        public String wechatName;
        public String token;
    }

    public static class Goods {
        public int id;
        public int userId;
        public int classify;      // 0 a user's own goods, 1 XianYu goods
        public String title;
        public String detail;
        public String images;     // comma list of URLs
        public double money;
        public double costMoney;
        public double ageHours;
        public long createTime;
        public int collectView;
        public int pageView;
        public double lat;
        public double lng;
        public String label;
        public int classifyId;
        public int status = 5;    // 5 shown, 0 pending review, 3 rejected
        public boolean deleted;
        public String contact;
        public String user;       // XianYu seller name, picture, intro, address
        public String userpic;
        public String userinfor;
        public String addr;
    }

    public static class Collect {
        public int id;
        public int userId;
        public int goodsId;
        public int type;
        public long time;
    }

    public static class Follow {
        public int from;
        public int to;
        public long time;
    }

    public static class Credit {
        public int id;
        public int userId;
        public String detail;
        public int operation;     // 1 income, 0 expense
        public double num;
        public double ageHours;
        public long time;
    }

    public static class Commission {
        public int id;
        public int userId;
        public int operation;     // 1 income, 0 expense
        public double num;
        public String detail;
        public int inviteLevel;   // 1 or 2 for invitation rewards, 0 otherwise
        public double ageHours;
        public long time;
    }

    public static class Withdrawal {
        public int id;
        public int userId;
        public int packageId;
        public int money;
        public int status;
        public int classify;
        public double ageHours;
        public long time;
    }

    public static class Order {
        public String tradeId;
        public int userId;        // 0 until a user claims it (taobao/orderGetBack)
        public String itemTitle;
        public String createTime;
        public String alipayTotalPrice;
        public String totalCommissionFee;
        public String tkStatus;
        public String pictUrl;
        public double ageHours;
        public long time;
    }

    public static class Opinion {
        public int id;
        public int userId;
        public String content;
        public long time;
    }

    public static class IdCard {
        public int userId;
        public String name;
        public String number;
        public int sex;
        public String positive;
        public String negative;
        public long time;
    }

    public static class TaskDone {
        public int userId;
        public int taskCenterId;
        public String imageUrl;
        public long time;
    }

    public static class Sms {
        public String phone;
        public int codeStatus;
        public String code;
        public long time;
    }

    public static class Task {
        public int taskCenterId;
        public String taskName;
        public int taskCredit;
        public String taskImage;
        public int taskAppoint;
        public String taskDetail;
        public int taskClassify;  // 0 novice task (once), 1 daily task
        public int taskClassifyStep;
    }

    public static class ApplyPackage {
        public int nApplyPackageId;
        public double nApplyPackageMoney;
        public String nApplyDetail;
    }

    public static class City {
        public int areaId;
        public String areaCode;
        public String areaName;
        public String cityCode;
        public String center;     // "lon,lat"
    }

    public static class Upload {
        public final byte[] bytes;
        public final String contentType;

        Upload(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    // catalogue
    public final String vekey;
    public final JsonObject version;
    public final JsonArray goodsClassifies;
    public final JsonArray labels;
    public final JsonArray indexCates;
    public final List<JsonObject> products = new ArrayList<>();
    public final JsonArray notices;
    public final List<Task> tasks;
    public final List<ApplyPackage> packages;
    public final List<City> cities;
    public final int advertReadCredit;
    public final int registerCredit;
    public final double inviteReward;
    public final double inviteRewardTwo;
    public final String qiniuAccessKey;
    public final String qiniuSecretKey;
    public final String qiniuBucket;

    // state
    public final List<User> users;
    public final List<Goods> goods;
    public final List<Collect> collects;
    public final List<Follow> follows;
    public final List<Credit> credits;
    public final List<Commission> commissions;
    public final List<Withdrawal> withdrawals;
    public final List<Order> orders;
    public final List<Opinion> opinions = new ArrayList<>();
    public final List<IdCard> idCards = new ArrayList<>();
    public final List<TaskDone> tasksDone = new ArrayList<>();
    public final List<Sms> smsLog = new ArrayList<>();
    public final List<String> smsLines = new ArrayList<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();

    private int nextId = 1000;

    public Store(String resource, String fileHost) {
        filesHost = fileHost;
        JsonObject c;
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("missing classpath resource " + resource);
            }
            // The data file's image URLs are rewritten to this server's address before parsing, so
            // that seedImages can then recognise them by the filesHost prefix.
            String text = new String(BackendServer.readAll(in), StandardCharsets.UTF_8).replace("http://files.example/", fileHost);
            c = new Gson().fromJson(text, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Gson gson = new Gson();
        long now = System.currentTimeMillis();
        vekey = c.get("vekey").getAsString();
        version = c.getAsJsonObject("version");
        goodsClassifies = c.getAsJsonArray("goodsClassifies");
        labels = c.getAsJsonArray("labels");
        indexCates = c.getAsJsonArray("indexCates");
        for (JsonElement e : c.getAsJsonArray("products")) {
            products.add(e.getAsJsonObject());
        }
        notices = c.getAsJsonArray("notices");
        tasks = gson.fromJson(c.get("tasks"), new TypeToken<List<Task>>() {}.getType());
        packages = gson.fromJson(c.get("applyPackages"), new TypeToken<List<ApplyPackage>>() {}.getType());
        cities = gson.fromJson(c.get("cities"), new TypeToken<List<City>>() {}.getType());
        advertReadCredit = c.get("advertReadCredit").getAsInt();
        registerCredit = c.get("registerCredit").getAsInt();
        inviteReward = c.get("inviteReward").getAsDouble();
        inviteRewardTwo = c.get("inviteRewardTwo").getAsDouble();
        JsonObject qiniu = c.getAsJsonObject("qiniu");
        qiniuAccessKey = qiniu.get("accessKey").getAsString();
        qiniuSecretKey = qiniu.get("secretKey").getAsString();
        qiniuBucket = qiniu.get("bucket").getAsString();

        users = gson.fromJson(c.get("users"), new TypeToken<List<User>>() {}.getType());
        for (User u : users) {
            // Ages are relative to load time: for example, ageHours 1.5 gives now minus 5,400,000
            // ms, so seeded records keep the same age on every start.
            u.createTime = now - (long) (u.ageHours * 3600000);
            u.inviteTime = u.inviterId != 0 ? u.createTime : 0;
            if (u.pwdMd5 == null) {
                u.pwdMd5 = saltedMd5(u.password, u.phone);
            }
            // Only the hash is kept after loading; a seed user that already has pwdMd5 keeps it,
            // and its plain password is dropped as well.
            u.password = null;
        }
        goods = gson.fromJson(c.get("goods"), new TypeToken<List<Goods>>() {}.getType());
        for (Goods g : goods) {
            g.createTime = now - (long) (g.ageHours * 3600000);
        }
        collects = gson.fromJson(c.get("collects"), new TypeToken<List<Collect>>() {}.getType());
        follows = gson.fromJson(c.get("follows"), new TypeToken<List<Follow>>() {}.getType());
        credits = gson.fromJson(c.get("credits"), new TypeToken<List<Credit>>() {}.getType());
        for (Credit r : credits) {
            r.time = now - (long) (r.ageHours * 3600000);
        }
        commissions = gson.fromJson(c.get("commissions"), new TypeToken<List<Commission>>() {}.getType());
        for (Commission r : commissions) {
            r.time = now - (long) (r.ageHours * 3600000);
        }
        withdrawals = gson.fromJson(c.get("withdrawals"), new TypeToken<List<Withdrawal>>() {}.getType());
        for (Withdrawal r : withdrawals) {
            r.time = now - (long) (r.ageHours * 3600000);
        }
        orders = gson.fromJson(c.get("orders"), new TypeToken<List<Order>>() {}.getType());
        for (Order o : orders) {
            o.time = now - (long) (o.ageHours * 3600000);
            o.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.time));
        }
        for (Collect r : collects) {
            r.time = now;
        }
        for (Follow r : follows) {
            r.time = now;
        }
        seedImages(c);
    }

    /** Every image URL named in the data file is served as a small generated picture. */
    private void seedImages(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                seedImages(en.getValue());
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                seedImages(x);
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            for (String url : e.getAsString().split(",")) {
                if (url.startsWith(filesHost) && url.endsWith(".png")) {
                    addPicture(url.substring(filesHost.length()));
                }
            }
        }
    }

    /** Stores a small generated picture under the key (if none is there) and returns its URL. */
    public String addPicture(String key) {
        if (!uploads.containsKey(key)) {
            uploads.put(key, new Upload(picture(key), "image/png"));
        }
        return filesHost + key;
    }

    private static byte[] picture(String key) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // The colour comes from the low 24 bits of the key's hash, so the same key always gets the
        // same picture: a 4 by 4 checkerboard of 16-pixel squares alternating with a brighter
        // shade.
        Color color = new Color(key.hashCode() & 0xFFFFFF);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? color.getRGB() : color.brighter().getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        return out.toByteArray();
    }

    public int newId() {
        // This is a pre-increment, so the first id handed out is 1001. The counter is shared by
        // credits, commissions and every other caller, so ids are unique across record kinds.
        return ++nextId;
    }

    // ---- look-ups ----

    public User user(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    public User userByPhone(String phone) {
        for (User u : users) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    public Goods goods(int id, int classify) {
        for (Goods g : goods) {
            if (g.id == id && g.classify == classify) {
                return g;
            }
        }
        return null;
    }

    public boolean follows(int from, int to) {
        for (Follow f : follows) {
            if (f.from == from && f.to == to) {
                return true;
            }
        }
        return false;
    }

    public Collect collect(int userId, int goodsId, int type) {
        for (Collect r : collects) {
            if (r.userId == userId && r.goodsId == goodsId && r.type == type) {
                return r;
            }
        }
        return null;
    }

    public Task task(int id) {
        for (Task t : tasks) {
            if (t.taskCenterId == id) {
                return t;
            }
        }
        return null;
    }

    public JsonObject product(String itemId) {
        for (JsonObject p : products) {
            if (p.get("item_id").getAsString().equals(itemId)) {
                return p;
            }
        }
        return null;
    }

    // ---- balances, all summed from the records ----

    /** Credits (信用币), 1000 to a yuan. */
    public double creditBalance(int userId) {
        double sum = 0;
        for (Credit r : credits) {
            if (r.userId == userId) {
                // Records with operation 1 add to the balance and all others subtract, so a credit
                // balance can go negative if the expenses exceed the income.
                sum += r.operation == 1 ? r.num : -r.num;
            }
        }
        return sum;
    }

    public double creditIncome(int userId) {
        double sum = 0;
        for (Credit r : credits) {
            if (r.userId == userId && r.operation == 1) {
                sum += r.num;
            }
        }
        return sum;
    }

    /** Yuan on the user's account from commissions and rewards. */
    public double moneyBalance(int userId) {
        double sum = 0;
        for (Commission r : commissions) {
            if (r.userId == userId) {
                sum += r.operation == 1 ? r.num : -r.num;
            }
        }
        return round(sum);
    }

    public double moneyIncome(int userId) {
        double sum = 0;
        for (Commission r : commissions) {
            if (r.userId == userId && r.operation == 1) {
                sum += r.num;
            }
        }
        return round(sum);
    }

    public static boolean calculating(String tkStatus) {
        return "3".equals(tkStatus) || "12".equals(tkStatus) || "14".equals(tkStatus);
    }

    /** Commission of the user's orders that Taobao has not settled yet. */
    public double expectedRevenue(int userId) {
        double sum = 0;
        for (Order o : orders) {
            if (o.userId == userId && calculating(o.tkStatus)) {
                sum += Double.parseDouble(o.totalCommissionFee);
            }
        }
        return round(sum);
    }

    public void addCredit(int userId, String detail, int operation, double num) {
        Credit r = new Credit();
        r.id = newId();
        r.userId = userId;
        r.detail = detail;
        r.operation = operation;
        r.num = num;
        r.time = System.currentTimeMillis();
        credits.add(r);
    }

    public void addCommission(int userId, String detail, int operation, double num, int inviteLevel) {
        Commission r = new Commission();
        r.id = newId();
        r.userId = userId;
        r.detail = detail;
        r.operation = operation;
        r.num = num;
        r.inviteLevel = inviteLevel;
        r.time = System.currentTimeMillis();
        commissions.add(r);
    }

    public static double round(double v) {
        // This rounds to two decimals: 12.3456 becomes 1234.56, which rounds to 1235 and gives
        // 12.35.
        return Math.round(v * 100) / 100.0;
    }

    // ---- hashing as the app does it ----

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the app sends as nPassword: md5(password + last 6 digits of the phone). */
    public static String saltedMd5(String password, String phone) {
        // The salt is the phone's last six characters, or the whole phone when it is shorter; for
        // example, "13800138000" is salted with "138000".
        return md5(password + phone.substring(Math.max(0, phone.length() - 6)));
    }
}
