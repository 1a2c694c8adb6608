/*
 * Drives EpicActivity's store bridge under Robolectric against the local Google Play and Amazon
 * stores, with one test per store. Each test calls start for a fresh activity whose installer
 * package picks the store: the asserts expect type 1 for com.android.vending and type 2 for
 * com.amazon.venezia. Store answers are posted to the main looper, so each request is followed by
 * idle before its result is read. Some results are taken on reading, since a second read gives
 * null or -1. Products and paid SKUs added with addTestProduct sit in the stores' static
 * collections and are not cleared between tests.
 */
package jb.Aska;

import android.content.Context;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.android.billingclient.api.BillingClient;
import com.galnetra.crestoria_obt.EpicActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * Moves the main looper forward 48 ms in three 16 ms steps. This runs store callbacks posted
	 * with Handler.post, anything those callbacks post in turn, and a few frames of the activity's
	 * loop.
	 */
	private static void idle() {
		for (int frame = 0; frame < 3; frame++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	/** A new process: the billing objects are made again on the first start. */
	private static EpicActivity start(String installer) {
		// Clearing both static fields makes the activity build its billing objects afresh, so an
		// earlier test's activity can't leave its connection behind.
		AskaActivity.m_GooglePlayBilling = null;
		AskaActivity.m_AmazonInAppPurchasing = null;
		Context context = RuntimeEnvironment.getApplication();
		// This must come before buildActivity, because the store type later read through
		// GetStoreType is expected to match this installer.
		context.getPackageManager().setInstallerPackageName(context.getPackageName(), installer);
		EpicActivity activity = Robolectric.buildActivity(EpicActivity.class).setup().get();
		idle();
		return activity;
	}

	/**
	 * Builds SkuDetails JSON in the form BillingClient.addTestProduct reads. productId is the
	 * store key; price_amount_micros is 1.99 × 1,000,000; type inapp must equal the queried type
	 * for the product to be found.
	 */
	private static String sku(String id) throws Exception {
		return new JSONObject().put("productId", id).put("type", "inapp").put("title", "Gems").put("description", "A bag")
				.put("price", "$1.99").put("price_amount_micros", 1990000).put("price_currency_code", "USD").toString();
	}

	@Test
	public void googlePlayStoreAnswersUnpaidUnlessATestLetsAPurchaseThrough() throws Exception {
		EpicActivity activity = start("com.android.vending");
		// With Google Play selected, the Amazon entry points answer -1.
		assertEquals(1, activity.GetStoreType());
		assertEquals(0, activity.CanPurchaseDevice());
		assertEquals(-1, activity.RequestProduct_Amazon(new String[] {"gem"}));

		// No product has been added yet, so the result is only status 0 and an empty string, and a
		// second read gives null.
		activity.RequestProduct_GooglePlay(new String[] {"gem_cancel"}, 1);
		idle();
		assertArrayEquals(new String[] {"0", ""}, activity.GetProductDetailResult());
		assertNull(activity.GetProductDetailResult());

		// gem_cancel is listed but its purchase ends USER_CANCELED; gem_paid goes through and is
		// signed.
		BillingClient.addTestProduct(sku("gem_cancel"), false);
		BillingClient.addTestProduct(sku("gem_paid"), true);
		activity.RequestProduct_GooglePlay(new String[] {"gem_cancel", "gem_paid"}, 1);
		idle();
		// Each product comes as seven fields after the status: id, title, type, description, price
		// text, micros and currency. Index 8 therefore starts gem_paid.
		assertEquals(Arrays.asList("0", "gem_cancel", "Gems", "inapp", "A bag", "$1.99", "1990000", "USD", "gem_paid"),
				Arrays.asList(activity.GetProductDetailResult()).subList(0, 9));

		// An id that is not among the requested products is refused with 4 at once, with no
		// callback.
		assertEquals(4, activity.PurchaseProduct_GooglePlay("unknown", "", ""));
		// The flow starts (0), but the listener gets USER_CANCELED, read back as status 1 with no
		// purchase fields.
		assertEquals(0, activity.PurchaseProduct_GooglePlay("gem_cancel", "", "player"));
		idle();
		assertArrayEquals(new String[] {"1", null, null}, activity.GetPurchaseProductResult());
		// Type 1 queries inapp purchases; nothing is owned yet, and queryPurchases answers without
		// a callback, so no idle is needed.
		activity.GetPurchases_GooglePlay(1);
		assertArrayEquals(new String[] {"0", ""}, activity.GetPurchasesResult());
		// An unknown token gives ITEM_NOT_OWNED, read back as 8.
		activity.ConsumeProduct("no-such-token", 1);
		idle();
		assertEquals(8, activity.GetConsumeProductResult_GooglePlay());

		activity.PurchaseProduct_GooglePlay("gem_paid", "account", "");
		idle();
		String[] bought = activity.GetPurchaseProductResult();
		assertEquals("0", bought[0]);
		JSONObject purchase = new JSONObject(bought[1]);
		assertEquals("gem_paid", purchase.getString("productId"));
		assertEquals("account", purchase.getString("obfuscatedAccountId"));
		activity.GetPurchases_GooglePlay(1);
		// The owned purchase is listed as sku plus the same two fields as the purchase result;
		// type 2 (subs) finds nothing.
		assertArrayEquals(new String[] {"0", "gem_paid", bought[1], bought[2]}, activity.GetPurchasesResult());
		activity.GetPurchases_GooglePlay(2);
		assertArrayEquals(new String[] {"0", ""}, activity.GetPurchasesResult());
		assertNull(activity.GetPurchasesResult());

		// Consuming the real token gives 0 and removes the purchase, so the second consume gives
		// 8. A consume result reads once, then -1.
		activity.ConsumeProduct(purchase.getString("purchaseToken"), 1);
		idle();
		assertEquals(0, activity.GetConsumeProductResult_GooglePlay());
		assertEquals(-1, activity.GetConsumeProductResult_GooglePlay());
		activity.ConsumeProduct(purchase.getString("purchaseToken"), 2);
		idle();
		assertEquals(8, activity.GetConsumeProductResult_GooglePlay());
	}

	@Test
	public void amazonStoreAnswersUnpaidUnlessATestLetsAPurchaseThrough() {
		// Two price formats: the parsed prices expected below, 1299.99 and 0.99, need thousands
		// separators and decimal commas both handled. Only coins is let through.
		PurchasingService.addTestProduct("coins", new Product(ProductType.CONSUMABLE, "Coins", "A pile", "$1,299.99"), true);
		PurchasingService.addTestProduct("pass", new Product(ProductType.ENTITLED, "Pass", "A season", "0,99 €"), false);
		EpicActivity activity = start("com.amazon.venezia");
		// With Amazon selected, the Google Play entry points answer -1.
		assertEquals(2, activity.GetStoreType());
		assertEquals(-1, activity.CanPurchaseDevice());
		assertEquals(-1, activity.RequestProduct_GooglePlay(new String[] {"coins"}, 1));
		// registerListener takes the marketplace from the default locale's country.
		assertEquals("US", AskaActivity.m_AmazonInAppPurchasing.m_strMarketplace);

		activity.RequestProduct_Amazon(new String[] {"coins", "pass", "missing"});
		idle();
		List<String> details = Arrays.asList(activity.GetProductDetailResult());
		// 15 entries are the status plus seven fields for each of the two found products; missing
		// adds none.
		assertEquals(15, details.size());
		int coins = details.indexOf("coins");
		assertEquals(Arrays.asList("coins", "Coins", "CONSUMABLE", "A pile", "$1,299.99", "1299.99", "USD"), details.subList(coins, coins + 7));
		int pass = details.indexOf("pass");
		// For pass, offsets +2, +4 and +5 are the type, the price text and the parsed price.
		assertEquals(Arrays.asList("ENTITLED", "0,99 €", "0.99"), Arrays.asList(details.get(pass + 2), details.get(pass + 4), details.get(pass + 5)));

		activity.PurchaseProduct_Amazon("missing");
		idle();
		// An unknown SKU gives INVALID_SKU, read back as 4; below, pass is in the store but not
		// let through, so FAILED, read as 6.
		assertArrayEquals(new String[] {"4", null, null}, activity.GetPurchaseProductResult());
		activity.PurchaseProduct_Amazon("pass");
		idle();
		assertArrayEquals(new String[] {"6", null, null}, activity.GetPurchaseProductResult());
		activity.GetPurchaseUpdates_Amazon(true);
		idle();
		// No receipts exist yet, so the updates hold only the status.
		assertArrayEquals(new String[] {"0"}, activity.GetPurchasesResult());

		activity.PurchaseProduct_Amazon("coins");
		idle();
		String[] bought = activity.GetPurchaseProductResult();
		assertEquals("0", bought[0]);
		// The third field is the user id that registerListener builds from the package name.
		assertEquals("local-" + activity.getPackageName(), bought[2]);
		activity.GetPurchaseUpdates_Amazon(false);
		idle();
		assertArrayEquals(new String[] {"0", "coins", bought[1], bought[2]}, activity.GetPurchasesResult());
		assertNull(activity.GetPurchasesResult());
		// Passing the receipt id gives 0 at once, and fulfilment drops the consumable receipt, so
		// the next updates are empty.
		assertEquals(0, activity.ConsumeProduct(bought[1], 0));
		activity.GetPurchaseUpdates_Amazon(true);
		idle();
		assertArrayEquals(new String[] {"0"}, activity.GetPurchasesResult());
	}
}
