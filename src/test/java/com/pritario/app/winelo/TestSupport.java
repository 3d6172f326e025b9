package com.pritario.app.winelo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritario.app.utils.Constants;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.PostData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the tests: the backend replacement's state, a stored session, waiting for the screens. */
public final class TestSupport {

	static final String API = "http://shop.example/dev/api/";

	/** Puts the backend replacement back to its seed state. */
	static void resetBackend() {
		if (new PostData().getJSONFromUrl("http://shop.example/__reset", new ArrayList<NameValuePair>()) == null)
			fail("the backend replacement does not answer");
	}

	/** Posts to the backend replacement as the app does, for reading its state in a test. */
	static JSONObject post(String path, String... fields) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < fields.length; i += 2)
			pairs.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		return new JSONObject(new PostData().getJSONFromUrl(API + path, pairs));
	}

	/** Stores the session of a seeded user the way the login screen does. */
	static void signIn(String userId, String userName, boolean seller) {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("WineloPref", Context.MODE_PRIVATE).edit();
		editor.putBoolean("isLogged", true).putString("userId", userId).putString("userName", userName)
				.putString("Email", userName + "@shop.example").putString("Password", userName + "123")
				.putString("fullname", userName).putString("photo", "http://shop.example/images/user" + userId + ".png")
				.putBoolean("isSeller", seller).commit();
		GetSet.reset();
		GetSet.setLogged(true);
		GetSet.setUserId(userId);
		GetSet.setUserName(userName);
		GetSet.setSeller(seller);
	}

	/** Runs the main looper until the condition holds, while the app's AsyncTasks reach the backend. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for the screen");
			Thread.sleep(50);
		}
	}

	/** Every text shown under the view, for asserting what a screen says. */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView && view.isShown())
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}

	/** Types the text into the field one character at a time, as a keyboard does. */
	static void type(TextView field, String text) {
		for (char c : text.toCharArray())
			field.append(String.valueOf(c));
	}

	/** Taps the linked word (an @user or a #tag) in the text the view shows. */
	static void tapLink(TextView view, String word) {
		android.text.Spanned text = (android.text.Spanned) view.getText();
		for (android.text.style.ClickableSpan span : text.getSpans(0, text.length(), android.text.style.ClickableSpan.class))
			if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word)) {
				span.onClick(view);
				return;
			}
		fail("no link " + word + " in " + text);
	}

	/** The views with this id under the view that are on screen, in layout order. */
	static List<View> shown(View view, int id) {
		List<View> out = new ArrayList<View>();
		if (view.getId() == id && view.isShown())
			out.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(shown(((ViewGroup) view).getChildAt(i), id));
		return out;
	}

	/** Waits for the next screen the activity starts, and returns its intent. */
	static android.content.Intent started(android.app.Activity activity) throws Exception {
		final android.content.Intent[] next = new android.content.Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Puts the backend replacement back to its seed state and the app's static fields back to where
	 * a fresh start leaves them: what the app's sign-out clears, and the tabs, pages, filters and
	 * flags the screens keep between visits. Static fields outlive each test in one JVM.
	 */
	static void resetApp() {
		// what the test before started may still run, and none of it may fill a static list after the reset below
		settle();
		resetBackend();
		// as ProfileFragment's sign-out and WineloApplication.disabledialog clear them
		Constants.Register_Id = null;
		GetSet.reset();
		ProfileFragment.tabPosition = 1;
		ProfileFragment.profileMap.clear();
		ProfileFragment.collections.clear();
		ProfileFragment.CollectionsAry.clear();
		ProfileFragment.CollectionsPhotos.clear();
		ProfileFragment.ProductsAry.clear();
		ProfileFragment.StoryAry.clear();
		ProfileFragment.firstLoad = true;
		AlertsFragment.AlertItems.clear();
		AlertsFragment.NewsItems.clear();
		HomeFragment.MyfeedItems.clear();
		HomeFragment.TrendingItems.clear();
		HomeFragment.MagicItems.clear();
		HomeFragment.cartCount = "0";
		ChooseProducts.selectedItems.clear();
		ChooseProducts.spinItems.clear();
		ChooseProducts.collectionName.clear();
		ChooseProducts.collectionId.clear();
		AddStory.desc = "";
		Constants.itemImgs.clear();
		Constants.itemIds.clear();
		// what the screens keep besides: paging, tabs, filters and one-shot flags
		ProfileFragment.loadmore = false;
		ProfileFragment.collectionPage = ProfileFragment.productPage = ProfileFragment.storyPage = 0;
		ProfileFragment.collectionPreviousTotal = ProfileFragment.productPreviousTotal = ProfileFragment.storyPreviousTotal = 0;
		HomeFragment.loadmore = false;
		HomeFragment.tabPosition = 2;
		HomeFragment.myfeedPage = HomeFragment.trendingPage = HomeFragment.onsalePage = 0;
		HomeFragment.category = "women,men,home";
		HomeFragment.price = "";
		HomeFragment.one = HomeFragment.ten = HomeFragment.hundred = true;
		HomeFragment.currency = "$";
		AlertsFragment.Items.clear();
		AlertsFragment.Comments.clear();
		AlertsFragment.tabPosition = 1;
		AlertsFragment.newsPage = AlertsFragment.alertsPage = 0;
		AlertsFragment.inprogress = AlertsFragment.loadmore = false;
		AlertsFragment.flag = 0;
		SearchFragment.categoryArray.clear();
		CommentsActivity.flag = 1;
		AddStory.fbflag = AddStory.insflag = false;
		AddStory.startActivity = AddProduct.startActivity = SellerSignup.startActivity = true;
		FragmentMainActivity.resumeHome = FragmentMainActivity.resumeSearch = FragmentMainActivity.resumeAlert = false;
		FragmentMainActivity.resumeProfile = FragmentMainActivity.resumeActivity = FragmentMainActivity.openSplash = false;
	}

	/**
	 * Lets the app's AsyncTasks end and runs what they left for the main thread, and cancels the
	 * image loads, whose late display would lay out a screen after its test has ended.
	 */
	static void settle() {
		ImageLoader.getInstance().stop();
		awaitTasks();
		while (!shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).idle();
			awaitTasks();
		}
	}

	/** Waits until the app's AsyncTasks started so far have ended; what they post waits for the main looper. */
	static void awaitTasks() {
		CountDownLatch ended = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
		try {
			if (!ended.await(20, TimeUnit.SECONDS))
				fail("the app's background tasks do not end");
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
