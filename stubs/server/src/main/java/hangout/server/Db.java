// Stand-in for the Hangout backend (the store): in-memory replacement served on loopback.
package hangout.server;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Everything the server keeps; all public so that test code (and only test code) can read and change it,
 * e.g. make a user VIP or an order paid. Records are fastjson JSONObjects; times are epoch ms.
 * <ul>
 * <li>users: id → {id, userNo, mobile, pwHash (sha-256 of the MD5 the app sends), wxId, imAccid, imToken,
 *   status (0 normal, 1 frozen → 9999, 2 forbidden → 99999, 3 in appeal → 99998), statusReason (shown by the app),
 *   role (1; 2 also follows from an approved seller), profileUpdated, nickName, avatarAddr, profilePhotos[], gender,
 *   birthday, maritalStatus, personalStatus, hometown, career, school, labels, skills, description, audioAddr,
 *   interestedGender, <b>vipLastDate</b> (VIP while &gt; now; never set by the server), setting{vipStealthVisiting},
 *   license, lastUpdateLocation "lng,lat", locationUpdateDt, address, unreadVisitCount, createDt}</li>
 * <li>tokens: token → {userId, expireAt} (expired or removed → 400001)</li>
 * <li>sms: "mobile:type" → {code, expireAt}</li>
 * <li>follows, visits, ups (profile likes), blocks: "from:to" → time</li>
 * <li>swipes: "from:to" → {type 1 like / 2 pass, time}</li>
 * <li>events: actId → {actId, actType 1 together / 2 peer, publishType 1 user / 2 business, createUser, actTopic, actDesc,
 *   actObjtype, actLat, actLng, actAddress, actDt, actDate, actEndDt, actPaytype, payType, actUnitprice (yuan),
 *   actNumberofparters, tags[], pics[], actStatus, actCancelreason, createDt,
 *   parters[{parterId, parterStatus 1/2/3, stealth, reason, time}], acceptors[{acceptorId, acceptorStatus 1/2, time}]}</li>
 * <li>orders: orderCode → {orderCode, activityId, buyer, provider, price, num, amount (cents), remarks, address,
 *   latitude, longitude, activityAt, payment, status (1 active, 2 finished, 3 closed), <b>payStatus</b> (1 unpaid,
 *   2 paid; never set to 2 by the server), createDt}</li>
 * <li>eventsV2: actId → {actId, userId, dictId, actLat, actLng, actAddress, createDt, actDate (end), members[{userId, status, time}]}</li>
 * <li>dynamics: id → {id, publishUser, content, images[], lat, lnt, locationAddr, publishDt, top (ms, absent = not pinned)}</li>
 * <li>comments: id → {id, kind (1 dynamic comment, 2 sub-comment, 3 evaluation comment), dynamicId, commentId (parent,
 *   kind 2), evalId (kind 3), userId, comment, replyUserId, createDt}</li>
 * <li>likes: "kind:targetId:userId" → time (kind d dynamic, c comment of any kind, e evaluation)</li>
 * <li>sellers: id → {id, userId, nickname, license, category, subCategory, provide "ids", mobile, location, address, lat, lnt,
 *   describe, logo, doorPhoto, images[], licensePhoto, businessLicensePhoto, serviceLicensePhoto, businessDt,
 *   businessEndDt, commentActivity, examineStatus (0 none, 1 auditing, 2 approved, 3 refused), createDt}</li>
 * <li>evaluations: evalId → {evalId, sellerId, userId, star, avgPrice, comment, anonymity, imageList[], createDt}</li>
 * <li>reports, appeals: lists of the bodies sent, plus id, userId, createDt</li>
 * <li>cards (punch card): userId → {first "yyyy-MM-dd" (plan start, set by the H5 plan page), totalCards (make-up cards), days["yyyy-MM-dd"]}</li>
 * <li>files: path under the base URL ("files/...") → bytes</li>
 * </ul>
 */
public class Db {
    public final Map<Long, JSONObject> users = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> sms = new ConcurrentHashMap<>();
    public final Map<String, Long> follows = new ConcurrentHashMap<>(), visits = new ConcurrentHashMap<>(),
            ups = new ConcurrentHashMap<>(), blocks = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> swipes = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> events = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    public final Map<Long, JSONObject> eventsV2 = new ConcurrentHashMap<>();
    public final Map<Long, JSONObject> dynamics = new ConcurrentHashMap<>();
    public final Map<Long, JSONObject> comments = new ConcurrentHashMap<>();
    public final Map<String, Long> likes = new ConcurrentHashMap<>();
    public final Map<Long, JSONObject> sellers = new ConcurrentHashMap<>();
    public final Map<Long, JSONObject> evaluations = new ConcurrentHashMap<>();
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>(), appeals = new CopyOnWriteArrayList<>();
    public final Map<Long, JSONObject> cards = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Texts containing one of these are refused with 60001 (violation) / 60002 (needs audit). */
    public final List<String> bannedWords = new CopyOnWriteArrayList<>(), auditWords = new CopyOnWriteArrayList<>();
    /** What version/android answers; null = none. */
    public volatile JSONObject appVersion;
    /** Limits for non-VIP users: dynamics per day (else 43000), match swipes per day (else 94351). */
    public volatile int dynamicsPerDay = 5, swipesPerDay = 50;
    public volatile long smsTtl = 30 * 60_000L, tokenTtl = 30L * 24 * 3600_000L, eventV2Ttl = 2 * 3600_000L;
    private final Map<String, AtomicLong> seqs = new ConcurrentHashMap<>();

    /** Next id of a kind (1, 2, ...). */
    public long next(String kind) { return seqs.computeIfAbsent(kind, k -> new AtomicLong()).incrementAndGet(); }

    static String k(long a, long b) { return a + ":" + b; }
}
