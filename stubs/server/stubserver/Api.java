// Stand-in for the app's API server: the ASDK_API/*.php calls, used by the tests and the start command.
// Accounts, bids, deposit/withdraw requests and OTPs live in memory (per server); admin data (company,
// games, offers, banners, content pages, results, admin decisions) is read from data.json on every call.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

final class Api {
    static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss"),
            STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
            SHOWN = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);

    static final class Account {
        int id, balance, refPaid;                // refPaid: what the referrer earned from this account
        boolean verified;
        String name, phone, username, password, ownCode, usedCode = "", token = "";
        String accno = "", accholder = "", bankname = "", ifsc = "", upi = "", gpay = "";
        LocalDateTime created;
    }

    static final class Bid {
        int id, user, game, amount, won;
        boolean settled;
        String gameName, subtype, number;
        LocalDateTime at, wonAt;
    }

    /** A deposit (ref = transaction id) or withdraw request (ref = amount after fee); status R, Y or N. */
    static final class Request {
        int id, user, amount;
        String phone, ref, status = "R";
        LocalDateTime at;
    }

    /** Query parameters; a name may come more than once (updateBank.php sends "h" twice). */
    static final class Query {
        final Map<String, List<String>> values = new HashMap<>();

        Query(String raw) {
            for (String part : raw.split("&")) {
                if (part.isEmpty()) continue;
                int eq = part.indexOf('=');
                String k = decode(eq < 0 ? part : part.substring(0, eq)), v = eq < 0 ? "" : decode(part.substring(eq + 1));
                values.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        String get(String k) { List<String> v = values.get(k); return v == null ? "" : v.get(0); }

        String last(String k) { List<String> v = values.get(k); return v == null ? "" : v.get(v.size() - 1); }
    }

    private final Path dataFile;
    private final List<Account> accounts = new ArrayList<>();
    private final List<Bid> bids = new ArrayList<>();
    private final List<Request> deposits = new ArrayList<>(), withdrawals = new ArrayList<>();
    private final Map<String, String> otps = new HashMap<>();
    private int nextId = 1;
    volatile Clock clock = Clock.systemDefaultZone();

    Api(Path dataFile) {
        this.dataFile = dataFile;
        for (JsonElement e : arr(data(), "accounts")) {        // seed accounts, copied into memory once
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.id = num(s(o, "id"));
            a.name = s(o, "name");
            a.phone = s(o, "phone");
            a.username = s(o, "username");
            a.password = s(o, "password");
            a.verified = o.has("verified") && o.get("verified").getAsBoolean();
            a.balance = num(s(o, "balance"));
            a.ownCode = o.has("refcode") ? s(o, "refcode") : a.phone;
            a.usedCode = s(o, "used_refcode");
            a.created = LocalDateTime.now(clock);
            accounts.add(a);
            nextId = Math.max(nextId, a.id + 1);
        }
    }

    synchronized String otp(String phone) { return otps.get(phone); }

    /** Answers one call; null when the name is no call of the app. */
    synchronized String call(String name, Query q) {
        JsonObject d = data();
        LocalDateTime now = LocalDateTime.now(clock);
        settle(d, now);
        switch (name) {
            case "NewCompany": return newCompany(q, d, now);
            case "Login": return login(q);
            case "Register": return register(q, d, now);
            case "findUser": return findUser(q);
            case "SendOTP": return sendOtp(q);
            case "verifyphone": return verifyPhone(q);
            case "updateBank": return updateBank(q);
            case "addHistory": return list(q, u -> rows(deposits, r -> r.user == u.id, r -> obj(
                    "CreateDate", r.at.format(STAMP), "Amount", r.amount, "AddedBy", "User", "Status", r.status, "TxnId", r.ref)));
            case "playHistory": return list(q, u -> rows(bids, b -> b.user == u.id, b -> obj("CreateDate", b.at.format(STAMP),
                    "bid_name", b.gameName, "Amount", b.amount, "number", b.number, "bid_subtype", b.subtype)));
            case "winHistory": return list(q, u -> rows(bids, b -> b.user == u.id && b.won > 0, b -> obj("CreateDate",
                    b.wonAt.format(STAMP), "GameName", b.gameName, "Amount", b.won, "number", b.number)));
            case "referralHistory": return list(q, u -> rows(accounts, a -> a.usedCode.equals(u.ownCode) && a != u,
                    a -> obj("add_date", a.created.toLocalDate(), "add_time", a.created.format(HMS), "username", a.username, "referral", a.refPaid)));
            case "findBids": case "findBids2": return list(q, u -> rows(bids, b -> b.user == u.id
                    && String.valueOf(b.game).equals(q.get("b")) && b.at.toLocalDate().equals(now.toLocalDate())
                    && b.subtype.isEmpty() == name.equals("findBids"), b -> obj("id", b.id, "number", b.number,
                    "amount", b.amount, "time", b.at.format(HMS), "subtype", b.subtype, "game", b.gameName)));
            case "playHistory2": return list(q, u -> rows(bids, b -> b.user == u.id && within(b.at.toLocalDate(), q.get("b"), q.get("c")),
                    b -> obj("bid_name", b.gameName, "bid_type", "jodi", "bid_subtype", b.subtype, "number", b.number,
                            "amount", b.amount, "date", b.at.toLocalDate(), "time", b.at.format(HMS))));
            case "resultslot": return list(q, u -> results(q, d));
            case "makeBidNew": case "makeBidNew2": return makeBid(q, d, now, name.equals("makeBidNew2"));
            case "deleteBid": return deleteBid(q, d, now);
            case "addPointsM": return addPoints(q, d, now);
            case "withdrawPoints": return withdraw(q, d, now);
            default: return null;
        }
    }

    // ---- calls -------------------------------------------------------------------------------------

    private String newCompany(Query q, JsonObject d, LocalDateTime now) {
        Account u = byId(q.get("a"));
        boolean ok = u != null && u.password.equals(q.get("b"));
        JsonObject o = new JsonObject();
        o.addProperty("status", ok ? "true" : "false");
        JsonArray company = new JsonArray();
        if (d.has("company")) company.add(d.get("company"));
        o.add("Company", company);
        JsonArray games = new JsonArray();
        for (JsonElement e : arr(d, "games")) games.add(game(e.getAsJsonObject(), d, now));
        o.add("Games", games);
        o.add("Offers", arr(d, "offers"));
        o.add("Slider", arr(d, "banners"));
        o.add("Content", arr(d, "content"));
        o.addProperty("FCM_KEY", s(d, "fcm_key"));
        JsonArray bank = new JsonArray();
        if (ok) {
            if (!q.get("c").isEmpty()) u.token = q.get("c");
            o.addProperty("verify", u.verified ? "true" : "false");
            o.addProperty("balance", String.valueOf(u.balance));
            o.addProperty("ownrefcode", u.ownCode);
            o.addProperty("newuser", deposits.stream().anyMatch(r -> r.user == u.id && r.status.equals("Y")) ? "N" : "Y");
            o.addProperty("with_Req", String.valueOf(withdrawals.stream().filter(r -> r.user == u.id
                    && r.at.toLocalDate().equals(now.toLocalDate())).count()));
            o.addProperty("stats_referral", String.valueOf(accounts.stream()
                    .filter(a -> a.usedCode.equals(u.ownCode) && a != u).mapToInt(a -> a.refPaid).sum()));
            Request paid = withdrawals.stream().filter(r -> r.user == u.id && r.status.equals("Y"))
                    .reduce((x, y) -> y).orElse(null);
            o.addProperty("stats_withdraw", paid == null ? "0" : String.valueOf(paid.amount));
            o.addProperty("withdraw_id", paid == null ? "" : String.valueOf(paid.id));
            if (!(u.accno + u.accholder + u.bankname + u.ifsc + u.upi + u.gpay).isEmpty())
                bank.add(obj("Account_No", u.accno, "Account_Holder", u.accholder, "Bank_Name", u.bankname,
                        "IFSC", u.ifsc, "UPI", u.upi, "gpay", u.gpay));
        }
        o.add("Bank", bank);
        return o.toString();
    }

    private String login(Query q) {
        String who = q.get("a");
        Account u = accounts.stream().filter(a -> a.phone.equals(who) || a.username.equalsIgnoreCase(who)).findFirst().orElse(null);
        if (u == null) return status("Account Not Found, Please Register");
        if (!u.password.equals(q.get("b"))) return status("Invalid Password");
        return obj("status", "true", "User_id", u.id, "User_Name", u.username, "Password", u.password,
                "PhoneNo", u.phone, "ownrefcode", u.ownCode, "Name", u.name).toString();
    }

    private String register(Query q, JsonObject d, LocalDateTime now) {
        String name = q.get("a").trim(), phone = q.get("b").trim(), username = q.get("c").trim(), code = q.get("e").trim();
        String bad = checkProfile(null, name, username, phone, q.get("d"));
        if (bad != null) return status(bad);
        if (!code.equals(s(sub(d, "company"), "referral_code")) && accounts.stream().noneMatch(a -> a.ownCode.equals(code)))
            return status("Invalid Referral Code");
        Account a = new Account();
        a.id = nextId++;
        a.name = name;
        a.phone = phone;
        a.username = username;
        a.password = q.get("d");
        a.ownCode = phone;
        a.usedCode = code;
        a.balance = num(page(d, "coinsregister"));                 // the joining bonus the share text promises
        a.created = now;
        accounts.add(a);
        return status("true");
    }

    private String findUser(Query q) {
        Account u = byPhone(q.get("a"));
        if (u == null) return status("Number Not Registered");
        return obj("status", "true", "Password", u.password, "PhoneNo", u.phone, "User_Name", u.username).toString();
    }

    private String sendOtp(Query q) {
        if (q.get("a").isEmpty() || q.get("b").isEmpty()) return status("Invalid Request");
        otps.put(q.get("a"), q.get("b"));
        System.out.println("[sms] OTP for " + q.get("a") + ": " + q.get("b"));
        return status("true");
    }

    private String verifyPhone(Query q) {
        Account u = byId(q.get("b"));
        String phone = q.get("a");
        if (u == null) return status("User Not Found");
        if (q.get("c").isEmpty() || !q.get("c").equals(otps.get(phone))) return status("Invalid OTP");
        Account other = byPhone(phone);
        if (other != null && other != u) return status("Number exists, Please enter another number");
        u.phone = phone;
        u.verified = true;
        otps.remove(phone);
        return status("true");
    }

    private String updateBank(Query q) {
        Account u = auth(q);
        if (u == null) return status("Invalid Password");
        String name = q.get("ab").trim(), username = q.get("bb").trim(), phone = q.get("b").trim(), password = q.get("h");
        String bad = checkProfile(u, name, username, phone, password);
        if (bad != null) return status(bad);
        if (!phone.equals(u.phone)) u.verified = false;                // a new number must be verified again
        u.name = name;
        u.username = username;
        u.phone = phone;
        u.password = password;
        u.accno = q.get("c");
        u.accholder = q.get("d");
        u.bankname = q.get("e");
        u.ifsc = q.get("f");
        u.upi = q.get("g");
        u.gpay = q.values.getOrDefault("h", List.of()).size() > 1 ? q.last("h") : "";
        return status("true");
    }

    private String makeBid(Query q, JsonObject d, LocalDateTime now, boolean houseEnding) {
        Account u = auth(q);
        if (u == null) return status("Invalid Password");
        JsonObject g = gameById(d, q.get("b"));
        if (g == null) return status("Game Not Found");
        if (!state(g, d, now).equals("1")) return status("Betting Closed");
        String[] numbers = words(q.get("e")), amounts = words(q.get("f")), subtypes = words(q.get("d"));
        int min = Math.max(1, num(s(sub(d, "company"), "minBidAmount"))), total = 0;
        if (numbers.length == 0 || numbers.length != amounts.length || houseEnding && subtypes.length != numbers.length)
            return status("Invalid Bid");
        for (int i = 0; i < numbers.length; i++) {
            if (!numbers[i].matches("\\d\\d") || num(amounts[i]) < min) return status("Invalid Bid");
            if (houseEnding && !subtypes[i].equals("House") && !subtypes[i].equals("End")) return status("Invalid Bid");
            total += num(amounts[i]);
        }
        if (total > u.balance) return status("Insufficient Balance");
        u.balance -= total;
        for (int i = 0; i < numbers.length; i++) {
            Bid b = new Bid();
            b.id = nextId++;
            b.user = u.id;
            b.game = num(s(g, "id"));
            b.gameName = s(g, "name");
            b.subtype = houseEnding ? subtypes[i] : "";
            b.number = numbers[i];
            b.amount = num(amounts[i]);
            b.at = now;
            bids.add(b);
        }
        return obj("status", "true", "balance", u.balance).toString();
    }

    private String deleteBid(Query q, JsonObject d, LocalDateTime now) {
        Account u = auth(q);
        if (u == null) return status("Invalid Password");
        int deleted = 0;
        for (String id : words(q.get("b"))) {
            Bid b = bids.stream().filter(x -> String.valueOf(x.id).equals(id) && x.user == u.id).findFirst().orElse(null);
            JsonObject g = b == null ? null : gameById(d, String.valueOf(b.game));
            if (g == null || b.settled || !b.at.toLocalDate().equals(now.toLocalDate()) || !state(g, d, now).equals("1")) continue;
            u.balance += b.amount;
            bids.remove(b);
            deleted++;
        }
        return obj("status", deleted > 0 ? "true" : "Bid Cannot Be Deleted", "balance", u.balance).toString();
    }

    private String addPoints(Query q, JsonObject d, LocalDateTime now) {
        Account u = auth(q);
        if (u == null) return status("Invalid Password");
        int amount = num(q.get("b"));
        boolean newUser = deposits.stream().noneMatch(r -> r.user == u.id && r.status.equals("Y"));
        int min = newUser ? 100 : num(s(sub(d, "company"), "minAddAmount"));
        String txn = q.get("d").trim();
        if (amount <= 0 || amount < min) return status("Minimum Deposit Amount : " + min);
        if (txn.isEmpty()) return status("Invalid Transaction ID");
        if (deposits.stream().anyMatch(r -> r.ref.equalsIgnoreCase(txn))) return status("Transaction ID Already Used");
        deposits.add(request(u, amount, q.get("c"), txn, now));
        return status("true");
    }

    private String withdraw(Query q, JsonObject d, LocalDateTime now) {
        Account u = auth(q);
        if (u == null) return status("Invalid Password");
        JsonObject c = sub(d, "company");
        int amount = num(q.get("b")), min = num(s(c, "withdrawl")), limit = num(s(c, "withdraw_limit"));
        long today = withdrawals.stream().filter(r -> r.user == u.id && r.at.toLocalDate().equals(now.toLocalDate())).count();
        if (amount <= 0) return status("Invalid Amount");
        if (amount < min) return status("Minimum Withdrawal Amount : " + min);
        if (amount > u.balance) return status("Insufficient Balance, Available : " + u.balance);
        if (today >= limit) return status("Daily Withdraw Limit Reached, Please Request Tomorrow");
        u.balance -= amount;
        withdrawals.add(request(u, amount, q.get("c"), q.get("d").isEmpty() ? String.valueOf(amount) : q.get("d"), now));
        return obj("status", "true", "balance", u.balance).toString();
    }

    private List<JsonObject> results(Query q, JsonObject d) {
        String wanted = q.get("d").toUpperCase(Locale.ROOT);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(d, "results")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject g = gameById(d, s(r, "game_id"));
            if (g == null || !s(g, "name").toUpperCase(Locale.ROOT).startsWith(wanted) || !within(LocalDate.parse(s(r, "date")), q.get("b"), q.get("c")))
                continue;
            out.add(obj("CreateDate", s(r, "date"), "GameName", s(g, "name"), "Value", s(r, "value")));
        }
        out.sort(Comparator.comparing((JsonObject r) -> s(r, "CreateDate")).reversed());
        return out;
    }

    // ---- games and admin decisions ----------------------------------------------------------------

    /** One row of "Games" with its state: 1 open, 5 opens soon, 2 closed (no result yet), 0 result posted,
     *  3 Sunday holiday, 4 holiday. */
    private JsonObject game(JsonObject g, JsonObject d, LocalDateTime now) {
        String result = result(d, s(g, "id"), now.toLocalDate());
        return obj("Lottery_Id", s(g, "id"), "Lottery_Name", s(g, "name"),
                "BettingTimeF", shown(s(g, "open")), "BettingTimeT", shown(s(g, "close")), "ResultTime", shown(s(g, "result")),
                "time", s(g, "result"), "startt", s(g, "open"), "endt", s(g, "close"), "active", state(g, d, now),
                "Result", result == null ? "XX" : result, "jodiRate", s(g, "jodiRate"));
    }

    private String state(JsonObject g, JsonObject d, LocalDateTime now) {
        String day = now.toLocalDate().toString();
        if (contains(arr(d, "holidays"), day) || contains(arr(g, "holidays"), day)) return "4";
        if (now.getDayOfWeek() == DayOfWeek.SUNDAY && g.has("sunday_off") && g.get("sunday_off").getAsBoolean()) return "3";
        if (result(d, s(g, "id"), now.toLocalDate()) != null) return "0";
        LocalTime t = now.toLocalTime(), open = LocalTime.parse(s(g, "open")), close = LocalTime.parse(s(g, "close"));
        boolean wraps = close.isBefore(open);                          // closes after midnight
        if (wraps ? !t.isBefore(open) || t.isBefore(close) : !t.isBefore(open) && t.isBefore(close)) return "1";
        return t.isBefore(open) ? "5" : "2";
    }

    private String result(JsonObject d, String gameId, LocalDate day) {
        for (JsonElement e : arr(d, "results")) {
            JsonObject r = e.getAsJsonObject();
            if (s(r, "game_id").equals(gameId) && s(r, "date").equals(day.toString())) return s(r, "value");
        }
        return null;
    }

    /** Applies what data.json says the admin did: approved/rejected deposits (by transaction id), processed
     *  withdrawals (by request id) and posted results (winning bids are paid at the game's jodiRate). */
    private void settle(JsonObject d, LocalDateTime now) {
        JsonArray approved = arr(d, "approved_deposits"), rejected = arr(d, "rejected_deposits");
        for (Request r : deposits) {
            if (!r.status.equals("R")) continue;
            Account u = byId(String.valueOf(r.user));
            if (contains(approved, r.ref)) {
                boolean first = deposits.stream().noneMatch(x -> x.user == r.user && x.status.equals("Y"));
                r.status = "Y";
                int bonus = 0;
                for (JsonElement e : arr(d, "offers"))
                    if (num(s(e.getAsJsonObject(), "offervalue")) == r.amount) bonus = num(s(e.getAsJsonObject(), "offeramt"));
                u.balance += r.amount + bonus;
                Account referrer = accounts.stream().filter(a -> a.ownCode.equals(u.usedCode) && a != u).findFirst().orElse(null);
                if (first && referrer != null) {
                    u.refPaid = r.amount * num(s(sub(d, "company"), "referral")) / 100;
                    referrer.balance += u.refPaid;
                }
            } else if (contains(rejected, r.ref)) r.status = "N";
        }
        for (Request r : withdrawals)
            if (r.status.equals("R") && contains(arr(d, "processed_withdrawals"), String.valueOf(r.id))) r.status = "Y";
        for (Bid b : bids) {
            String result = b.settled ? null : result(d, String.valueOf(b.game), b.at.toLocalDate());
            JsonObject g = gameById(d, String.valueOf(b.game));
            if (result == null || g == null) continue;
            b.settled = true;
            if (!result.equals(b.number)) continue;
            b.won = b.amount * num(s(g, "jodiRate"));
            b.wonAt = now;
            byId(String.valueOf(b.user)).balance += b.won;
        }
    }

    // ---- helpers -----------------------------------------------------------------------------------

    /** A list answer in the app's form "[row,row,]" (it cuts the end and closes the bracket); "[]" when
     *  empty or when a_p is wrong (the app then shows its "nothing found" text). */
    private String list(Query q, Function<Account, List<JsonObject>> rows) {
        Account u = auth(q);
        StringBuilder sb = new StringBuilder("[");
        if (u != null) for (JsonObject r : rows.apply(u)) sb.append(r).append(',');
        return sb.append(']').toString();
    }

    /** Matching items, newest first. */
    private static <T> List<JsonObject> rows(List<T> items, Predicate<T> keep, Function<T, JsonObject> row) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = items.size() - 1; i >= 0; i--) if (keep.test(items.get(i))) out.add(row.apply(items.get(i)));
        return out;
    }

    private Request request(Account u, int amount, String phone, String ref, LocalDateTime now) {
        Request r = new Request();
        r.id = nextId++;
        r.user = u.id;
        r.amount = amount;
        r.phone = phone;
        r.ref = ref;
        r.at = now;
        return r;
    }

    /** The account named by "a" when "a_p" is its password, else null. */
    private Account auth(Query q) {
        Account u = byId(q.get("a"));
        return u != null && u.password.equals(q.get("a_p")) ? u : null;
    }

    private String checkProfile(Account self, String name, String username, String phone, String password) {
        if (name.isEmpty()) return "Please Enter Valid Name";
        if (username.isEmpty() || username.contains(" ") || username.contains("@")) return "Please Enter Valid Username";
        if (!phone.matches("\\d{10}")) return "Please Enter Valid Phone Number";
        if (password.length() < 6) return "Please Enter Strong Password";
        for (Account a : accounts) {
            if (a == self) continue;
            if (a.phone.equals(phone)) return self == null ? "Phone Number Already Registered" : "Number exists, Please enter another number";
            if (a.username.equalsIgnoreCase(username)) return "Username Already Taken";
        }
        return null;
    }

    private Account byId(String id) {
        return accounts.stream().filter(a -> String.valueOf(a.id).equals(id.trim())).findFirst().orElse(null);
    }

    private Account byPhone(String phone) {
        return accounts.stream().filter(a -> a.phone.equals(phone.trim())).findFirst().orElse(null);
    }

    private static JsonObject gameById(JsonObject d, String id) {
        for (JsonElement e : arr(d, "games")) if (s(e.getAsJsonObject(), "id").equals(id.trim())) return e.getAsJsonObject();
        return null;
    }

    private static String page(JsonObject d, String title) {
        for (JsonElement e : arr(d, "content"))
            if (s(e.getAsJsonObject(), "page_title").equals(title)) return s(e.getAsJsonObject(), "page_content");
        return "";
    }

    private static boolean within(LocalDate day, String from, String to) {
        try {
            return (from.isBlank() || !day.isBefore(LocalDate.parse(from.trim())))
                    && (to.isBlank() || !day.isAfter(LocalDate.parse(to.trim())));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String shown(String hms) {
        try { return LocalTime.parse(hms).format(SHOWN); } catch (RuntimeException e) { return hms; }
    }

    private JsonObject data() {
        try {
            return JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        } catch (Exception e) {
            System.err.println("stub server: cannot read " + dataFile + ": " + e);
            return new JsonObject();
        }
    }

    private static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static JsonObject sub(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
    }

    private static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    private static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int num(String v) {
        try { return Integer.parseInt(v.trim()); } catch (RuntimeException e) { return 0; }
    }

    private static String[] words(String v) { return v.isBlank() ? new String[0] : v.trim().split("\\s+"); }

    /** A JSON object of name/value pairs, every value as a string (the app reads them with getString). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        return o;
    }

    private static String status(String s) { return obj("status", s).toString(); }

    /** Lenient URL decoding: '+' and %XX decode, anything else (a raw space, a stray '%') stays as sent. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') out.write(' ');
            else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else out.write(c & 0xFF);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static int hex(char c) { return Character.digit(c, 16); }
}
