/*
 * Wraps Amazon's in-app purchasing service. Request methods start asynchronous service calls, and
 * polled getters hand back their results. StartSetup registers a listener and asks for user data.
 * The listener's callbacks then call the Set/Add methods, which store each outcome as a flat
 * string array or list and raise a finished flag. Each Get...Result method returns the stored data
 * once, when its flag is set, and clears the flag; otherwise it returns null, so the caller polls
 * after every request. Product detail formatting reads m_strMarketplace, which the user data
 * callback fills in.
 */
package jb.Aska;

import android.app.NativeActivity;
import android.content.Context;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmazonInAppPurchasing{
	/**
	 * Result codes; one is always written as the first element of every result array handed back
	 * by the getters.
	 */
	public static final int RESPONSE_RESULT_OK							= 0;
	public static final int RESPONSE_RESULT_USER_CANCELED				= 1;
	public static final int RESPONSE_RESULT_SERVICE_UNAVAILABLE			= 2;
	public static final int RESPONSE_RESULT_BILLING_UNAVAILABLE			= 3;
	public static final int RESPONSE_RESULT_ITEM_UNAVAILABLE			= 4;
	public static final int RESPONSE_RESULT_DEVELOPER_ERROR				= 5;
	public static final int RESPONSE_RESULT_ERROR						= 6;
	public static final int RESPONSE_RESULT_ITEM_ALREADY_OWNED     		= 7;
	public static final int RESPONSE_RESULT_ITEM_NOT_OWNED				= 8;
	public static final int RESPONSE_RESULT_SERVICE_DISCONNECTED		= -1;
	public static final int RESPONSE_RESULT_FEATURE_NOT_SUPPORTED		= -2;
	public static final int RESPONSE_RESULT_SERVICE_TIMEOUT				= -3;
	
	/**
	 * Offsets of each field inside one product's block of SKUDETAIL_MAX slots in the product
	 * detail array, counted after the leading result code.
	 */
	private static final int SKUDETAIL_PRODUCTID	= 0;
	private static final int SKUDETAIL_TITLE 		= 1;
	private static final int SKUDETAIL_TYPE			= 2;
	private static final int SKUDETAIL_DESCRIPTION 	= 3;
	private static final int SKUDETAIL_PRICE 		= 4;
	private static final int SKUDETAIL_PRICE_NUMBER	= 5;
	private static final int SKUDETAIL_CURRENCYCODE	= 6;
	private static final int SKUDETAIL_MAX			= 7;
	private static final String SKUDETAIL_TYPE_CONSUMABLE ="CONSUMABLE";
	private static final String SKUDETAIL_TYPE_ENTITLED ="ENTITLED";
	private static final String SKUDETAIL_TYPE_SUBSCRIPTION ="SUBSCRIPTION";
	/**
	 * Marketplaces matched in SetProductDetailResult to pick a currency code; any other
	 * marketplace yields an empty currency string.
	 */
	private static final String MARKETPLACE_US = "US";
	private static final String MARKETPLACE_GB = "GB";
	private static final String MARKETPLACE_DE = "DE";
	private static final String MARKETPLACE_ES = "ES";
	private static final String MARKETPLACE_FR = "FR";
	private static final String MARKETPLACE_IT = "IT";
	private static final String MARKETPLACE_JP = "JP";
	private static final String CURRENCYCODE_US = "USD";
	private static final String CURRENCYCODE_GB = "GBP";
	private static final String CURRENCYCODE_DE = "EUR";
	private static final String CURRENCYCODE_ES = "EUR";
	private static final String CURRENCYCODE_FR = "EUR";
	private static final String CURRENCYCODE_IT = "EUR";
	private static final String CURRENCYCODE_JP = "JPY";
	
	/**
	 * Filled by the listener on a successful user data response and set to null when that request
	 * fails or is not supported.
	 */
	public String m_strUserID;
	public String m_strMarketplace;
	/**
	 * Public because the listener sets it directly once the last page of purchase updates has
	 * arrived.
	 */
	public boolean m_bFinishedPurchaseUpdates;
	private boolean m_bFinishedProductDetail;
	private boolean m_bFinishedPurchaseProduct;
	private String[] m_ProductDetailResult;
	private String[] m_PurchaseProductResult;
	private ArrayList<String> m_PurchaseUpdatesArrayList;

	public int StartSetup(final NativeActivity mainActivity){
		PurchasingListener purchasingListener = new AmazonPurchasingListener(this);
		if(purchasingListener == null){
			Global.Printf("purchasingListener is null");
			return -1;
		}
		
		final Context context = mainActivity.getApplicationContext();
		
		// The listener must be registered before getUserData so the user data response, which
		// supplies the marketplace, reaches it.
		PurchasingService.registerListener(context, purchasingListener);
		PurchasingService.getUserData();
		
        Global.Printf("Amazon In-app Purchasing is available. IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
        return RESPONSE_RESULT_OK;
	}

	public void OnResume(){
		// Refreshes user ID and marketplace, since the listener overwrites both fields on every
		// user data response.
		PurchasingService.getUserData();
	}

	public void Dispose(final NativeActivity mainActivity){
	}

	public int RequestProduct(NativeActivity mainActivity, final String[] skuList){
		Global.Printf("RequestProduct called");
		
		// The set drops duplicate SKUs. The OK return only means the request was sent; data
		// arrives later through GetProductDetailResult.
		HashSet<String> skuSets = new HashSet<String>();
		for(int i=0; i<skuList.length; i++){
			skuSets.add(skuList[i]);
		}
		
		PurchasingService.getProductData(skuSets);
		
		return AmazonInAppPurchasing.RESPONSE_RESULT_OK;
	}

	public int PurchaseProduct(NativeActivity mainActivity, final String productID){
		Global.Printf("PurchaseProduct skuName(" + productID + ")");
		
    	// The outcome comes back through the listener's onPurchaseResponse and is read with
    	// GetPurchaseProductResult.
    	PurchasingService.purchase(productID);

        return RESPONSE_RESULT_OK;
	}

	public void SetProductDetailResult(int result, Map<String, Product> productData){
		if(result == RESPONSE_RESULT_OK)
		{
			if(productData != null && productData.size() > 0)
			{
				// Slot 0 holds the result code, then seven slots per product. With two products
				// the array has 15 elements, and the second product's price sits at 1*7+1+4 = 12.
				m_ProductDetailResult = new String[productData.size() * SKUDETAIL_MAX + 1];
				m_ProductDetailResult[0] = String.valueOf(result);

				int count = 0;
				for (Map.Entry<String, Product> entry : productData.entrySet()){
					String price_number = "";
					String first_price = "";
					String title = entry.getValue().getTitle();
					String description = entry.getValue().getDescription();
					// Any product type other than consumable or entitled is reported as a
					// subscription.
					String productType = SKUDETAIL_TYPE_SUBSCRIPTION;
					String currencyCode = "";

					if(entry.getValue().getProductType() == ProductType.CONSUMABLE)		productType = SKUDETAIL_TYPE_CONSUMABLE;
					else if(entry.getValue().getProductType() == ProductType.ENTITLED)	productType = SKUDETAIL_TYPE_ENTITLED;

					// m_strMarketplace is dereferenced here, so a successful user data response
					// must have arrived before product data is formatted.
					if(m_strMarketplace.equals(MARKETPLACE_US))			currencyCode = CURRENCYCODE_US;
					else if(m_strMarketplace.equals(MARKETPLACE_GB))	currencyCode = CURRENCYCODE_GB;
					else if(m_strMarketplace.equals(MARKETPLACE_DE))	currencyCode = CURRENCYCODE_DE;
					else if(m_strMarketplace.equals(MARKETPLACE_ES))	currencyCode = CURRENCYCODE_ES;
					else if(m_strMarketplace.equals(MARKETPLACE_FR))	currencyCode = CURRENCYCODE_FR;
					else if(m_strMarketplace.equals(MARKETPLACE_IT))	currencyCode = CURRENCYCODE_IT;
					else if(m_strMarketplace.equals(MARKETPLACE_JP))	currencyCode = CURRENCYCODE_JP;

					first_price = entry.getValue().getPrice();
					// If the price text holds no digit, extractPrice throws, the exception leaves
					// this method and the finished flag is not set.
					price_number = String.valueOf(extractPrice(first_price));

					m_ProductDetailResult[count * SKUDETAIL_MAX + 1 + SKUDETAIL_PRODUCTID]		= entry.getKey();
					m_ProductDetailResult[count * SKUDETAIL_MAX + 1 + SKUDETAIL_TITLE] 			= title;
					m_ProductDetailResult[count * SKUDETAIL_MAX + 1 + SKUDETAIL_TYPE] 			= productType;
					m_ProductDetailResult[count * SKUDETAIL_MAX + 1 + SKUDETAIL_DESCRIPTION] 	= description;
					m_ProductDetailResult[count * SKUDETAIL_MAX + 1 + SKUDETAIL_PRICE] 			= first_price;
					m_ProductDetailResult[count * SKUDETAIL_MAX + 1 + SKUDETAIL_PRICE_NUMBER] 	= price_number;
					m_ProductDetailResult[count * SKUDETAIL_MAX + 1 + SKUDETAIL_CURRENCYCODE] 	= currencyCode;
					count++;
				}
			}
			else
			{
				// A successful reply with no products gives two elements: the result code and an
				// empty string.
				m_ProductDetailResult = new String[2];
				m_ProductDetailResult[0] = String.valueOf(result);
				m_ProductDetailResult[1] = "";
			}
		}
		else
		{
			// A failed request gives a single element holding only the result code.
			m_ProductDetailResult = new String[1];
			m_ProductDetailResult[0] = String.valueOf(result);
		}
		
		// The flag is raised only after the array is fully built, so a poll never sees a partial
		// result.
		m_bFinishedProductDetail = true;
	}

	/**
	 * Turns display price text into a number. It takes the first digit run plus any following
	 * digits, dots, commas, whitespace or plus signs, then strips spaces. For example, "$1,234.56"
	 * yields 1234.56 and "4,99 €" yields 4.99.
	 */
	private double extractPrice(String priceText) throws InvalidParameterException {
		Pattern pattern = Pattern.compile("(\\d+[[\\.,\\s]\\d+]*)");
		Matcher matcher = pattern.matcher(priceText);
		if (matcher.find()) {
			String found = matcher.group();
			if (found.contains(" ")) {
				found = found.replace(" ", "");
			}
			if (found.contains(",")){
				// A comma counts as a thousands separator when a dot is present or commas repeat,
				// as in "1,234,567" to 1234567. A lone comma is taken as the decimal mark, as in
				// "4,99" to 4.99.
				if (found.contains(".") || found.length()-found.replace(",","").length()>1) {
					found = found.replace(",", "");
				} else {
					found = found.replace(",", ".");
				}
			}
			return Double.parseDouble(found);
		} else {
			throw new InvalidParameterException(priceText + " is not a valid parameter.");
		}
	}

	/**
	 * Hands back the same array once; later calls return null until SetProductDetailResult runs
	 * again.
	 */
	public String[] GetProductDetailResult(){
		if(m_bFinishedProductDetail){
			m_bFinishedProductDetail = false;
			return m_ProductDetailResult;
		}

		return null;
	}

	public void SetPurchaseProductResult(int result, Receipt receipt, UserData userData){
		// Three elements: result code, receipt ID, user ID. Only on OK are the receipt and user
		// data read, so both must be non-null then.
		m_PurchaseProductResult = new String[3];
		
		m_PurchaseProductResult[0] = String.valueOf(result);
		if(result == RESPONSE_RESULT_OK)
		{
			m_PurchaseProductResult[1] = receipt.getReceiptId();
			m_PurchaseProductResult[2] = userData.getUserId();
		}
		else
		{
			m_PurchaseProductResult[1] = null;
			m_PurchaseProductResult[2] = null;
		}

		m_bFinishedPurchaseProduct = true;
	}

	public String[] GetPurchaseProductResult(){
		if(m_bFinishedPurchaseProduct){
			m_bFinishedPurchaseProduct = false;
			return m_PurchaseProductResult;
		}
		return null;
	}

	/**
	 * Always reports the receipt as fulfilled and returns OK without waiting for any reply from
	 * the service.
	 */
	public int ConsumeProduct(NativeActivity mainActivity, final String receiptID){
		Global.Printf("ConsumeProduct receiptID(" + receiptID + ")");
		
		PurchasingService.notifyFulfillment(receiptID, FulfillmentResult.FULFILLED);

		return AmazonInAppPurchasing.RESPONSE_RESULT_OK;
	}

	public int GetPurchaseUpdates(NativeActivity mainActivity, boolean flag){
		Global.Printf("GetPurchaseUpdates called");
		
		// A fresh list starts with a "0" result slot, and the cleared flag makes
		// GetPurchaseUpdatesResult return null until the listener finishes every page.
		m_PurchaseUpdatesArrayList = new ArrayList<String>();
		m_PurchaseUpdatesArrayList.add("0");
		m_bFinishedPurchaseUpdates = false;
		PurchasingService.getPurchaseUpdates(flag);
		return RESPONSE_RESULT_OK;
	}

	public void SetPurchaseUpdatesResult(int result){
		// Overwrites the leading result slot; GetPurchaseUpdates must have created the list first.
		m_PurchaseUpdatesArrayList.set(0, String.valueOf(result));
	}

	/**
	 * Appends three strings per receipt, so a success with two receipts reads ["0", sku1, id1,
	 * user, sku2, id2, user].
	 */
	public void AddPurchaseUpdatesResult(List<Receipt> receiptList, UserData userData){
		for( final Receipt receipt : receiptList ){
			m_PurchaseUpdatesArrayList.add(receipt.getSku());
			m_PurchaseUpdatesArrayList.add(receipt.getReceiptId());
			m_PurchaseUpdatesArrayList.add(userData.getUserId());
		}
	}

	/**
	 * Copies the list into a new array, so later appends do not change an array already returned.
	 */
	public String[] GetPurchaseUpdatesResult(){
		if(m_bFinishedPurchaseUpdates){
			m_bFinishedPurchaseUpdates = false;
			int count = m_PurchaseUpdatesArrayList.size();
			if(count > 0){
				String[] stringList = new String[count];
				for(int i=0; i<count; i++){
					stringList[i] = m_PurchaseUpdatesArrayList.get(i);
				}
				return stringList;
			}
			else{
				String[] stringData = new String[1];
				stringData[0] = "";
				return stringData;
			}
		}
		return null;
	}
}
