// Stands in for the lottery app's backend API, which can't be had: an in-memory HTTP server on
// 127.0.0.1 that answers the app's multipart calls from lottery-data.json and what it was sent.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Every call is POST /api/&lt;name&gt;/ with a multipart part "data" holding
 * {"params":{...},"auth":{"user_id","token"}}; every answer is HTTP 200 with a JSON body
 * {"status":{"code","message"}, ...}. Accounts, sessions and wallets live in memory; draw results
 * are computed from the lottery and the date, so a draw is the same every time it is asked for.
 */
public class LotteryServer {

	private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("MM/dd/uuuu")
			.withResolverStyle(ResolverStyle.STRICT);
	private static final List<String> ENDPOINTS = Arrays.asList("registration", "login", "facebook", "twitter",
			"forgot_password", "reset_password", "logout", "device_info", "update_settings", "state_list",
			"lottery_list", "state_lottery_list", "add_ticket", "wallet_list", "wallet_details", "wallet_delete",
			"store_locator", "jackpot", "quick_pick", "winning_matching_numbers", "past_result");
	/** Calls that act on the caller's own account, so they need a live session whatever the flag says. */
	private static final List<String> USER_CALLS = Arrays.asList("logout", "device_info", "update_settings",
			"add_ticket", "wallet_list", "wallet_details", "wallet_delete", "winning_matching_numbers");

	private static class User {
		String id, email, password, firstName, lastName, fbToken, twitterId, deviceToken, deviceType;
		boolean notifications = true, gps;
		JsonArray preferences = new JsonArray();
	}

	private static class Wallet {
		int id;
		String userId, stateId, lotteryId, type;
		LocalDate date;
		List<List<String>> lines;
	}

	private final HttpServer http;
	private final JsonObject data;
	private final Map<String, JsonObject> states = new LinkedHashMap<>();
	private final Map<String, JsonObject> lotteries = new LinkedHashMap<>();
	private final List<User> users = new ArrayList<>();
	private final Map<String, User> sessions = new HashMap<>();
	private final Map<String, User> resetTokens = new HashMap<>();
	private final List<Wallet> wallets = new ArrayList<>();
	private final Random random = new SecureRandom();
	private int nextUserId = 1, nextWalletId = 1;
	private volatile String lastResetLink;

	private LotteryServer(int port) throws IOException {
		try (Reader in = new InputStreamReader(LotteryServer.class.getResourceAsStream("lottery-data.json"), UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		for (JsonElement e : data.getAsJsonArray("states"))
			states.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("lotteries"))
			lotteries.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/api/", this::handle);
		http.start();
	}

	/** Starts a server on the given port of 127.0.0.1 (0 picks a free port). */
	public static LotteryServer start(int port) {
		try {
			return new LotteryServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The value for the app's lottery.api.url setting, e.g. "http://127.0.0.1:8080/api/". */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/api/";
	}

	public void stop() {
		http.stop(0);
	}

	/** The link of the last forgot_password call, as written to the log (null before any). */
	public String lastResetLink() {
		return lastResetLink;
	}

	public static void main(String[] args) {
		LotteryServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Lottery server running at " + server.getBaseUrl());
	}

	private void handle(HttpExchange exchange) throws IOException {
		JsonObject answer;
		try {
			String name = exchange.getRequestURI().getPath().substring("/api/".length()).replaceAll("/+$", "");
			JsonObject request = readData(exchange);
			answer = call(name, object(request, "params"), object(request, "auth"));
		} catch (IllegalArgumentException | JsonParseException e) {
			answer = status(400, e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer = status(500, "Server error: " + e);
		}
		byte[] body = answer.toString().getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** Reads the multipart part named "data" as JSON. */
	private static JsonObject readData(HttpExchange exchange) throws IOException {
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int at = type.indexOf("boundary=");
		if (at < 0)
			throw new IllegalArgumentException("multipart/form-data expected");
		String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
		String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
		for (String part : body.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head > 0 && part.substring(0, head).matches("(?is).*\\bname=\"data\".*")) {
				String value = part.substring(head + 4);
				if (value.endsWith("\r\n"))
					value = value.substring(0, value.length() - 2);
				return JsonParser.parseString(new String(value.getBytes(ISO_8859_1), UTF_8)).getAsJsonObject();
			}
		}
		throw new IllegalArgumentException("No part named data");
	}

	private synchronized JsonObject call(String name, JsonObject p, JsonObject auth) {
		if (!ENDPOINTS.contains(name))
			return status(404, "Unknown API: " + name);
		User user = sessions.get(str(auth, "token"));
		if (user != null && !user.id.equals(str(auth, "user_id")))
			user = null;
		if (user == null && ("1".equals(str(p, "isAuthenticationNeeded")) || USER_CALLS.contains(name)))
			return status(409, "Your session has expired, please log in again");
		switch (name) {
			case "registration": return registration(p);
			case "login": return login(p);
			case "facebook": return facebook(p);
			case "twitter": return twitter(p);
			case "forgot_password": return forgotPassword(p);
			case "reset_password": return resetPassword(p);
			case "logout":
				sessions.remove(str(auth, "token"));
				user.deviceToken = str(p, "device_token");
				return status(200, "You have been logged out");
			case "device_info":
				user.deviceToken = str(p, "device_token");
				user.deviceType = str(p, "device_type");
				return status(200, "Device registered");
			case "update_settings": return updateSettings(user, p);
			case "state_list": return stateList(false);
			case "lottery_list": return lotteryList(p);
			case "state_lottery_list": return stateList(true);
			case "add_ticket": return addTicket(user, p);
			case "wallet_list": return walletList(user, p);
			case "wallet_details": return walletDetails(user, p);
			case "wallet_delete":
				wallets.remove(wallet(user, p));
				return status(200, "The ticket has been deleted from your wallet");
			case "store_locator": return storeLocator(p);
			case "jackpot": return jackpot(p);
			case "quick_pick": return quickPick(p);
			case "winning_matching_numbers": return winningMatchingNumbers(user, p);
			default: return pastResult(p);
		}
	}

	// ---- accounts

	private JsonObject registration(JsonObject p) {
		String email = str(p, "email").trim(), password = str(p, "password");
		if (str(p, "first_name").isEmpty() || str(p, "last_name").isEmpty() || email.isEmpty() || password.isEmpty())
			return status(400, "Please fill in all the fields");
		if (!password.equals(str(p, "confirm_password")))
			return status(400, "Passwords do not match");
		if (userByEmail(email) != null)
			return status(400, "An account with this email already exists");
		User user = newUser(str(p, "first_name"), str(p, "last_name"));
		user.email = email;
		user.password = password;
		return status(200, "Registration successful, please log in");
	}

	private JsonObject login(JsonObject p) {
		User user = userByEmail(str(p, "email").trim());
		if (user == null || !user.password.equals(str(p, "password")))
			return status(401, "Invalid email or password");
		return session(user);
	}

	private JsonObject facebook(JsonObject p) {
		String token = str(p, "fb_access_token");
		if (token.isEmpty())
			return status(400, "Facebook login failed");
		for (User user : users)
			if (token.equals(user.fbToken))
				return session(user);
		User user = newUser("Facebook", "User");
		user.fbToken = token;
		return session(user);
	}

	private JsonObject twitter(JsonObject p) {
		String id = str(p, "twitter_id");
		if (id.isEmpty())
			return status(400, "Twitter login failed");
		for (User user : users)
			if (id.equals(user.twitterId))
				return session(user);
		User user = newUser(str(p, "first_name"), str(p, "last_name"));
		user.twitterId = id;
		return session(user);
	}

	private JsonObject forgotPassword(JsonObject p) {
		User user = userByEmail(str(p, "email").trim());
		if (user == null)
			return status(400, "No account is registered with this email");
		String token = newToken();
		resetTokens.put(token, user);
		lastResetLink = "lotterylive://reset_password?rt=" + token;
		System.out.println("Password reset link for " + user.email + ": " + lastResetLink);
		return status(200, "A link to reset your password has been sent to " + user.email);
	}

	private JsonObject resetPassword(JsonObject p) {
		User user = resetTokens.get(str(p, "reset_token"));
		if (user == null)
			return status(400, "This reset link is invalid or has already been used");
		String password = str(p, "password");
		if (password.isEmpty() || !password.equals(str(p, "confirm_password")))
			return status(400, "Passwords do not match");
		user.password = password;
		resetTokens.remove(str(p, "reset_token"));
		return status(200, "Your password has been reset, please log in");
	}

	private JsonObject updateSettings(User user, JsonObject p) {
		if (p.has("notifications_enabled"))
			user.notifications = "1".equals(str(p, "notifications_enabled"));
		if (p.has("gps_enabled"))
			user.gps = "1".equals(str(p, "gps_enabled"));
		if (p.has("preferred_lotteries") && p.get("preferred_lotteries").isJsonArray())
			user.preferences = p.getAsJsonArray("preferred_lotteries").deepCopy();
		return status(200, "Your settings have been saved");
	}

	private User newUser(String firstName, String lastName) {
		User user = new User();
		user.id = String.valueOf(nextUserId++);
		user.firstName = firstName;
		user.lastName = lastName;
		users.add(user);
		return user;
	}

	private User userByEmail(String email) {
		for (User user : users)
			if (email.equalsIgnoreCase(user.email))
				return user;
		return null;
	}

	private JsonObject session(User user) {
		String token = newToken();
		sessions.put(token, user);
		JsonObject u = new JsonObject();
		u.addProperty("auth_token", token);
		u.addProperty("first_name", user.firstName);
		u.addProperty("last_name", user.lastName);
		u.addProperty("id", user.id);
		u.addProperty("notifications_enabled", user.notifications);
		u.addProperty("gps_enabled", user.gps);
		u.add("lottery_preferences", user.preferences.deepCopy());
		JsonObject answer = status(200, "Welcome " + user.firstName);
		answer.add("user", u);
		return answer;
	}

	private String newToken() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes)
			token.append(String.format("%02x", b));
		return token.toString();
	}

	// ---- states and lotteries

	private JsonObject stateList(boolean withLotteries) {
		JsonArray list = new JsonArray();
		for (JsonObject s : states.values()) {
			JsonObject state = new JsonObject();
			for (String key : new String[] { "code", "id", "name", "enabled" })
				state.addProperty(key, str(s, key));
			if (withLotteries)
				state.add("lotteries", lotteryArray(s));
			list.add(state);
		}
		JsonObject answer = status(200, "States");
		answer.add("states", list);
		return answer;
	}

	private JsonObject lotteryList(JsonObject p) {
		JsonObject answer = status(200, "Lotteries");
		answer.add("lotteries", lotteryArray(state(str(p, "state_id"))));
		return answer;
	}

	private JsonArray lotteryArray(JsonObject state) {
		JsonArray list = new JsonArray();
		for (JsonElement id : state.getAsJsonArray("lotteries")) {
			JsonObject l = lotteries.get(id.getAsString()), lottery = new JsonObject();
			for (String key : new String[] { "id", "name", "lottery_type", "draw_days" })
				lottery.addProperty(key, str(l, key));
			for (String key : new String[] { "digits_in_group", "normal_numbers", "special_groups" })
				lottery.addProperty(key, num(l, key));
			lottery.addProperty("next_draw_date", nextDraw(l).toString());
			list.add(lottery);
		}
		return list;
	}

	private JsonObject state(String id) {
		JsonObject state = states.get(id);
		if (state == null)
			throw new IllegalArgumentException("Unknown state");
		return state;
	}

	/** The lottery named by lottery_id; when state_id is given, it must be played in that state. */
	private JsonObject lottery(JsonObject p) {
		JsonObject lottery = lotteries.get(str(p, "lottery_id"));
		if (lottery == null)
			throw new IllegalArgumentException("Unknown lottery");
		if (p.has("state_id") && !state(str(p, "state_id")).getAsJsonArray("lotteries").contains(lottery.get("id")))
			throw new IllegalArgumentException(str(lottery, "name") + " is not played in this state");
		return lottery;
	}

	// ---- draws

	private static boolean isDrawDay(JsonObject l, LocalDate day) {
		return str(l, "draw_days").toUpperCase(Locale.US).contains(day.getDayOfWeek().name());
	}

	private static boolean isDrawn(JsonObject l, LocalDate day) {
		return !day.atTime(LocalTime.parse(str(l, "draw_time"))).isAfter(LocalDateTime.now());
	}

	private static LocalDate nextDraw(JsonObject l) {
		LocalDate day = LocalDate.now();
		while (!isDrawDay(l, day) || isDrawn(l, day))
			day = day.plusDays(1);
		return day;
	}

	private static LocalDate lastDraw(JsonObject l) {
		LocalDate day = LocalDate.now();
		while (!isDrawDay(l, day) || !isDrawn(l, day))
			day = day.minusDays(1);
		return day;
	}

	/** The draw day written MM/dd/yyyy in the given parameter. */
	private static LocalDate drawDate(JsonObject l, String text) {
		LocalDate day;
		try {
			day = LocalDate.parse(text, APP_DATE);
		} catch (DateTimeParseException e) {
			throw new IllegalArgumentException("Invalid draw date: " + text);
		}
		if (!isDrawDay(l, day))
			throw new IllegalArgumentException("There is no " + str(l, "name") + " draw on " + text);
		return day;
	}

	/** The jackpot grows by step with every draw and falls back to base every roll draws. */
	private static double jackpot(JsonObject l, LocalDate day) {
		JsonObject j = l.getAsJsonObject("jackpot");
		long epochDay = day.toEpochDay(), perWeek = 0, draws;
		for (int d = 0; d < 7; d++)
			if (isDrawDay(l, LocalDate.ofEpochDay(d)))
				perWeek++;
		draws = epochDay / 7 * perWeek;
		for (long d = epochDay / 7 * 7; d < epochDay; d++)
			if (isDrawDay(l, LocalDate.ofEpochDay(d)))
				draws++;
		return num(j, "base") + (double) num(j, "step") * (draws % num(j, "roll"));
	}

	/** One line of groups: for a one-group lottery its digits, else distinct ascending normals then specials. */
	private static List<String> pick(JsonObject l, Random r) {
		int digits = num(l, "digits_in_group"), normal = num(l, "normal_numbers"), special = num(l, "special_groups");
		List<String> line = new ArrayList<>();
		if (normal + special == 1) {
			StringBuilder group = new StringBuilder();
			for (int i = 0; i < digits; i++)
				group.append(r.nextInt(10));
			line.add(group.toString());
			return line;
		}
		TreeSet<Integer> normals = new TreeSet<>();
		while (normals.size() < normal)
			normals.add(1 + r.nextInt(num(l, "normal_max")));
		for (int n : normals)
			line.add(pad(n, digits));
		for (int i = 0; i < special; i++)
			line.add(pad(1 + r.nextInt(num(l, "special_max")), digits));
		return line;
	}

	private static List<String> winningLine(JsonObject l, LocalDate day) {
		return pick(l, new Random((str(l, "id") + "@" + day).hashCode() * 0x9E3779B97F4A7C15L));
	}

	/** A ticket line checked against the winning line (null: not drawn yet), with match flags and prize. */
	private JsonObject ticket(JsonObject l, List<String> line, List<String> win, String type, LocalDate day) {
		int normal = num(l, "normal_numbers");
		boolean grouped = normal + num(l, "special_groups") == 1;
		String play = type == null || type.isEmpty() ? "straight" : type.toLowerCase(Locale.US);
		JsonObject table = grouped ? l.getAsJsonObject("prizes").getAsJsonObject(play) : l.getAsJsonObject("prizes");
		boolean[] match = new boolean[line.size()];
		String hit = null;
		if (win != null && grouped) {
			hit = line.get(0).equals(win.get(0)) ? "exact" : sorted(line.get(0)).equals(sorted(win.get(0))) ? "any" : "none";
			match[0] = table != null && table.has(hit);
		} else if (win != null) {
			int normals = 0, specials = 0;
			for (int i = 0; i < line.size(); i++) {
				match[i] = (i < normal ? win.subList(0, normal) : win.subList(normal, win.size())).contains(line.get(i));
				if (match[i] && i < normal)
					normals++;
				else if (match[i])
					specials++;
			}
			hit = normals + "+" + specials;
		}
		JsonObject t = groups(l, line, match);
		if (win == null || table == null)
			t.addProperty("winning_amount", "No payout data available");
		else if (!table.has(hit))
			t.addProperty("winning_amount", money(0));
		else if ("jackpot".equals(table.get(hit).getAsString()))
			t.addProperty("winning_amount", money(jackpot(l, day)));
		else {
			JsonObject multipliers = l.getAsJsonObject("multipliers");
			double factor = multipliers != null && multipliers.has(play) ? multipliers.get(play).getAsDouble() : 1;
			t.addProperty("winning_amount", money(table.get(hit).getAsDouble() * factor));
		}
		return t;
	}

	private static JsonObject groups(JsonObject l, List<String> line, boolean[] match) {
		int normal = num(l, "normal_numbers");
		JsonArray normals = new JsonArray(), specials = new JsonArray();
		for (int i = 0; i < line.size(); i++) {
			JsonObject group = new JsonObject();
			group.addProperty("group", line.get(i));
			group.addProperty("match", match[i] ? "1" : "0");
			(i < normal ? normals : specials).add(group);
		}
		JsonObject t = new JsonObject();
		t.add("normal_groups", normals);
		t.add("special_groups", specials);
		return t;
	}

	/** The ticket_numbers parameter, each line "05-12-23-34-45-06" checked against the lottery's format. */
	private static List<List<String>> lines(JsonObject l, JsonObject p) {
		if (!p.has("ticket_numbers") || !p.get("ticket_numbers").isJsonArray() || p.getAsJsonArray("ticket_numbers").isEmpty())
			throw new IllegalArgumentException("Please enter your ticket numbers");
		int digits = num(l, "digits_in_group"), normal = num(l, "normal_numbers"), special = num(l, "special_groups");
		List<List<String>> lines = new ArrayList<>();
		for (JsonElement e : p.getAsJsonArray("ticket_numbers")) {
			String text = e.isJsonPrimitive() ? e.getAsString() : e.toString();
			List<String> line = Arrays.asList(text.trim().split("-", -1));
			boolean ok = line.size() == normal + special;
			for (int i = 0; ok && i < line.size(); i++) {
				ok = line.get(i).matches("\\d{" + digits + "}");
				if (ok && normal + special > 1) {
					int n = Integer.parseInt(line.get(i));
					ok = n >= 1 && n <= num(l, i < normal ? "normal_max" : "special_max")
							&& !(i < normal && line.subList(0, i).contains(line.get(i)));
				}
			}
			if (!ok)
				throw new IllegalArgumentException("Invalid ticket number: " + text);
			lines.add(line);
		}
		return lines;
	}

	// ---- wallet

	private JsonObject addTicket(User user, JsonObject p) {
		JsonObject l = lottery(p);
		state(str(p, "state_id"));
		Wallet w = new Wallet();
		w.date = drawDate(l, str(p, "draw_date"));
		w.lines = lines(l, p);
		w.id = nextWalletId++;
		w.userId = user.id;
		w.stateId = str(p, "state_id");
		w.lotteryId = str(l, "id");
		w.type = str(p, "type");
		wallets.add(w);
		JsonObject answer = status(200, "Your ticket has been added to your wallet");
		answer.addProperty("wallet_id", String.valueOf(w.id));
		return answer;
	}

	/** type "1" lists upcoming draws soonest first, "0" past ones latest first; offset 0 or 1-based start. */
	private JsonObject walletList(User user, JsonObject p) {
		boolean upcoming = "1".equals(str(p, "type"));
		int perPage = Integer.parseInt(str(p, "per_page_count")), start = Math.max(0, Integer.parseInt(str(p, "offset")) - 1);
		List<Wallet> list = new ArrayList<>();
		for (Wallet w : wallets)
			if (w.userId.equals(user.id) && isDrawn(lotteries.get(w.lotteryId), w.date) != upcoming)
				list.add(w);
		Comparator<Wallet> order = Comparator.comparing((Wallet w) -> w.date).thenComparingInt(w -> w.id);
		list.sort(upcoming ? order : order.reversed());
		JsonArray page = new JsonArray();
		for (Wallet w : list.subList(Math.min(start, list.size()), Math.min(start + perPage, list.size()))) {
			JsonObject l = lotteries.get(w.lotteryId), item = new JsonObject();
			item.addProperty("wallet_id", String.valueOf(w.id));
			item.addProperty("jackpot", money(jackpot(l, w.date)));
			item.addProperty("draw_date", w.date.toString());
			item.addProperty("lottery_name", str(l, "name"));
			item.addProperty("ticket_name", ticketName(w, l));
			page.add(item);
		}
		JsonObject answer = status(200, page.isEmpty() ? "No more tickets" : list.size() + " tickets in your wallet");
		answer.add("wallets", page);
		return answer;
	}

	private JsonObject walletDetails(User user, JsonObject p) {
		Wallet w = wallet(user, p);
		JsonObject l = lotteries.get(w.lotteryId), details = new JsonObject();
		List<String> win = isDrawn(l, w.date) ? winningLine(l, w.date) : null;
		details.addProperty("draw_date", w.date.toString());
		details.addProperty("draw_time", str(l, "draw_time"));
		details.addProperty("jackpot", money(jackpot(l, w.date)));
		details.addProperty("state", str(state(w.stateId), "name"));
		details.addProperty("ticket_name", ticketName(w, l));
		details.addProperty("lottery_name", str(l, "name"));
		if (win != null)
			details.add("winning_number", groups(l, win, allTrue(win.size())));
		JsonArray tickets = new JsonArray();
		for (List<String> line : w.lines)
			tickets.add(ticket(l, line, win, w.type, w.date));
		details.add("ticket_numbers", tickets);
		JsonObject answer = status(200, win == null ? "The draw has not taken place yet" : "Results of the draw");
		answer.add("wallet_details", details);
		return answer;
	}

	private Wallet wallet(User user, JsonObject p) {
		for (Wallet w : wallets)
			if (String.valueOf(w.id).equals(str(p, "wallet_id")) && w.userId.equals(user.id))
				return w;
		throw new IllegalArgumentException("This ticket is not in your wallet");
	}

	private static String ticketName(Wallet w, JsonObject l) {
		return w.type.isEmpty() ? str(l, "name") : w.type;
	}

	// ---- results, jackpots, quick picks, stores

	private JsonObject winningMatchingNumbers(User user, JsonObject p) {
		JsonObject l = lottery(p);
		LocalDate day = lastDraw(l);
		List<String> win = winningLine(l, day);
		JsonArray matching = new JsonArray();
		for (Wallet w : wallets)
			if (w.userId.equals(user.id) && w.lotteryId.equals(str(l, "id")) && w.date.equals(day))
				for (List<String> line : w.lines)
					matching.add(ticket(l, line, win, w.type, day));
		return result(l, day, win, matching);
	}

	private JsonObject pastResult(JsonObject p) {
		JsonObject l = lottery(p);
		LocalDate day = drawDate(l, str(p, "draw_date"));
		if (!isDrawn(l, day))
			throw new IllegalArgumentException("The draw of " + str(p, "draw_date") + " has not taken place yet");
		List<String> win = winningLine(l, day);
		JsonArray matching = new JsonArray();
		for (List<String> line : lines(l, p))
			matching.add(ticket(l, line, win, str(p, "type"), day));
		return result(l, day, win, matching);
	}

	private JsonObject result(JsonObject l, LocalDate day, List<String> win, JsonArray matching) {
		JsonObject result = new JsonObject();
		result.add("winning_number", groups(l, win, allTrue(win.size())));
		result.add("matching_numbers", matching);
		JsonObject answer = status(200, "Results of the " + str(l, "name") + " draw of " + day);
		answer.addProperty("last_draw_date", day.toString());
		answer.addProperty("jackpot", money(jackpot(l, day)));
		answer.add("result", result);
		return answer;
	}

	private JsonObject jackpot(JsonObject p) {
		JsonObject l = lottery(p);
		LocalDate day = nextDraw(l);
		JsonObject answer = status(200, "Jackpot of the " + str(l, "name") + " draw of " + day);
		answer.addProperty("jackpot", money(jackpot(l, day)));
		return answer;
	}

	private JsonObject quickPick(JsonObject p) {
		JsonObject l = lottery(p);
		JsonArray sets = new JsonArray();
		for (int i = 0; i < num(data, "quick_pick_sets"); i++) {
			List<String> line = pick(l, random);
			sets.add(groups(l, line, new boolean[line.size()]));
		}
		JsonObject answer = status(200, "Quick picks");
		answer.add("random_numbers", sets);
		return answer;
	}

	private JsonObject storeLocator(JsonObject p) {
		double lat = Double.parseDouble(str(p, "latitude")), lng = Double.parseDouble(str(p, "longitude"));
		List<JsonObject> stores = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("stores"))
			stores.add(e.getAsJsonObject());
		stores.sort(Comparator.comparingDouble(s -> distance(lat, lng, s)));
		JsonArray list = new JsonArray();
		for (JsonObject s : stores.subList(0, Math.min(num(data, "max_stores"), stores.size()))) {
			JsonObject store = new JsonObject();
			for (String key : new String[] { "latitude", "longitude", "address", "phone", "retailer", "state_id" })
				store.addProperty(key, str(s, key));
			list.add(store);
		}
		JsonObject answer = status(200, list.size() + " stores found");
		answer.add("stores", list);
		return answer;
	}

	/** Great-circle distance in km. */
	private static double distance(double lat, double lng, JsonObject store) {
		double lat2 = Math.toRadians(store.get("latitude").getAsDouble()), lat1 = Math.toRadians(lat);
		double dLng = Math.toRadians(store.get("longitude").getAsDouble() - lng);
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(a));
	}

	// ---- small helpers

	private static JsonObject status(int code, String message) {
		JsonObject status = new JsonObject(), answer = new JsonObject();
		status.addProperty("code", code);
		status.addProperty("message", message);
		answer.add("status", status);
		return answer;
	}

	private static JsonObject object(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
	}

	/** The value as text; "" when absent or null. */
	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int num(JsonObject o, String key) {
		return o.get(key).getAsInt();
	}

	private static String pad(int n, int digits) {
		return String.format("%0" + digits + "d", n);
	}

	private static String sorted(String digits) {
		char[] c = digits.toCharArray();
		Arrays.sort(c);
		return new String(c);
	}

	private static boolean[] allTrue(int size) {
		boolean[] all = new boolean[size];
		Arrays.fill(all, true);
		return all;
	}

	private static String money(double amount) {
		return String.format(Locale.US, "%.2f", amount);
	}
}
