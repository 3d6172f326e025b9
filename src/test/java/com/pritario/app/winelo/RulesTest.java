/*
 * Tests of small helpers the screens rely on. DefensiveClass reads JSON fields as text, with "0"
 * or "" for missing, null or wrong-typed values. WineloApplication.getDate turns epoch seconds
 * into relative phrases, and getSize keeps only sizes with stock. PostData.getJSONFromUrl returns
 * null when a request fails, even after a successful call. WineloApplication.dialog with a target
 * class starts that screen on OK, and the two link text views put one ClickableSpan on each marked
 * word.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.pritario.app.adapter.LinkEllipseTextView;
import com.pritario.app.adapter.LinkEnabledTextView;
import com.pritario.app.utils.DefensiveClass;
import com.pritario.app.utils.PostData;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The small rules that the screens rest on: JSON fields as text, relative dates, sizes, text links, requests, dialogs. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void defensiveClassReadsFieldsAsText() throws Exception {
		JSONObject json = new JSONObject("{count:3,text:'abc',none:null}");
		assertEquals("3", DefensiveClass.optInt(json, "count"));
		// A field holding non-numeric text reads as "0", the same as a missing field.
		assertEquals("0", DefensiveClass.optInt(json, "text"));
		assertEquals("0", DefensiveClass.optInt(json, "missing"));
		assertEquals("abc", DefensiveClass.optString(json, "text"));
		// A JSON null reads as "", not as the text "null".
		assertEquals("", DefensiveClass.optString(json, "none"));
		assertEquals("", DefensiveClass.optString(json, "missing"));
	}

	@Test
	public void getDateTellsHowLongAgo() {
		// getDate takes seconds, not milliseconds, so the current time is divided by 1000.
		long now = System.currentTimeMillis() / 1000;
		assertEquals("just now", WineloApplication.getDate(String.valueOf(now - 10)));
		assertEquals("5 minutes ago", WineloApplication.getDate(String.valueOf(now - 5 * 60)));
		assertEquals("3 hours ago", WineloApplication.getDate(String.valueOf(now - 3 * 3600)));
		assertEquals("2 days ago", WineloApplication.getDate(String.valueOf(now - 2 * 86400)));
		// 15 days reads as "2 weeks ago", 95 days as "3 months ago" and 800 days as "2 years ago".
		assertEquals("2 weeks ago", WineloApplication.getDate(String.valueOf(now - 15 * 86400)));
		assertEquals("3 months ago", WineloApplication.getDate(String.valueOf(now - 95 * 86400)));
		assertEquals("2 years ago", WineloApplication.getDate(String.valueOf(now - 800 * 86400)));
		// The literal text "null" gives an empty string.
		assertEquals("", WineloApplication.getDate("null"));
	}

	@Test
	public void getSizeKeepsOnlySizesInStock() {
		ArrayList<HashMap<String, String>> sizes = WineloApplication
				.getSize("[{name:'S',qty:'0',price:'10'},{name:'M',qty:'2',price:'12'}]");
		assertEquals(1, sizes.size());
		assertEquals("M", sizes.get(0).get("name"));
		assertEquals("12", sizes.get(0).get("price"));
		// An empty input gives an empty list.
		assertEquals(0, WineloApplication.getSize("").size());
	}

	@Test
	public void failedRequestGivesNullNotTheLastReply() {
		PostData post = new PostData();
		// A successful call comes first, so the null below shows that the failed call does not
		// return the earlier reply.
		assertNotNull(post.getJSONFromUrl(TestSupport.API + "categorylist", new ArrayList<NameValuePair>()));
		assertNull(post.getJSONFromUrl("http://shop.example:9/dev/api/categorylist", new ArrayList<NameValuePair>()));
	}

	@Test
	public void dialogWithATargetOpensItOnOk() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// The dialog is kept in the static adialog, which is how the test reaches its OK button.
		WineloApplication.dialog(activity, "Alert", "Saved", SocialLoginActivity.class);
		WineloApplication.adialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The start is checked after the main looper runs the work the OK click queued.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SocialLoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void linkViewsReportTheTappedLink() {
		// A one-element array lets the listener lambdas record the tapped text, since a lambda can
		// only capture effectively final locals.
		final String[] tapped = new String[1];
		LinkEnabledTextView alert = new LinkEnabledTextView(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().build());
		alert.setOnTextLinkClickListener((view, text) -> tapped[0] = text);
		// getPattern marks the two given phrases as links before the text is set.
		alert.getPattern("bob", "Summer picks");
		alert.setText("bob saved your product to Summer picks");
		tap(alert, "Summer picks");
		assertEquals("Summer picks", tapped[0]);
		tap(alert, "bob");
		assertEquals("bob", tapped[0]);

		LinkEllipseTextView comment = new LinkEllipseTextView(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().build());
		comment.setOnTextLinkClickListener((view, text) -> tapped[0] = text);
		// Without getPattern, the words starting with @ and # become links.
		comment.setText("nice one @carol #summer");
		tap(comment, "#summer");
		assertEquals("#summer", tapped[0]);
		tap(comment, "@carol");
		assertEquals("@carol", tapped[0]);
		// The plain word "nice" at the start carries no span.
		ClickableSpan[] none = ((Spanned) comment.getText()).getSpans(0, 4, ClickableSpan.class);
		assertEquals(0, none.length);
	}

	/**
	 * Finds the span covering the first occurrence of word, requires exactly one, and calls its
	 * onClick as a tap on it would.
	 */
	private static void tap(TextView view, String word) {
		Spanned text = (Spanned) view.getText();
		int at = text.toString().indexOf(word);
		ClickableSpan[] spans = text.getSpans(at, at + word.length(), ClickableSpan.class);
		assertEquals(1, spans.length);
		spans[0].onClick(view);
	}
}
