// Backend replacement (a stand-in for the app's server): the calls at /dev/api/<path>.

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One method per path. Each reads the form fields its caller in the app sends and answers the
 * keys that caller reads. Lists page by offset and limit (all rows when they are not sent).
 */
class Api {

	/** The fields naming the caller; "Userid" names the profile shown (userdetails, followers, following). */
	static final String[] USER_FIELDS = { "userId", "userid", "user_id" };
	static final Pattern AT = Pattern.compile("@([a-zA-Z0-9_-]+)"), HASH = Pattern.compile("#([a-zA-Z0-9_-]+)");
	/** myorders: an order is recent ("1") for 30 days after its sale, older ("0") after. */
	static final long RECENT = 30 * 24 * 3600;

	final State db;
	final Json js;

	Api(State db) {
		this.db = db;
		this.js = new Json(db);
	}

	Map<String, Object> handle(String path, Map<String, String> f) throws Exception {
		synchronized (db) {
			for (String k : USER_FIELDS) {
				State.Row u = f.containsKey(k) ? js.user(f.get(k)) : null;
				if (u != null && u.s("disabled").equals("yes"))
					return error();
			}
			if (path.startsWith("getatuser/"))
				return atUsers(path.substring("getatuser/".length()));
			if (path.startsWith("gethashtag/"))
				return hashTags(path.substring("gethashtag/".length()));
			switch (path) {
			case "login": return login(f);
			case "home/myfeeds": return home(f, myfeeds(v(f, "userid")));
			case "home/trending": return home(f, trending(v(f, "category"), v(f, "price")));
			case "home/magic": return home(f, inApp());
			case "home/onsale": return itemList(f, inApp());
			case "home/category":
				return itemList(f, Json.newestFirst(approved(i -> i.s("category_id").equals(v(f, "categoryid")))));
			case "home/product": return itemList(f, Json.newestFirst(db.where("items", "user_id", v(f, "userId"))));
			case "home/item": return oneItem(f);
			case "home/similar": return similar(f);
			case "searchitem": return searchItem(f);
			case "searchuser": case "findfriends": return searchUser(f);
			case "followers": return people(f, ids("follows", "follow_id", v(f, "Userid"), "user_id"), v(f, "Userid"));
			case "following": return people(f, ids("follows", "user_id", v(f, "Userid"), "follow_id"), v(f, "Userid"));
			case "followingid": return followingId(f);
			case "followuser": return followUser(f);
			case "unfollowuser": return unfollowUser(f);
			case "userdetails": return userDetails(f);
			case "userrseller":
				return ok("message", js.user(v(f, "userId")).s("seller").equals("yes") ? "Seller" : "Not a seller");
			case "categorylist": return categories();
			case "collectionlist": return collectionList(f);
			case "createcollection": return createCollection(f);
			case "item_like": return itemLike(f);
			case "collectiondetails": return collectionDetails(f);
			case "editcollection": return editCollection(f);
			case "deletecollection": return deleteCollection(f);
			case "stories": return stories(f);
			case "poststory": return postStory(f);
			case "deletestory": return deleteStory(f);
			case "comments": return comment(f);
			case "getcomments": return getComments(f);
			case "hashtag/": return hashtag(f);
			case "pushnotifications/news": return events(f, "news");
			case "pushnotifications/alert": return events(f, "alert");
			case "reportitemstatus":
				return reported(f) != null ? ok("message", "Reported") : fail("Not reported");
			case "reportitem": return reportItem(f);
			case "undoreportitem": return undoReportItem(f);
			case "addtocart": return addToCart(f);
			case "cart": return cart(f);
			case "getshipping": return getShipping(f);
			case "productbeforeadd": return countries();
			case "addshipping": return addShipping(f);
			case "placeorder": return placeOrder(f);
			case "myorders": return myOrders(f);
			case "mysales": return orders(f, db.where("orders", "seller_id", v(f, "userId")));
			case "changeorderstatus": return changeOrderStatus(f);
			case "gettrackdetails": return trackDetails(f);
			case "topstores": return topStores(f);
			case "userfollowingstores": return followedStores(f);
			case "followingstoreid": return followingStoreId(f);
			case "followstore": return followStore(f);
			case "unfollowstore": return unfollowStore(f);
			case "storedetails": return storeDetails(f);
			case "store/trending": return storeItems(f, true);
			case "store/product": return storeItems(f, false);
			case "storefollowers": return storeFollowers(f);
			case "adddeviceid": return addDevice(f);
			case "pushsignout": return pushSignout(f);
			case "sellersignup": return sellerSignup(f);
			case "addproduct": return addProduct(f);
			case "editprofile": return editProfile(f);
			default: return null;
			}
		}
	}

	// ---- replies and helpers ----

	static String v(Map<String, String> f, String key) {
		return f.getOrDefault(key, "");
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> map = Json.m("status", "true");
		map.putAll(Json.m(kv));
		return map;
	}

	static Map<String, Object> fail(String message) {
		return Json.m("status", "false", "message", message);
	}

	/** A failure for the callers that show "result" (follow, unfollow, changeorderstatus). */
	static Map<String, Object> failResult(String message) {
		return Json.m("status", "false", "message", message, "result", message);
	}

	static Map<String, Object> error() {
		return Json.m("status", "error", "message", "Your account has been disabled by admin");
	}

	static <T> List<T> page(List<T> list, Map<String, String> f) {
		int offset = f.containsKey("offset") ? Integer.parseInt(f.get("offset")) : 0;
		int limit = f.containsKey("limit") ? Integer.parseInt(f.get("limit")) : Integer.MAX_VALUE;
		int from = Math.min(offset, list.size());
		return list.subList(from, (int) Math.min((long) from + limit, list.size()));
	}

	List<String> ids(String table, String key, String value, String idKey) {
		return Json.newestFirst(db.where(table, key, value)).stream().map(r -> r.s(idKey)).collect(Collectors.toList());
	}

	/** Records one alert or news entry ("kind") for each recipient but the actor. */
	void note(String kind, String type, Set<String> to, String actor, Object... kv) {
		for (String user : to)
			if (!user.equals(actor))
				db.insert("events", "to", user, "kind", kind, "type", type, "actor", actor).with(kv);
	}

	Set<String> followersOf(String userId) {
		return new LinkedHashSet<String>(ids("follows", "follow_id", userId, "user_id"));
	}

	static Set<String> one(String userId) {
		return new LinkedHashSet<String>(Arrays.asList(userId));
	}

	Map<String, Object> login(Map<String, String> f) {
		State.Row u = db.where("users", r -> r.s("email").equalsIgnoreCase(v(f, "email").trim())
				&& r.s("password").equals(v(f, "password"))).stream().findFirst().orElse(null);
		if (u == null)
			return fail("Invalid email or password");
		if (u.s("disabled").equals("yes"))
			return error();
		return ok("message", "Logged in", "result", Json.m("user_id", u.s("id"), "user_name", u.s("user_name"),
				"full_name", u.s("full_name"), "email", u.s("email"), "user_img", Json.userImg(u), "seller", u.s("seller")));
	}

	// ---- items ----

	List<State.Row> approved(Predicate<State.Row> p) {
		return db.where("items", i -> i.s("approve").equals("true") && p.test(i));
	}

	Map<String, Object> itemList(Map<String, String> f, List<State.Row> items) {
		return ok("message", "", "result", Json.m("items", js.items(page(items, f))));
	}

	/** The three home tabs also carry the currency, the caller's cart count and own store id. */
	Map<String, Object> home(Map<String, String> f, List<State.Row> items) {
		String user = v(f, "userid");
		State.Row store = js.storeOf(user);
		Map<String, Object> reply = itemList(f, items);
		reply.putAll(Json.m("currency", Json.CURRENCY, "cart_count", Integer.toString(db.where("cart", "user_id", user).size()),
				"store_id", store == null ? "" : store.s("id")));
		return reply;
	}

	/** Items of the user, of the users they follow and of the stores they follow. */
	List<State.Row> myfeeds(String user) {
		return Json.newestFirst(approved(i -> {
			String seller = i.s("user_id");
			State.Row store = js.storeOf(seller);
			return seller.equals(user) || js.follows(user, seller)
					|| (store != null && db.has("storefollows", "user_id", user, "store_id", store.s("id")));
		}));
	}

	/**
	 * category: category names joined by "," ("" = all); price: the ceiling that the highest lit
	 * band gives, "1" under 10, "2" under 100, "3" or "" any price. Most saved first.
	 */
	List<State.Row> trending(String category, String price) {
		List<String> names = Arrays.asList(category.split(","));
		List<State.Row> l = Json.newestFirst(approved(i -> {
			State.Row c = db.find("categories", "id", i.s("category_id"));
			double p = Double.parseDouble(i.s("price"));
			return (category.isEmpty() || (c != null && names.contains(c.s("name"))))
					&& (price.equals("1") ? p < 10 : price.equals("2") ? p < 100 : true);
		}));
		l.sort(Comparator.comparingInt((State.Row i) -> js.saveCount(i.s("id"))).reversed());
		return l;
	}

	/** The items bought in the app (not Affiliate): the home "On sale" tab and the Buy On list. */
	List<State.Row> inApp() {
		return Json.newestFirst(approved(i -> !i.s("buy_type").equals("Affiliate")));
	}

	Map<String, Object> oneItem(Map<String, String> f) {
		State.Row it = db.find("items", "id", v(f, "itemId"));
		return it == null ? fail("Item not found") : itemList(f, Arrays.asList(it));
	}

	Map<String, Object> similar(Map<String, String> f) {
		State.Row it = db.find("items", "id", v(f, "item_id"));
		if (it == null)
			return fail("Item not found");
		return itemList(f, Json.newestFirst(approved(i -> i.s("category_id").equals(it.s("category_id")) && i != it)));
	}

	Map<String, Object> searchItem(Map<String, String> f) {
		String key = v(f, "search_key").toLowerCase();
		return itemList(f, Json.newestFirst(approved(i -> i.s("title").toLowerCase().contains(key)
				|| i.s("description").toLowerCase().contains(key))));
	}

	Map<String, Object> storeItems(Map<String, String> f, boolean trending) {
		State.Row st = db.find("stores", "id", v(f, "store_id"));
		if (st == null)
			return fail("Store not found");
		List<State.Row> l = Json.newestFirst(approved(i -> i.s("user_id").equals(st.s("user_id"))));
		if (trending)
			l.sort(Comparator.comparingInt((State.Row i) -> js.saveCount(i.s("id"))).reversed());
		return itemList(f, l);
	}

	// ---- people ----

	Map<String, Object> people(Map<String, String> f, List<String> userIds, String viewer) {
		List<Object> l = page(userIds, f).stream().map(id -> js.person(js.user(id), viewer)).collect(Collectors.toList());
		return ok("message", "", "result", Json.m("people", l));
	}

	Map<String, Object> searchUser(Map<String, String> f) {
		String me = v(f, "userId"), key = v(f, "search_key").toLowerCase();
		return people(f, db.where("users", u -> !u.s("id").equals(me) && (u.s("user_name").toLowerCase().contains(key)
				|| u.s("full_name").toLowerCase().contains(key))).stream().map(u -> u.s("id")).collect(Collectors.toList()), me);
	}

	Map<String, Object> followingId(Map<String, String> f) {
		List<Object> l = page(ids("follows", "user_id", v(f, "userId"), "follow_id"), f).stream()
				.map(id -> Json.m("userId", id)).collect(Collectors.toList());
		return ok("message", "", "result", Json.m("following", l));
	}

	Map<String, Object> followUser(Map<String, String> f) {
		String me = v(f, "userId"), other = v(f, "followId");
		if (js.user(other) == null)
			return failResult("User not found");
		if (me.equals(other))
			return failResult("You can not follow yourself");
		if (js.follows(me, other))
			return failResult("You are already following this user");
		db.insert("follows", "user_id", me, "follow_id", other);
		note("alert", "following", one(other), me);
		Set<String> to = followersOf(me);
		to.remove(other);
		note("news", "follow", to, me, "target", other);
		return ok("message", "Followed", "result", "Followed");
	}

	Map<String, Object> unfollowUser(Map<String, String> f) {
		String me = v(f, "userId"), other = v(f, "followId");
		if (!db.t("follows").removeIf(r -> r.s("user_id").equals(me) && r.s("follow_id").equals(other)))
			return failResult("You are not following this user");
		return ok("message", "Unfollowed", "result", "Unfollowed");
	}

	Map<String, Object> userDetails(Map<String, String> f) {
		State.Row u = f.containsKey("Userid") ? js.user(v(f, "Userid")) : db.find("users", "user_name", v(f, "userName"));
		if (u == null)
			return fail("User not found");
		String id = u.s("id");
		return ok("message", "", "result", Json.m("user_id", id, "full_name", u.s("full_name"), "user_name", u.s("user_name"),
				"user_img", Json.userImg(u), "user_information", u.s("user_information"), "website", u.s("website"),
				"location", u.s("location"), "shop_address", u.s("shop_address"), "shop_latitude", u.s("shop_latitude"),
				"shop_longitude", u.s("shop_longitude"),
				"follower_count", count("follows", "follow_id", id), "following_count", count("follows", "user_id", id),
				"store_follow_count", count("storefollows", "user_id", id), "collection_count", count("collections", "user_id", id),
				"product_count", count("items", "user_id", id), "stories_count", count("stories", "user_id", id),
				"disabled", u.s("disabled"), "sellerhistory", u.s("seller")));
	}

	String count(String table, String key, String value) {
		return Integer.toString(db.where(table, key, value).size());
	}

	Map<String, Object> editProfile(Map<String, String> f) {
		js.user(v(f, "userId")).with("full_name", v(f, "full_name"), "website", v(f, "website"),
				"location", v(f, "location"), "user_information", v(f, "user_information"));
		return ok("message", "Profile updated");
	}

	// ---- collections ----

	Map<String, Object> categories() {
		List<Object> l = db.t("categories").stream().map(c -> Json.m("category_id", c.s("id"), "category_name", c.s("name"),
				"category_img", Json.img("category-" + c.s("name")))).collect(Collectors.toList());
		return ok("message", "", "result", Json.m("category", l));
	}

	Map<String, Object> collectionList(Map<String, String> f) {
		List<State.Row> cs = db.where("collections", "user_id", v(f, "userId"));
		cs.sort(Comparator.comparing((State.Row c) -> !c.s("default").equals("1")).thenComparingInt(c -> Integer.parseInt(c.s("id"))));
		List<Object> l = new ArrayList<Object>();
		for (State.Row c : page(cs, f)) {
			List<State.Row> saves = Json.newestFirst(db.where("saves", "collection_id", c.s("id")));
			List<Object> photos = saves.stream().limit(4)
					.map(s -> Json.m("item_url_main_150", js.firstPhoto(db.find("items", "id", s.s("item_id")))))
					.collect(Collectors.toList());
			l.add(Json.m("collection_id", c.s("id"), "collection_name", c.s("name"),
					"product_count", Integer.toString(saves.size()), "photos", photos));
		}
		return ok("message", "", "result", l);
	}

	State.Row collectionNamed(String user, String name) {
		return db.where("collections", c -> c.s("user_id").equals(user) && c.s("name").equalsIgnoreCase(name.trim()))
				.stream().findFirst().orElse(null);
	}

	Map<String, Object> createCollection(Map<String, String> f) {
		String me = v(f, "userId"), name = v(f, "collection_title").trim();
		if (name.isEmpty())
			return fail("Please type your collection name");
		if (collectionNamed(me, name) != null)
			return fail("A collection with this name already exists");
		State.Row c = db.insert("collections", "user_id", me, "name", name, "description", "", "default", "0");
		return ok("message", "Collection created", "result", Json.m("id", c.s("id")));
	}

	/** Saves an item into one of the user's collections. */
	Map<String, Object> itemLike(Map<String, String> f) {
		String me = v(f, "userId");
		State.Row c = db.find("collections", "id", v(f, "collectionId"));
		State.Row it = db.find("items", "id", v(f, "itemId"));
		if (c == null || !c.s("user_id").equals(me))
			return fail("Collection not found");
		if (it == null)
			return fail("Item not found");
		if (db.has("saves", "collection_id", c.s("id"), "item_id", it.s("id")))
			return fail("This item is already in " + c.s("name"));
		db.insert("saves", "collection_id", c.s("id"), "item_id", it.s("id"), "user_id", me, "comment", v(f, "comment"));
		// The seller hears of a save into the default collection as "save", into another as
		// "collections"; the saver's followers see it in their news.
		note("alert", c.s("default").equals("1") ? "save" : "collections", one(it.s("user_id")), me,
				"item_id", it.s("id"), "collection_id", c.s("id"));
		note("news", "collectionsave", followersOf(me), me, "item_id", it.s("id"), "collection_id", c.s("id"));
		return ok("message", "Saved to " + c.s("name"));
	}

	Map<String, Object> collectionDetails(Map<String, String> f) {
		State.Row c = db.find("collections", "id", v(f, "collectionId"));
		if (c == null)
			return fail("Collection not found");
		List<State.Row> saves = Json.newestFirst(db.where("saves", "collection_id", c.s("id")));
		List<Object> items = page(saves, f).stream().map(s -> js.item(db.find("items", "id", s.s("item_id")), s))
				.collect(Collectors.toList());
		return ok("message", "", "result", Json.m("collection_id", c.s("id"), "collection_name", c.s("name"),
				"collection_description", c.s("description"), "product_url", "http://shop.example/collection/" + c.s("id"),
				"default", c.s("default"), "follower_count", count("follows", "follow_id", c.s("user_id")),
				"product_count", Integer.toString(saves.size()), "items", items));
	}

	State.Row ownCollection(Map<String, String> f, String idField) {
		State.Row c = db.find("collections", "id", v(f, idField));
		return c != null && c.s("user_id").equals(v(f, "userId")) ? c : null;
	}

	Map<String, Object> editCollection(Map<String, String> f) {
		State.Row c = ownCollection(f, "collection_id");
		String name = v(f, "collection_title").trim();
		if (c == null)
			return fail("Collection not found");
		if (c.s("default").equals("1"))
			return fail("Default collection should not be edit");
		if (name.isEmpty())
			return fail("Please type your collection name");
		State.Row same = collectionNamed(c.s("user_id"), name);
		if (same != null && same != c)
			return fail("A collection with this name already exists");
		c.with("name", name, "description", v(f, "collection_desc"));
		return ok("message", "Collection updated");
	}

	Map<String, Object> deleteCollection(Map<String, String> f) {
		State.Row c = ownCollection(f, "collectionId");
		if (c == null)
			return fail("Collection not found");
		if (c.s("default").equals("1"))
			return fail("Default collection can not be deleted");
		db.t("collections").remove(c);
		db.t("saves").removeIf(s -> s.s("collection_id").equals(c.s("id")));
		return ok("message", "Collection deleted");
	}

	// ---- stories ----

	Map<String, Object> stories(Map<String, String> f) {
		List<Object> l = page(Json.newestFirst(db.where("stories", "user_id", v(f, "userId"))), f).stream()
				.map(js::story).collect(Collectors.toList());
		return ok("message", "", "result", Json.m("stories", l));
	}

	/** itemId carries {"storyImages":[{id, type}]}: an item id (type "item") or an image URL ("image"). */
	Map<String, Object> postStory(Map<String, String> f) throws Exception {
		String me = v(f, "userId"), des = v(f, "storydes").trim();
		JSONArray images = v(f, "itemId").isEmpty() ? new JSONArray()
				: new JSONObject(v(f, "itemId")).getJSONArray("storyImages");
		List<State.Row> entries = new ArrayList<State.Row>();
		for (int i = 0; i < images.length(); i++) {
			JSONObject e = images.getJSONObject(i);
			if (e.getString("type").equals("item")) {
				if (db.find("items", "id", e.getString("id")) == null)
					return Json.m("status", "false", "message", "Item not found", "story_link", "");
				entries.add(new State.Row().with("type", "item", "id", e.getString("id")));
			} else
				entries.add(new State.Row().with("type", e.getString("type"), "details", e.getString("id")));
		}
		if (des.isEmpty() || entries.isEmpty())
			return Json.m("status", "false", "message", "Please fill all fields", "story_link", "");
		State.Row st = db.insert("stories", "user_id", me, "des", des, "entries", entries);
		note("news", "story", followersOf(me), me, "story_id", st.s("id"));
		return ok("message", "Story posted", "story_link", "http://shop.example/story/" + st.s("id"));
	}

	Map<String, Object> deleteStory(Map<String, String> f) {
		if (!db.t("stories").removeIf(s -> s.s("id").equals(v(f, "storyId")) && s.s("user_id").equals(v(f, "userId"))))
			return fail("Story not found");
		return ok("message", "Story deleted");
	}

	// ---- comments and tags ----

	Map<String, Object> comment(Map<String, String> f) {
		String me = v(f, "userId"), text = v(f, "comment").trim();
		State.Row it = db.find("items", "id", v(f, "itemId"));
		if (text.isEmpty())
			return fail("Please give some comments");
		if (it == null)
			return fail("Item not found");
		State.Row c = db.insert("comments", "item_id", it.s("id"), "user_id", me, "comment", text);
		Set<String> to = followersOf(me);
		to.add(it.s("user_id"));
		note("news", "comment", to, me, "item_id", it.s("id"), "message", text);
		Matcher at = AT.matcher(text);
		while (at.find()) {
			State.Row tagged = db.find("users", "user_name", at.group(1));
			if (tagged != null)
				note("alert", "tagged", one(tagged.s("id")), me, "item_id", it.s("id"), "message", text);
		}
		State.Row u = js.user(me);
		return ok("message", "Comment posted", "comment_id", c.s("id"), "user_id", me, "user_img", Json.userImg(u),
				"username", u.s("user_name"), "comment_time", c.s("time"));
	}

	Map<String, Object> getComments(Map<String, String> f) {
		List<Object> l = page(Json.newestFirst(db.where("comments", "item_id", v(f, "itemId"))), f).stream()
				.map(js::comment).collect(Collectors.toList());
		return ok("message", "", "result", Json.m("comments", l));
	}

	Map<String, Object> atUsers(String prefix) {
		List<Object> l = db.where("users", u -> u.s("disabled").equals("no")
				&& u.s("user_name").toLowerCase().startsWith(prefix.toLowerCase())).stream()
				.map(u -> Json.m("username", u.s("user_name"), "userimage", Json.userImg(u))).collect(Collectors.toList());
		return l.isEmpty() ? fail("No users found") : ok("result", l);
	}

	Map<String, Object> hashTags(String prefix) {
		Map<String, String> tags = new TreeMap<String, String>();
		for (State.Row c : db.t("comments")) {
			Matcher m = HASH.matcher(c.s("comment"));
			while (m.find())
				if (m.group(1).toLowerCase().startsWith(prefix.toLowerCase()))
					tags.putIfAbsent(m.group(1).toLowerCase(), m.group(1));
		}
		return tags.isEmpty() ? fail("No hashtags found") : ok("result", new ArrayList<Object>(tags.values()));
	}

	/** The comments that carry #hashtag. */
	Map<String, Object> hashtag(Map<String, String> f) {
		Pattern tag = Pattern.compile("#" + Pattern.quote(v(f, "hashtag")) + "(?![a-zA-Z0-9_-])", Pattern.CASE_INSENSITIVE);
		List<Object> l = new ArrayList<Object>();
		for (State.Row c : page(Json.newestFirst(db.where("comments", c -> tag.matcher(c.s("comment")).find())), f)) {
			State.Row u = js.user(c.s("user_id")), it = db.find("items", "id", c.s("item_id"));
			l.add(Json.m("userid", u.s("id"), "username", u.s("user_name"), "userimage", Json.userImg(u),
					"comment", c.s("comment"), "itemid", it.s("id"), "item_url_150", js.firstPhoto(it), "item_title", it.s("title")));
		}
		return ok("message", "", "result", l);
	}

	/** pushnotifications/news and /alert: the user's entries, newest first. */
	Map<String, Object> events(Map<String, String> f, String kind) {
		List<State.Row> l = db.where("events", e -> e.s("to").equals(v(f, "userId")) && e.s("kind").equals(kind)
				&& (!e.s("type").equals("story") || db.find("stories", "id", e.s("story_id")) != null));
		List<Object> out = page(Json.newestFirst(l), f).stream().map(js::event).collect(Collectors.toList());
		return ok("message", "", "result", Json.m(kind.equals("news") ? "news" : "alerts", out));
	}

	// ---- reports ----

	State.Row reported(Map<String, String> f) {
		return db.where("reports", r -> r.s("user_id").equals(v(f, "userid")) && r.s("item_id").equals(v(f, "itemid")))
				.stream().findFirst().orElse(null);
	}

	Map<String, Object> reportItem(Map<String, String> f) {
		if (reported(f) != null)
			return fail("You have already reported this item");
		db.insert("reports", "user_id", v(f, "userid"), "item_id", v(f, "itemid"));
		return ok("message", "Reported");
	}

	Map<String, Object> undoReportItem(Map<String, String> f) {
		State.Row r = reported(f);
		if (r == null)
			return fail("You have not reported this item");
		db.t("reports").remove(r);
		return ok("message", "Unreported");
	}

	// ---- cart, shipping, orders ----

	Map<String, Object> addToCart(Map<String, String> f) {
		String me = v(f, "userId"), size = v(f, "size");
		State.Row it = db.find("items", "id", v(f, "itemId"));
		if (it == null)
			return fail("Item not found");
		if (it.s("buy_type").equals("Affiliate") || it.s("user_id").equals(me))
			return fail("This item can not be added to your cart");
		if (!it.s("approve").equals("true"))
			return fail("Item is not approved by Admin yet");
		State.Row sz = it.rows("size").stream().filter(s -> s.s("name").equals(size)).findFirst().orElse(null);
		if (!it.rows("size").isEmpty() && sz == null)
			return fail("Please choose a size");
		int qty = Integer.parseInt(v(f, "quantity")), left = Integer.parseInt(sz == null ? it.s("quantity") : sz.s("qty"));
		if (qty < 1 || qty > left)
			return fail("Only " + left + " left in stock");
		if (db.where("cart", c -> c.s("user_id").equals(me) && c.s("item_id").equals(it.s("id")) && c.s("size").equals(size)).size() > 0)
			return fail("This item is already in your cart");
		db.insert("cart", "user_id", me, "item_id", it.s("id"), "quantity", Integer.toString(qty), "size", size);
		return ok("message", "Item added to your cart");
	}

	/** The price of one piece: the size's price when the item is sized. */
	static String unitPrice(State.Row it, String size) {
		return it.rows("size").stream().filter(s -> s.s("name").equals(size)).map(s -> s.s("price")).findFirst()
				.orElse(it.s("price"));
	}

	/** The cart grouped by merchant (the seller's user id); each line also has its quantity and price. */
	Map<String, Object> cart(Map<String, String> f) {
		Map<String, List<Object>> groups = new LinkedHashMap<String, List<Object>>();
		for (State.Row c : Json.newestFirst(db.where("cart", "user_id", v(f, "userId")))) {
			State.Row it = db.find("items", "id", c.s("item_id")), seller = js.user(it.s("user_id"));
			double price = Double.parseDouble(unitPrice(it, c.s("size"))) * Integer.parseInt(c.s("quantity"));
			groups.computeIfAbsent(seller.s("id"), k -> new ArrayList<Object>()).add(Json.m("id", it.s("id"),
					"item_title", it.s("title"), "item_url_main_150", js.firstPhoto(it), "item_size", c.s("size"),
					"seller_id", seller.s("id"), "seller_name", seller.s("user_name"), "shipping_time", it.s("shipping_time"),
					"quantity", c.s("quantity"), "price", Json.money(price)));
		}
		List<Object> data = new ArrayList<Object>();
		for (String seller : page(new ArrayList<String>(groups.keySet()), f)) {
			State.Row store = js.storeOf(seller);
			data.add(Json.m("merchant_name", store != null ? store.s("store_name") : js.user(seller).s("user_name"),
					"merchant_id", seller, "items", groups.get(seller)));
		}
		return ok("message", "", "result", Json.m("data", data));
	}

	Map<String, Object> getShipping(Map<String, String> f) {
		List<Object> l = db.where("addresses", "user_id", v(f, "userId")).stream().map(a -> Json.m("shippingid", a.s("id"),
				"nickname", a.s("nickname"), "name", a.s("name"), "country", a.s("country"), "state", a.s("state"),
				"address1", a.s("address1"), "address2", a.s("address2"), "city", a.s("city"), "zipcode", a.s("zipcode"),
				"phone", a.s("phone"), "countrycode", a.s("countrycode"), "default", a.s("default")))
				.collect(Collectors.toList());
		return ok("message", "", "result", l);
	}

	Map<String, Object> countries() {
		List<Object> l = db.t("countries").stream().map(c -> Json.m("id", c.s("id"), "CountryName", c.s("CountryName")))
				.collect(Collectors.toList());
		return ok("message", "", "result", Json.m("Country", l));
	}

	/** shippingId "0" adds an address, another id edits that one; default "1" makes it the only default. */
	Map<String, Object> addShipping(Map<String, String> f) {
		String me = v(f, "userId"), id = v(f, "shippingId");
		State.Row a = db.where("addresses", r -> r.s("id").equals(id) && r.s("user_id").equals(me)).stream().findFirst().orElse(null);
		if (a == null && !id.equals("0"))
			return fail("Shipping address not found");
		if (db.where("addresses", r -> r.s("user_id").equals(me) && !r.s("id").equals(id)
				&& r.s("nickname").equalsIgnoreCase(v(f, "nickName"))).size() > 0)
			return fail("Already a Shipping Address with this NickName Exist");
		if (a == null)
			a = db.insert("addresses", "user_id", me);
		State.Row country = db.find("countries", "id", v(f, "countryId"));
		a.with("nickname", v(f, "nickName"), "name", v(f, "fullName"), "country_id", v(f, "countryId"),
				"country", v(f, "countryName"), "state", v(f, "state"), "address1", v(f, "address1"),
				"address2", v(f, "address2"), "city", v(f, "city"), "zipcode", v(f, "zipCode"), "phone", v(f, "phoneNo"),
				"countrycode", country == null ? "" : country.s("code"), "default", v(f, "default"));
		if (a.s("default").equals("1"))
			for (State.Row r : db.where("addresses", "user_id", me))
				if (r != a)
					r.put("default", "0");
		return ok("message", "Shipping address saved", "result", Json.m("shippingid", a.s("id"), "nickname", a.s("nickname")));
	}

	/** After a paid checkout: the merchant's listed cart lines become one order and leave the cart. */
	Map<String, Object> placeOrder(Map<String, String> f) {
		String me = v(f, "userId"), merchant = v(f, "merchantId");
		List<String> itemIds = Arrays.asList(v(f, "itemId").split(","));
		State.Row a = db.where("addresses", r -> r.s("id").equals(v(f, "shippingId")) && r.s("user_id").equals(me))
				.stream().findFirst().orElse(null);
		if (a == null)
			return fail("Please choose a shipping address");
		List<State.Row> lines = db.where("cart", c -> c.s("user_id").equals(me) && itemIds.contains(c.s("item_id"))
				&& db.find("items", "id", c.s("item_id")).s("user_id").equals(merchant));
		if (lines.isEmpty())
			return fail("None of these items is in your cart");
		List<State.Row> items = new ArrayList<State.Row>();
		for (State.Row c : lines)
			items.add(new State.Row().with("item_id", c.s("item_id"), "quantity", c.s("quantity"), "size", c.s("size"),
					"unitprice", unitPrice(db.find("items", "id", c.s("item_id")), c.s("size"))));
		State.Row address = new State.Row();
		for (String k : Arrays.asList("name", "country", "state", "address1", "address2", "city", "zipcode", "phone", "countrycode"))
			address.put(k, a.s(k));
		State.Row o = db.insert("orders", "buyer_id", me, "seller_id", merchant, "status", "", "note", v(f, "sellernote"),
				"address", address, "items", items);
		db.t("cart").removeAll(lines);
		note("alert", "orderstatus", one(merchant), me, "message", js.user(me).s("user_name") + " placed the order #" + o.s("id"));
		return ok("message", "Your order is placed", "result", Json.m("orderid", o.s("id")));
	}

	Map<String, Object> orders(Map<String, String> f, List<State.Row> orders) {
		return ok("message", "", "result", page(Json.newestFirst(orders), f).stream().map(js::order).collect(Collectors.toList()));
	}

	Map<String, Object> myOrders(Map<String, String> f) {
		boolean recent = v(f, "recent").equals("1");
		long since = State.now() - RECENT;
		return orders(f, db.where("orders", o -> o.s("buyer_id").equals(v(f, "userId"))
				&& (Long.parseLong(o.s("time")) >= since) == recent));
	}

	/** chstatus: "Processing" (seller), "Delivered" (buyer), "Track" (seller: tracking, status Shipped). */
	Map<String, Object> changeOrderStatus(Map<String, String> f) {
		State.Row o = db.find("orders", "id", v(f, "orderid"));
		if (o == null)
			return failResult("Order not found");
		String status = v(f, "chstatus"), message;
		switch (status) {
		case "Processing":
			o.put("status", "Processing");
			message = "Your order #" + o.s("id") + " is being processed";
			note("alert", "orderstatus", one(o.s("buyer_id")), o.s("seller_id"), "message", message);
			break;
		case "Delivered":
			o.put("status", "Delivered");
			message = js.user(o.s("buyer_id")).s("user_name") + " received the order #" + o.s("id");
			note("alert", "orderstatus", one(o.s("seller_id")), o.s("buyer_id"), "message", message);
			note("alert", "orderstatus", one(o.s("buyer_id")), o.s("seller_id"), "message", "Your order #" + o.s("id") + " is delivered");
			break;
		case "Track":
			for (String k : Arrays.asList("couriername", "trackid", "shippingdate"))
				if (v(f, k).trim().isEmpty())
					return failResult("Please fill all tracking details");
			o.put("tracking", new State.Row().with("id", o.s("id"), "shippingdate", v(f, "shippingdate"),
					"couriername", v(f, "couriername"), "courierservice", v(f, "courierservice"),
					"trackingid", v(f, "trackid"), "notes", v(f, "notes")));
			o.put("status", "Shipped");
			message = "Your order #" + o.s("id") + " is shipped";
			note("alert", "orderstatus", one(o.s("buyer_id")), o.s("seller_id"), "message", message);
			break;
		default:
			return failResult("Sorry cannot be change");
		}
		return ok("message", message, "result", message);
	}

	Map<String, Object> trackDetails(Map<String, String> f) {
		State.Row o = db.find("orders", "id", v(f, "orderid"));
		State.Row t = o == null ? null : (State.Row) o.get("tracking");
		if (t == null)
			return fail("No tracking details");
		return ok("message", "", "result", Json.m("id", t.s("id"), "shippingdate", t.s("shippingdate"),
				"couriername", t.s("couriername"), "courierservice", t.s("courierservice"),
				"trackingid", t.s("trackingid"), "notes", t.s("notes")));
	}

	// ---- stores ----

	Map<String, Object> stores(Map<String, String> f, List<State.Row> stores) {
		List<Object> l = page(stores, f).stream().map(s -> js.store(s, v(f, "user_id"))).collect(Collectors.toList());
		return ok("message", "", "result", Json.m("stores", l));
	}

	/** All stores, the most followed first. */
	Map<String, Object> topStores(Map<String, String> f) {
		List<State.Row> l = new ArrayList<State.Row>(db.t("stores"));
		l.sort(Comparator.comparingInt((State.Row s) -> -db.where("storefollows", "store_id", s.s("id")).size())
				.thenComparingInt(s -> Integer.parseInt(s.s("id"))));
		return stores(f, l);
	}

	Map<String, Object> followedStores(Map<String, String> f) {
		return stores(f, ids("storefollows", "user_id", v(f, "user_id"), "store_id").stream()
				.map(id -> db.find("stores", "id", id)).collect(Collectors.toList()));
	}

	Map<String, Object> followingStoreId(Map<String, String> f) {
		List<Object> l = page(ids("storefollows", "user_id", v(f, "userId"), "store_id"), f).stream()
				.map(id -> Json.m("store_id", id)).collect(Collectors.toList());
		return ok("message", "", "result", Json.m("following", l));
	}

	Map<String, Object> followStore(Map<String, String> f) {
		String me = v(f, "user_id");
		State.Row st = db.find("stores", "id", v(f, "store_id"));
		if (st == null)
			return failResult("Store not found");
		if (st.s("user_id").equals(me))
			return failResult("You can not follow your own store");
		if (db.has("storefollows", "user_id", me, "store_id", st.s("id")))
			return failResult("You are already following this store");
		db.insert("storefollows", "user_id", me, "store_id", st.s("id"));
		note("alert", "storefollowing", one(st.s("user_id")), me, "store_id", st.s("id"));
		return ok("message", "Store followed", "result", "Store followed");
	}

	Map<String, Object> unfollowStore(Map<String, String> f) {
		if (!db.t("storefollows").removeIf(r -> r.s("user_id").equals(v(f, "user_id")) && r.s("store_id").equals(v(f, "store_id"))))
			return failResult("You are not following this store");
		return ok("message", "Store unfollowed", "result", "Store unfollowed");
	}

	Map<String, Object> storeDetails(Map<String, String> f) {
		State.Row st = db.find("stores", "id", v(f, "store_id"));
		if (st == null)
			return fail("Store not found");
		return ok("message", "", "result", Json.m("store_id", st.s("id"), "store_name", st.s("store_name"),
				"store_description", st.s("store_description"), "store_img", Json.img("store" + st.s("id")),
				"store_status", st.s("store_status"), "website", st.s("website"), "store_location", st.s("store_location"),
				"follower_count", count("storefollows", "store_id", st.s("id")),
				"product_count", Integer.toString(approved(i -> i.s("user_id").equals(st.s("user_id"))).size()),
				"disabled", js.user(st.s("user_id")).s("disabled")));
	}

	Map<String, Object> storeFollowers(Map<String, String> f) {
		List<Object> l = page(ids("storefollows", "store_id", v(f, "store_id"), "user_id"), f).stream()
				.map(id -> js.person(js.user(id), v(f, "user_id"))).collect(Collectors.toList());
		return ok("message", "", "result", Json.m("store", l));
	}

	// ---- selling ----

	Map<String, Object> sellerSignup(Map<String, String> f) {
		State.Row u = js.user(v(f, "userId"));
		if (u.s("seller").equals("yes"))
			return fail("You are already a seller");
		if (v(f, "store_name").trim().isEmpty())
			return fail("Please fill all fields");
		State.Row st = db.insert("stores", "user_id", u.s("id"), "store_name", v(f, "store_name").trim(),
				"store_description", v(f, "store_description"), "website", u.s("website"),
				"store_location", u.s("location"), "store_status", "open");
		u.put("seller", "yes");
		return ok("message", "Your store is created", "result", Json.m("store_id", st.s("id")));
	}

	/** A seller's new product, approved at once; photo is the picked image in Base64 (none sent: no photos). */
	Map<String, Object> addProduct(Map<String, String> f) {
		String me = v(f, "userId");
		if (!js.user(me).s("seller").equals("yes"))
			return fail("Only sellers can add products");
		if (v(f, "item_title").trim().isEmpty() || v(f, "price").trim().isEmpty() || v(f, "quantity").trim().isEmpty())
			return fail("Please fill all fields");
		State.Row it = db.insert("items", "user_id", me, "title", v(f, "item_title").trim(),
				"description", v(f, "item_description"), "price", v(f, "price").trim(), "quantity", v(f, "quantity").trim(),
				"category_id", "", "buy_type", "Buy", "affiliate_link", "", "approve", "true", "shipping_time", "5 days");
		String photo = "item" + it.s("id");
		if (!v(f, "photo").isEmpty())
			db.uploads.put(photo, Base64.getMimeDecoder().decode(v(f, "photo")));
		it.put("photos", new ArrayList<Object>(v(f, "photo").isEmpty() ? Arrays.asList() : Arrays.asList(photo)));
		State.Row st = js.storeOf(me);
		Set<String> to = followersOf(me);
		to.addAll(ids("storefollows", "store_id", st.s("id"), "user_id"));
		note("news", "additem", to, me, "item_id", it.s("id"), "store_id", st.s("id"));
		return ok("message", "Product added", "result", Json.m("id", it.s("id")));
	}

	// ---- devices ----

	Map<String, Object> addDevice(Map<String, String> f) {
		db.t("devices").removeIf(d -> d.s("deviceId").equals(v(f, "deviceId")));
		db.insert("devices", "deviceId", v(f, "deviceId"), "user_id", v(f, "user_id"), "device_token", v(f, "device_token"),
				"device_type", v(f, "device_type"));
		return ok("message", "Device registered");
	}

	/** Status "true" when the device was registered, as adddeviceid left it. */
	Map<String, Object> pushSignout(Map<String, String> f) {
		if (!db.t("devices").removeIf(d -> d.s("deviceId").equals(v(f, "deviceId"))))
			return fail("No device registered");
		return ok("message", "Device removed");
	}
}
