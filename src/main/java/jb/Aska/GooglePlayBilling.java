/*
 * Bridges native code to Google Play Billing through a poll-style interface: each request method
 * starts asynchronous work and returns at once, and a matching Get method later hands back the
 * result. Every request passes through StartServiceConnectionIfNeeded, which runs the request
 * directly on a ready client or after a successful connect. When the connect fails, it routes the
 * error into that request's result slot. Each result is kept as a string array or an int, together
 * with a finished flag that the Get method clears, so each result is read once. Product details
 * fetched by RequestProduct are cached, and they must exist before PurchaseProduct can start a
 * purchase flow.
 */
package jb.Aska;

import android.app.NativeActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayBilling implements PurchasesUpdatedListener
{
    /**
     * Activity that builds the client and hosts the purchase screen; it is set only by StartSetup.
     */
    private NativeActivity m_Activity;
    /**
     * Created in StartSetup and used by every other method, so StartSetup must run first.
     */
    private BillingClient m_BillingClient;
    /**
     * The last non-empty product list from a successful detail query; PurchaseProduct looks
     * products up here.
     */
    private List<SkuDetails> m_skuDetailsList;

    /**
     * Builds the client with this object as its purchase listener and pending purchases enabled,
     * then opens the connection with no task. A connect failure in this mode reports nothing,
     * because the failure switch has no case for EXECUTE_MODE_START.
     */
    public void StartSetup(NativeActivity activity)
    {
        m_Activity = activity;
        m_BillingClient = BillingClient.newBuilder(m_Activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        StartServiceConnectionIfNeeded(null, EXECUTE_MODE_START);
    }

    public void destroy()
    {
        // Requires StartSetup to have run, since m_BillingClient is created there.
        m_BillingClient.endConnection();
    }

    // Runs the task right away when connected; otherwise connects first and reports
    // a setup failure through the result slot that belongs to executeMode.
    private void StartServiceConnectionIfNeeded(final Runnable executeOnSuccess, final int executeMode)
    {
        // A ready client runs the task on the calling thread, so a synchronous task can store its
        // result before the request method returns.
        if(m_BillingClient.isReady() == true) {
            if(executeOnSuccess != null) {
                executeOnSuccess.run();
            }
        } else {
            // The task runs later from the setup callback, and only when setup reports OK.
            m_BillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Global.Printf("onBillingSetupFinished() response: " + billingResult.getResponseCode());
                    int nResponseCode = billingResult.getResponseCode();
                    if(nResponseCode == BillingClient.BillingResponseCode.OK) {
                        if(executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    } else {
                        Global.Printf("Billing Error: " + nResponseCode);
                        // executeMode picks which result slot receives the failure code, so the
                        // caller polling that slot sees the error rather than no result at all.
                        switch(executeMode) {
                            case EXECUTE_MODE_PRODUCTDETAIL:
                                SetProductDetailResult(nResponseCode, null);
                                break;
                            case EXECUTE_MODE_PURCHASEPRODUCT:
                                SetPurchaseProductResult(nResponseCode, null);
                                break;
                            case EXECUTE_MODE_QUERYPURCHASES:
                                SetQueryPurchasesResult(nResponseCode, null);
                                break;
                            case EXECUTE_MODE_CONSUMEPRODUCT:
                                // Consume results are a bare int, so the code and the flag are set
                                // directly rather than through a Set method.
                                m_nConsumeProductResult = billingResult.getResponseCode();
                                m_bFinishedConsumeProduct = true;
                                break;
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Only logs; nothing reconnects here, and the next request that finds the
                    // client not ready starts a new connection.
                    Global.Printf("onBillingServiceDisconnected()");
                }
            });
        }
    }

    /**
     * Product type codes passed in by callers; the SKU type choice tests only CONSUMABLE, while
     * ConsumeProduct also tests SUBSCRIPTION.
     */
    public static final int PRODUCT_TYPE_SUBSCRIPTION = 2;
    public static final int PRODUCT_TYPE_CONSUMABLE = 1;
    public static final int PRODUCT_TYPE_UNKNOWN = 0;

    private int m_nBillingErrorCode;

    /**
     * Queries owned purchases of one type; returns 0 at once, and the result arrives through
     * GetQueryPurchasesResult.
     */
    public int QueryPurchases(int productType)
    {
        Global.Printf("QueryPurchases() productType: " + productType);
        // Any type other than CONSUMABLE, including UNKNOWN, is queried as a subscription.
        final String itemType = (productType == PRODUCT_TYPE_CONSUMABLE) ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
        StartServiceConnectionIfNeeded(new Runnable() {
            public void run() {
                // queryPurchases answers synchronously, so with a ready client the result is
                // stored before QueryPurchases returns.
                Purchase.PurchasesResult result = m_BillingClient.queryPurchases(itemType);
                Global.Printf("queryPurchases() response: " + result.getResponseCode());
                SetQueryPurchasesResult(result.getResponseCode(), result.getPurchasesList());
            }
        }, EXECUTE_MODE_QUERYPURCHASES);

        return 0;
    }

    /**
     * Read by GetQueryPurchasesResult only while m_bFinishedQueryPurchases is set; a new result
     * replaces an unread one.
     */
    private String[] m_QueryPurchasesResult;
    private boolean m_bFinishedQueryPurchases = false;
    // Result layout: [0] = response code, then sku, original JSON and signature per purchase.
    private void SetQueryPurchasesResult(int responseCode, List<Purchase> purchases)
    {
        // There are three shapes: an error gives [code]; OK with no purchases gives [code] plus
        // one empty entry; OK with purchases gives the full layout.
        if(responseCode == BillingClient.BillingResponseCode.OK) {
            if(purchases != null && purchases.size() > 0) {
                List<String> strResultList = new ArrayList();
                int nCount = 0;
                for(Purchase purchase : purchases) {
                    Global.Printf("SKU[" + nCount + "] : " + purchase.getSku() + ", " + purchase.getPurchaseState());
                    ++nCount;
                    strResultList.add(purchase.getSku());
                    strResultList.add(purchase.getOriginalJson());
                    strResultList.add(purchase.getSignature());
                }
                int nResultSize = strResultList.size();
                if(nResultSize > 0) {
                    // Example: two purchases fill the list with six strings, so the array has
                    // seven entries: code, sku0, json0, sig0, sku1, json1, sig1.
                    m_QueryPurchasesResult = new String[nResultSize + 1];
                    m_QueryPurchasesResult[0] = String.valueOf(responseCode);
                    int nIndex = 0;
                    while(nIndex < nResultSize) {
                        // The nIndex++ inside the argument copies list entry n into slot n + 1,
                        // which leaves slot 0 for the code.
                        m_QueryPurchasesResult[nIndex + 1] = strResultList.get(nIndex++);
                    }
                } else {
                    m_QueryPurchasesResult = new String[2];
                    m_QueryPurchasesResult[0] = String.valueOf(responseCode);
                    m_QueryPurchasesResult[1] = "";
                }
            } else {
                m_QueryPurchasesResult = new String[2];
                m_QueryPurchasesResult[0] = String.valueOf(responseCode);
                m_QueryPurchasesResult[1] = "";
            }
        } else {
            m_QueryPurchasesResult = new String[1];
            m_QueryPurchasesResult[0] = String.valueOf(responseCode);
        }
        m_bFinishedQueryPurchases = true;
    }
    /**
     * Returns the result once, then null until another result is stored; null also means the
     * request is still running.
     */
    public String[] GetQueryPurchasesResult()
    {
        if(m_bFinishedQueryPurchases == true) {
            m_bFinishedQueryPurchases = false;
            return m_QueryPurchasesResult;
        }
        return null;
    }

    /**
     * Copies the ids into a list and asks for their details of the chosen type; returns 0 at once,
     * and the result comes through GetProductDetailResult.
     */
    public int RequestProduct(String[] ids, int productType)
    {
        Global.Printf("RequestProduct() productType: " + productType);
        final List skuList = new ArrayList();
        for(int i=0; i<ids.length; ++i) {
            Global.Printf("SKU[" + i + "] : " + ids[i]);
            skuList.add(ids[i]);
        }
        // Uses the same mapping as QueryPurchases: only CONSUMABLE selects in-app, and every other
        // value selects subscriptions.
        final String itemType = (productType == PRODUCT_TYPE_CONSUMABLE) ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
        StartServiceConnectionIfNeeded(new Runnable() {
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
                // Details arrive asynchronously in this listener, which stores them through
                // SetProductDetailResult.
                m_BillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        Global.Printf("onSkuDetailsResponse() billingResult: " + billingResult.getResponseCode() + ", " + (skuDetailsList != null ? skuDetailsList.size() : 0) + " count.");
                        SetProductDetailResult(billingResult.getResponseCode(), skuDetailsList);
                    }
                });
            }
        }, EXECUTE_MODE_PRODUCTDETAIL);

        return 0;
    }

    /**
     * Field offsets inside each product's block of SKUDETAIL_MAX entries.
     */
    private final static int SKUDETAIL_PRODUCTID = 0;
    private final static int SKUDETAIL_TITLE = 1;
    private final static int SKUDETAIL_TYPE = 2;
    private final static int SKUDETAIL_DESCRIPTION = 3;
    private final static int SKUDETAIL_PRICE = 4;
    private final static int SKUDETAIL_PRICE_AMOUNT = 5;
    private final static int SKUDETAIL_CURRENCYCODE = 6;
    private final static int SKUDETAIL_MAX = 7;
    private String[] m_ProductDetailResult;
    private boolean m_bFinishedProductDetail;
    // Result layout: [0] = response code, then SKUDETAIL_MAX fields per product.
    private void SetProductDetailResult(int responseCode, List<SkuDetails> skuDetailsList)
    {
        if(responseCode == BillingClient.BillingResponseCode.OK) {
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                // Example: two products give 2 * 7 + 1 = 15 entries; the second product's block
                // starts at 1 * 7 + 1 = 8, so its price text sits at 8 + 4 = 12.
                m_ProductDetailResult = new String[skuDetailsList.size() * SKUDETAIL_MAX + 1];
                m_ProductDetailResult[0] = String.valueOf(responseCode);
                int nIndex = 0;
                for (SkuDetails skuDetail : skuDetailsList) {
                    int nBase = nIndex * SKUDETAIL_MAX + 1;
                    m_ProductDetailResult[nBase + SKUDETAIL_PRODUCTID] = skuDetail.getSku();
                    m_ProductDetailResult[nBase + SKUDETAIL_TITLE] = skuDetail.getTitle();
                    m_ProductDetailResult[nBase + SKUDETAIL_TYPE] = skuDetail.getType();
                    m_ProductDetailResult[nBase + SKUDETAIL_DESCRIPTION] = skuDetail.getDescription();
                    m_ProductDetailResult[nBase + SKUDETAIL_PRICE] = skuDetail.getPrice();
                    // The price in micros as a decimal string, stored alongside the formatted
                    // price text.
                    m_ProductDetailResult[nBase + SKUDETAIL_PRICE_AMOUNT] = String.valueOf(skuDetail.getPriceAmountMicros());
                    m_ProductDetailResult[nBase + SKUDETAIL_CURRENCYCODE] = skuDetail.getPriceCurrencyCode();
                    ++nIndex;
                }
                // The cache is replaced only on a non-empty OK result, so an error or an empty
                // answer keeps the products from an earlier query purchasable.
                m_skuDetailsList = skuDetailsList;
            } else {
                m_ProductDetailResult = new String[2];
                m_ProductDetailResult[0] = String.valueOf(responseCode);
                m_ProductDetailResult[1] = "";
            }
        } else {
            m_ProductDetailResult = new String[1];
            m_ProductDetailResult[0] = String.valueOf(responseCode);
        }
        m_bFinishedProductDetail = true;
    }
    /**
     * Follows the same read-once rule as GetQueryPurchasesResult.
     */
    public String[] GetProductDetailResult()
    {
        if(m_bFinishedProductDetail == true) {
            m_bFinishedProductDetail = false;
            return m_ProductDetailResult;
        }
        return null;
    }

    /**
     * Searches the list linearly by product id; returns null when nothing is cached or the id is
     * absent.
     */
    private SkuDetails FindSkuDetails(String productId)
    {
        if(m_skuDetailsList != null && m_skuDetailsList.size() > 0) {
            for (SkuDetails skuDetails : m_skuDetailsList) {
                if (skuDetails.getSku().equals(productId)) {
                    return skuDetails;
                }
            }
        }
        return null;
    }

    private boolean m_bFinishedPurchaseProduct;
    /**
     * Starts the purchase screen for a product whose details were cached by an earlier
     * RequestProduct. Returns ITEM_UNAVAILABLE at once when the id is not cached, otherwise 0; the
     * outcome comes through onPurchasesUpdated and GetPurchaseProductResult.
     */
    public int PurchaseProduct(String strProductID, final String strAccountID, final String strDeveloperID)
    {
        Global.Printf("PurchaseProduct() sku: " + strProductID + ", accountId: " + strAccountID + ", developerId: " + strDeveloperID);

        final SkuDetails details = FindSkuDetails(strProductID);
        if(details == null) {
            return BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
        }
        StartServiceConnectionIfNeeded(new Runnable() {
            public void run() {

                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(details);
                // Empty ids are left off the params; neither string may be null, since isEmpty is
                // called on both.
                if(strAccountID.isEmpty() == false) {
                    builder = builder.setAccountId(strAccountID);
                }
                if(strDeveloperID.isEmpty() == false) {
                    builder = builder.setDeveloperId(strDeveloperID);
                }

                BillingFlowParams params = builder.build();
                m_BillingClient.launchBillingFlow(m_Activity, params);
            }
        }, EXECUTE_MODE_PURCHASEPRODUCT);

        return 0;
    }
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Global.Printf("onPurchasesUpdated() billingResult: " + billingResult.getResponseCode());
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            Global.Printf("onPurchasesUpdated() purchases count: " + purchases.size());
            for(Purchase purchase : purchases) {
                SetPurchaseProductResult(billingResult.getResponseCode(), purchase);
            }
        } else {
            SetPurchaseProductResult(billingResult.getResponseCode(), null);
        }
    }
    /**
     * Layout: [code, original JSON, signature], with both purchase entries null when no purchase
     * is given; setup failures in purchase mode also land here.
     */
    public void SetPurchaseProductResult(int responseCode, Purchase purchase)
    {
        m_PurchaseProductResult = new String[3];
        m_PurchaseProductResult[0] = String.valueOf(responseCode);
        if(purchase != null) {
            m_PurchaseProductResult[1] = purchase.getOriginalJson();
            m_PurchaseProductResult[2] = purchase.getSignature();
        } else {
            m_PurchaseProductResult[1] = null;
            m_PurchaseProductResult[2] = null;
        }
        m_bFinishedPurchaseProduct = true;
    }

    private String[] m_PurchaseProductResult;
    public String[] GetPurchaseProductResult()
    {
        if(m_bFinishedPurchaseProduct == true) {
            m_bFinishedPurchaseProduct = false;
            return m_PurchaseProductResult;
        }

        return null;
    }

    // Consumables are consumed, subscriptions are acknowledged.
    public int ConsumeProduct(final String strPurchaseToken, final int productType)
    {
        Global.Printf("ConsumeProduct() productType: " + productType + ", purchaseToken: " + strPurchaseToken);
        // Both branches report into the same int slot; a productType that is neither consumable
        // nor subscription calls nothing, so the flag stays clear and polling keeps returning -1.
        StartServiceConnectionIfNeeded(new Runnable() {
            public void run() {
                if (productType == PRODUCT_TYPE_CONSUMABLE) {
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(strPurchaseToken)
                                    .build();
                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            Global.Printf("onConsumeResponse() billingResult: " + billingResult.getResponseCode());
                            m_nConsumeProductResult = billingResult.getResponseCode();
                            m_bFinishedConsumeProduct = true;
                        }
                    };
                    m_BillingClient.consumeAsync(consumeParams, listener);
                } else if (productType == PRODUCT_TYPE_SUBSCRIPTION) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(strPurchaseToken)
                                    .build();
                    AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            Global.Printf("onAcknowledgePurchaseResponse() billingResult: " + billingResult.getResponseCode());
                            m_nConsumeProductResult = billingResult.getResponseCode();
                            m_bFinishedConsumeProduct = true;
                        }
                    };

                    m_BillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                }
            }
        }, EXECUTE_MODE_CONSUMEPRODUCT);

        return 0;
    }

    private int m_nConsumeProductResult;
    private boolean m_bFinishedConsumeProduct;
    /**
     * Returns the response code once, then -1 until the next result; -1 also covers a request
     * still running.
     */
    public int GetConsumeProductResult()
    {
        if(m_bFinishedConsumeProduct == true) {
            m_bFinishedConsumeProduct = false;
            return m_nConsumeProductResult;
        }
        return -1;
    }

    private static final int EXECUTE_MODE_START = 0;
    private static final int EXECUTE_MODE_PRODUCTDETAIL = 1;
    private static final int EXECUTE_MODE_QUERYPURCHASES = 2;
    private static final int EXECUTE_MODE_PURCHASEPRODUCT = 3;
    private static final int EXECUTE_MODE_CONSUMEPRODUCT = 4;
}
