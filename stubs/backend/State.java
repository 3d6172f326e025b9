// Backend replacement (a stand-in for the app's server): the in-memory state, loaded from seed.json.

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tables of the seed file, each a list of rows. A row holds text values, nested rows and
 * lists. A seed key "X_ago" (seconds before the load) becomes "X" in Unix seconds, so that the
 * seed's times stay recent (e.g. "time_ago" gives a row's "time"). Keys starting with "_" are notes.
 */
class State {

	static class Row extends LinkedHashMap<String, Object> {
		String s(String key) {
			Object v = get(key);
			return v == null ? "" : v.toString();
		}

		@SuppressWarnings("unchecked")
		List<Object> list(String key) {
			Object v = get(key);
			return v == null ? new ArrayList<Object>() : (List<Object>) v;
		}

		@SuppressWarnings("unchecked")
		List<Row> rows(String key) {
			return (List<Row>) (List<?>) list(key);
		}

		Row with(Object... kv) {
			for (int i = 0; i < kv.length; i += 2)
				put((String) kv[i], kv[i + 1]);
			return this;
		}
	}

	final String seedPath;
	final Map<String, List<Row>> tables = new HashMap<String, List<Row>>();
	/** Photos uploaded through addproduct, by image name. */
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	State(String seedPath) throws Exception {
		this.seedPath = seedPath;
		load();
	}

	synchronized void load() throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
		long now = now();
		tables.clear();
		uploads.clear();
		Iterator<?> names = seed.keys();
		while (names.hasNext()) {
			String name = (String) names.next();
			if (!name.startsWith("_"))
				tables.put(name, rows(seed.getJSONArray(name), now));
		}
	}

	private static List<Row> rows(JSONArray array, long now) throws Exception {
		List<Row> list = new ArrayList<Row>();
		for (int i = 0; i < array.length(); i++)
			list.add(row(array.getJSONObject(i), now));
		return list;
	}

	private static Row row(JSONObject o, long now) throws Exception {
		Row r = new Row();
		Iterator<?> keys = o.keys();
		while (keys.hasNext()) {
			String k = (String) keys.next();
			Object v = o.get(k);
			if (k.endsWith("_ago"))
				r.put(k.substring(0, k.length() - 4), Long.toString(now - o.getLong(k)));
			else
				r.put(k, value(v, now));
		}
		return r;
	}

	private static Object value(Object v, long now) throws Exception {
		if (v instanceof JSONObject)
			return row((JSONObject) v, now);
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < a.length(); i++)
				list.add(value(a.get(i), now));
			return list;
		}
		return v.toString();
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	List<Row> t(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<Row>());
	}

	List<Row> where(String table, Predicate<Row> p) {
		return t(table).stream().filter(p).collect(Collectors.toList());
	}

	List<Row> where(String table, String key, String value) {
		return where(table, r -> r.s(key).equals(value));
	}

	/** The first row whose key holds value, or null. */
	Row find(String table, String key, String value) {
		for (Row r : t(table))
			if (r.s(key).equals(value))
				return r;
		return null;
	}

	boolean has(String table, String k1, String v1, String k2, String v2) {
		return t(table).stream().anyMatch(r -> r.s(k1).equals(v1) && r.s(k2).equals(v2));
	}

	/** Adds a row with the next free id and the current time. */
	Row insert(String table, Object... kv) {
		int max = 0;
		for (Row r : t(table))
			max = Math.max(max, Integer.parseInt(r.s("id")));
		Row r = new Row().with("id", Integer.toString(max + 1), "time", Long.toString(now())).with(kv);
		t(table).add(r);
		return r;
	}
}
