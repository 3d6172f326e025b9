// Backend replacement (a stand-in for the app's server): the JSON shapes its replies carry.

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Builds the reply objects the app's parsers read (ItemsParsing, PeopleParsing, StoreParsing,
 * StoryParsing, MyOrders/MySales, AlertsFragment). Replies are maps and lists that org.json
 * writes out; every value is text.
 */
class Json {

	static final String IMAGES = "http://shop.example/images/";
	static final String CURRENCY = "$";

	final State db;

	Json(State db) {
		this.db = db;
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	static String img(String name) {
		return IMAGES + name + ".png";
	}

	static String userImg(State.Row u) {
		return u == null ? img("admin") : img("user" + u.s("id"));
	}

	static String money(double d) {
		return d == Math.rint(d) ? Long.toString((long) d) : String.format(java.util.Locale.ROOT, "%.2f", d);
	}

	State.Row user(String id) {
		return db.find("users", "id", id);
	}

	State.Row storeOf(String userId) {
		return db.find("stores", "user_id", userId);
	}

	boolean follows(String userId, String followId) {
		return db.has("follows", "user_id", userId, "follow_id", followId);
	}

	static Map<String, String> keys(String... kv) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			map.put(kv[i], kv[i + 1]);
		return map;
	}

	static List<State.Row> newestFirst(List<State.Row> rows) {
		List<State.Row> l = new ArrayList<State.Row>(rows);
		l.sort(Comparator.comparingLong((State.Row r) -> Long.parseLong(r.s("time")))
				.thenComparingInt(r -> Integer.parseInt(r.s("id"))).reversed());
		return l;
	}

	int saveCount(String itemId) {
		return db.where("saves", "item_id", itemId).size();
	}

	String firstPhoto(State.Row item) {
		List<Object> photos = item.list("photos");
		return photos.isEmpty() ? "" : img(photos.get(0).toString());
	}

	/** An ITEM; save (may be null) is the collection entry it is shown from. */
	Map<String, Object> item(State.Row it, State.Row save) {
		State.Row seller = user(it.s("user_id"));
		State.Row store = storeOf(it.s("user_id"));
		State.Row saver = save == null ? null : user(save.s("user_id"));
		State.Row coll = save == null ? null : db.find("collections", "id", save.s("collection_id"));
		List<Object> photos = new ArrayList<Object>();
		for (Object p : it.list("photos"))
			photos.add(m("item_url_main_150", img(p.toString()), "item_url_main_original", img(p.toString())));
		List<State.Row> comments = newestFirst(db.where("comments", "item_id", it.s("id")));
		List<Object> recent = new ArrayList<Object>();
		for (State.Row c : comments.subList(0, Math.min(2, comments.size())))
			recent.add(comment(c));
		Map<String, Object> map = m("id", it.s("id"), "item_title", it.s("title"),
				"product_url", "http://shop.example/item/" + it.s("id"),
				"item_description", it.s("description"), "shipping_time", it.s("shipping_time"),
				"price", it.s("price"), "quantity", it.s("quantity"));
		// An item without sizes has no "size" key at all: the app reads "" as "no sizes".
		if (!it.rows("size").isEmpty()) {
			List<Object> sizes = new ArrayList<Object>();
			for (State.Row s : it.rows("size"))
				sizes.add(m("name", s.s("name"), "qty", s.s("qty"), "price", s.s("price")));
			map.put("size", sizes);
		}
		map.putAll(m("seller_id", seller.s("id"), "seller_name", seller.s("user_name"), "seller_img", userImg(seller),
				"source_name", store != null ? store.s("store_name") : it.s("source_name"),
				"source_id", store != null ? store.s("id") : "",
				"save_count", Integer.toString(saveCount(it.s("id"))), "buy_type", it.s("buy_type"),
				"affiliate_link", it.s("affiliate_link"),
				"collection_id", coll == null ? "" : coll.s("id"), "collections", coll == null ? "" : coll.s("name"),
				"republisher_name", seller.s("user_name"), "republisher_id", seller.s("id"),
				"republisher_url_100", userImg(seller),
				"follower_name", saver == null ? "" : saver.s("user_name"), "follower_id", saver == null ? "" : saver.s("id"),
				"follower_url_100", saver == null ? "" : userImg(saver), "saved_time", save == null ? "" : save.s("time"),
				"comment_count", Integer.toString(comments.size()),
				"approve", it.s("approve"), "photos", photos, "recent_comment", recent));
		return map;
	}

	List<Object> items(List<State.Row> items) {
		return items.stream().map(i -> item(i, null)).collect(Collectors.toList());
	}

	Map<String, Object> comment(State.Row c) {
		State.Row u = user(c.s("user_id"));
		return m("comment_id", c.s("id"), "comment", c.s("comment"), "user_id", u.s("id"), "user_img", userImg(u),
				"username", u.s("user_name"), "comment_time", c.s("time"));
	}

	/** Up to three approved items of a person: the ones posted, newest first, then the ones saved. */
	List<Object> personItems(String userId) {
		List<State.Row> l = newestFirst(db.where("items", i -> i.s("user_id").equals(userId) && i.s("approve").equals("true")));
		for (State.Row s : newestFirst(db.where("saves", "user_id", userId))) {
			State.Row it = db.find("items", "id", s.s("item_id"));
			if (!l.contains(it) && it.s("approve").equals("true"))
				l.add(it);
		}
		return items(l.subList(0, Math.min(3, l.size())));
	}

	/** A PERSON; status is "follow" while viewer does not follow them, "unfollow" once it does. */
	Map<String, Object> person(State.Row u, String viewer) {
		return m("userId", u.s("id"), "userName", u.s("user_name"), "user_img", userImg(u),
				"status", follows(viewer, u.s("id")) ? "unfollow" : "follow", "disabled", u.s("disabled"),
				"items", personItems(u.s("id")));
	}

	Map<String, Object> store(State.Row st, String viewer) {
		List<Object> photos = new ArrayList<Object>();
		for (State.Row it : newestFirst(db.where("items",
				i -> i.s("user_id").equals(st.s("user_id")) && i.s("approve").equals("true"))))
			if (photos.size() < 4)
				photos.add(m("item_url_main_150", firstPhoto(it)));
		return m("storeId", st.s("id"), "storeName", st.s("store_name"), "store_img", img("store" + st.s("id")),
				"status", db.has("storefollows", "user_id", viewer, "store_id", st.s("id")) ? "unfollow" : "follow",
				"disabled", user(st.s("user_id")).s("disabled"), "photos", photos);
	}

	Map<String, Object> story(State.Row st) {
		State.Row u = user(st.s("user_id"));
		List<Object> entries = new ArrayList<Object>();
		for (State.Row e : st.rows("entries")) {
			if (e.s("type").equals("item")) {
				Map<String, Object> it = item(db.find("items", "id", e.s("id")), null);
				it.put("type", "item");
				entries.add(it);
			} else
				entries.add(m("type", e.s("type"), "details", e.s("details")));
		}
		return m("story_id", st.s("id"), "story_des", st.s("des"), "story_time", st.s("time"),
				"username", u.s("user_name"), "user_img", userImg(u), "user_id", u.s("id"),
				"product_url", "http://shop.example/story/" + st.s("id"), "likesCount", "0", "repostCount", "0",
				"items", entries);
	}

	Map<String, Object> order(State.Row o) {
		State.Row a = (State.Row) o.get("address");
		State.Row t = (State.Row) o.get("tracking");
		List<Object> lines = new ArrayList<Object>();
		double total = 0;
		for (State.Row l : o.rows("items")) {
			State.Row it = db.find("items", "id", l.s("item_id"));
			double price = Double.parseDouble(l.s("unitprice")) * Integer.parseInt(l.s("quantity"));
			total += price;
			lines.add(m("itemimage", firstPhoto(it), "itemname", it.s("title"), "quantity", l.s("quantity"),
					"price", money(price), "unitprice", l.s("unitprice"), "size", l.s("size"), "cSymbol", CURRENCY));
		}
		return m("orderid", o.s("id"), "sellername", user(o.s("seller_id")).s("user_name"),
				"buyername", user(o.s("buyer_id")).s("user_name"), "price", money(total), "saledate", o.s("time"),
				"status", o.s("status"),
				"shippingaddress", m("name", a.s("name"), "country", a.s("country"), "state", a.s("state"),
						"address1", a.s("address1"), "city", a.s("city"), "zipcode", a.s("zipcode"),
						"phone", a.s("phone"), "countrycode", a.s("countrycode")),
				"trackingdetails", t == null
						? m("shippingdate", "", "couriername", "", "courierservice", "", "trackingid", "", "notes", "")
						: m("shippingdate", t.s("shippingdate"), "couriername", t.s("couriername"),
								"courierservice", t.s("courierservice"), "trackingid", t.s("trackingid"), "notes", t.s("notes")),
				"orderitems", lines);
	}

	/** The keys AlertsFragment's alert and news parsers read, per type. */
	static final Map<String, String> ALERT_KEYS = keys(
			"following", "event_time follower_id follower_name follower_img",
			"adminmessage", "event_time user_name user_img message",
			"tagged", "event_time user_id user_name user_img item_id item_url_150 follower_id follower_name message",
			"save", "collection_id collection_name event_time user_id user_name user_img item_id item_url_150",
			"collections", "event_time user_id user_name user_img collection_id collection_name",
			"itemapproved", "event_time user_name user_img message item_id item_url_150",
			"orderstatus", "event_time user_name user_img message",
			"storefollowing", "event_time follower_id follower_name follower_img store_id store_name",
			"commission", "event_time user_name user_img message");
	static final Map<String, String> NEWS_KEYS = keys(
			"follow", "status event_time follower_id follower_name user_id user_name user_img",
			"story", "story_id story_description story_time user_id user_name user_img product_url likes_count repost_count items",
			"comment", "event_time user_id user_name user_img item_id item_name item_url_150 message",
			"tagged", "event_time user_id user_name user_img item_id item_url_150 message",
			"additem", "event_time user_id user_name user_img item_id item_url_150 itemName store_id store_name",
			"message", "event_time user_id user_name user_img message status_image",
			"itemapproved", "event_time user_name user_img message item_id item_url_150",
			"collectionfollow", "event_time user_id user_name user_img collection_id collectionName item_id itemName item_url_150",
			"collectionsave", "event_time user_id user_name user_img collection_id collectionName item_id itemName item_url_150",
			"addaffliate", "event_time user_id user_name user_img item_id item_url_150 itemName",
			"story_comment", "event_time user_id user_name user_img message");

	/**
	 * An alert or news entry. The event row names its actor (actor "0" is the shop's admin), and
	 * as its type needs: target (the followed user), item_id, store_id, collection_id, story_id,
	 * message, status_image.
	 */
	Map<String, Object> event(State.Row e) {
		State.Row actor = user(e.s("actor"));
		State.Row shown = e.s("type").equals("follow") ? user(e.s("target")) : actor;
		State.Row item = db.find("items", "id", e.s("item_id"));
		State.Row store = db.find("stores", "id", e.s("store_id"));
		State.Row coll = db.find("collections", "id", e.s("collection_id"));
		Map<String, Object> all = m("event_time", e.s("time"), "status", "Following",
				"follower_id", actor == null ? "" : actor.s("id"), "follower_name", actor == null ? "Admin" : actor.s("user_name"),
				"follower_img", userImg(actor),
				"user_id", shown == null ? "" : shown.s("id"), "user_name", shown == null ? "Admin" : shown.s("user_name"),
				"user_img", userImg(shown), "message", e.s("message"), "status_image", e.s("status_image"),
				"item_id", e.s("item_id"), "item_url_150", item == null ? "" : firstPhoto(item),
				"item_name", item == null ? "" : item.s("title"), "itemName", item == null ? "" : item.s("title"),
				"store_id", e.s("store_id"), "store_name", store == null ? "" : store.s("store_name"),
				"collection_id", e.s("collection_id"), "collection_name", coll == null ? "" : coll.s("name"),
				"collectionName", coll == null ? "" : coll.s("name"));
		if (e.s("type").equals("story")) {
			// The news parser reads id and photos of each story entry; an image entry shows its
			// picture as its photo.
			State.Row st = db.find("stories", "id", e.s("story_id"));
			List<Object> entries = new ArrayList<Object>();
			for (State.Row en : st.rows("entries"))
				entries.add(en.s("type").equals("item") ? item(db.find("items", "id", en.s("id")), null)
						: m("id", "", "photos", Arrays.asList(m("item_url_main_150", en.s("details"),
								"item_url_main_original", en.s("details")))));
			all.putAll(m("story_id", st.s("id"), "story_description", st.s("des"), "story_time", st.s("time"),
					"product_url", "http://shop.example/story/" + st.s("id"), "likes_count", "0", "repost_count", "0",
					"items", entries));
		}
		Map<String, Object> out = m("type", e.s("type"));
		String keys = (e.s("kind").equals("alert") ? ALERT_KEYS : NEWS_KEYS).get(e.s("type"));
		for (String k : Arrays.asList(keys.split(" ")))
			out.put(k, all.get(k));
		return out;
	}
}
