/*
 * Runs the main screen: it applies the saved language, wires buttons for scanning, feedback,
 * rules, golden-card purchase and language switching, and fetches the card list on creation. The
 * cached reply is parsed by ReLoadCards into Global's English and Arabic card lists plus a queue
 * of two image entries per card. A background thread then fills each card's bitmaps from local
 * files or the network, and IconsHandler closes the wait dialog on the main thread. Both scan
 * buttons reach OpenScanner through CheckPermission; the golden one first passes through the
 * billing processor.
 */
package com.norlelin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.norlelin.custom.Global;
import com.norlelin.custom.WebService;
import com.norlelin.custom.cardArray;
import com.norlelin.custom.downloadCardsArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainViewController extends Activity {
	private Button btn_english;
	
	private Button btn_arabic;
	
	private ImageView btn_scan;
	
	private ImageView btn_feedback;
	
	private ImageView btn_rules;
	
	private ImageView btn_scan_golder;
	
	private TextView lbl_feedback;
	
	private TextView lbl_rules;
	
	/**
	 * Holds the request built in get_card_data; its reply arrives through mCallback.
	 */
	private  WebService mWebService;
	
	private  WebService.myCallback mCallback;
	
	/**
	 * When true, the golden button skips billing and opens the scanner at once; it starts false
	 * and nothing here changes it.
	 */
	private boolean isCardTesting = false;
	
	private BillingProcessor bp = null;
	
	/**
	 * Set only by onBillingInitialized; while false, a golden-button click neither buys nor opens
	 * the scanner.
	 */
	private boolean readyToPurchase = false;
	
	/**
	 * Shown while card images load and dismissed by IconsHandler once the download thread posts
	 * its message.
	 */
	private ProgressDialog cancelDialog=null;
	
	/**
	 * Scratch reference: ReLoadCards assigns a fresh instance before each queue entry, so every
	 * list entry is a distinct object.
	 */
	private downloadCardsArray downloadItem = new downloadCardsArray();
	
	/**
	 * Static card folders, assigned on each ReLoadCards run; the ".2" folder receives the English
	 * list's images and ".1" the Arabic list's.
	 */
	private static File EnglishCards = null;

	private static File ArabicCards = null;
	
	private static final String LICENSE_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
	
	private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
	
	private static final String PRODUCT_ID = "golden.cards";
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Consumes the first back press so the main screen is not closed by it; repeats and other
	    // keys go to the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	          return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
	    // The billing processor is released before the activity goes down; Global's cleanup runs
	    // after super.onDestroy.
	    if (bp != null)
	        bp.release();
	    
	    super.onDestroy();
		Global.ReleaseMemoryOnDestory();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Every resume records this screen's name and current display size in Global, so they
		// follow rotation and returns from other screens.
		Global.controllerName = "MainViewController";
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    	Global.deviceHeight = displaymetrics.heightPixels;
    	Global.deviceWidth = displaymetrics.widthPixels;
	}
	
	private void UpdateResources (Locale locale) 
	{
		  // Sets both the JVM default locale and the resources' configuration, so strings loaded
		  // after this call use the chosen language.
		  Locale.setDefault(locale);
		  Configuration config = new Configuration();
		  config.locale = locale;
		  Resources rs = getResources();
		  rs.updateConfiguration(config, rs.getDisplayMetrics());
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The language must be read and applied before setContentView, or the layout would inflate
		// with the previous locale's strings.
		Global.app_language = Global.ReadFileFromAppCache(MainViewController.this, "app_language");
		
		UpdateResources (new Locale(Global.app_language));
		
		setContentView(R.layout.activity_main);

		//#region GET VIEWS TAG ###################

		btn_scan = findViewById(R.id.btn_scan);
		btn_feedback = findViewById(R.id.btn_feedback);
		btn_rules = findViewById(R.id.btn_rules);
		btn_scan_golder = findViewById(R.id.btn_scan_golder);
		
		lbl_feedback = findViewById(R.id.lbl_feedback);
		lbl_rules = findViewById(R.id.lbl_rules);
		
		btn_english = findViewById(R.id.btn_english);
		btn_arabic = findViewById(R.id.btn_arabic);
		
		//#endregion
		
		//#region FONTS SETUP ###################
		
		Global.SetView(getApplicationContext(), btn_english,false);
		Global.SetView(getApplicationContext(), btn_arabic,false);

		Global.SetView(getApplicationContext(), lbl_feedback,false);
		Global.SetView(getApplicationContext(), lbl_rules,false);
		
		//#endregion
		
		//region BILLING PROCESSOR ###############
		
		if(!BillingProcessor.isIabServiceAvailable(this)) {
			Toast.makeText(this, "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16", Toast.LENGTH_SHORT).show();
		}
		
		readyToPurchase = false;
		
		bp = new BillingProcessor(this, LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
	        @Override
	        public void onProductPurchased(String productId, TransactionDetails details) {
	            Global.ShowLog("onProductPurchased: " + productId);
	            
	            Global.isGoldenCardSelected = true;
				CheckPermission();
	        }
	        
	        @Override
	        public void onBillingError(int errorCode, Throwable error) {
	            Global.ShowLog("onBillingError: " + errorCode);
	        }
	        
	        @Override
	        public void onBillingInitialized() {
	        	Global.ShowLog("onBillingInitialized");
	        	readyToPurchase = true;
	        }
	        
	        @Override
	        public void onPurchaseHistoryRestored() {
	        	Global.ShowLog("onPurchaseHistoryRestored");
	            // Only logs owned products and subscriptions; no state here changes on restore.
	            for(String sku : bp.listOwnedProducts())
	                Global.ShowLog("Owned Managed Product: " + sku);
	            
	            for(String sku : bp.listOwnedSubscriptions())
	                Global.ShowLog("Owned Subscription: " + sku);
	        }
	    });
		
		//endregion
		
		//#region ON BUTTON CLICKS ###############
		
		btn_scan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The plain scan clears the golden flag so the scanner runs in normal mode.
				Global.isGoldenCardSelected = false;
				
				CheckPermission();
			}
		});

		btn_feedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(getApplicationContext(), FeedbackViewController.class);
				startActivity(intent);
				if (Global.isAnimatedSwitching) {
					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				}
			}
		});

		btn_rules.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(getApplicationContext(), RulesViewController.class);
				startActivity(intent);
				if (Global.isAnimatedSwitching) {
					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				}
			}
		});

		btn_scan_golder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Purchase path: already-owned product opens the scanner in golden mode, otherwise
				// the billing flow starts and onProductPurchased finishes the job; any billing
				// exception is only logged.
				if(isCardTesting)
				{
					Global.isGoldenCardSelected = true;
					CheckPermission();
				}
				else
				{
					try 
					{
						Global.ShowLog("readyToPurchase = " + readyToPurchase);
						Global.ShowLog("isPurchased = " + bp.isPurchased(PRODUCT_ID));
						if(readyToPurchase)
						{
							if(bp.isPurchased(PRODUCT_ID))
							{
								Global.isGoldenCardSelected = true;
								CheckPermission();
							}
							else
							{
								bp.purchase(MainViewController.this, PRODUCT_ID);
							}
						}
					} 
					catch (Exception e) 
					{
						Global.ShowLog("readyToPurchase-error = " + e.getMessage());
					}
				}
			}
		});
		
		btn_english.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores the choice, applies it, and restarts this screen with CLEAR_TOP plus
				// finish, so the layout is rebuilt with English strings.
				Global.app_language = "en";
				Global.StoreFileToAppCache(getApplicationContext(), Global.app_language, "app_language");
				UpdateResources (new Locale(Global.app_language));
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(getApplicationContext(), MainViewController.class);
				startActivity(intent);
				finish();
				if (Global.isAnimatedSwitching) {
					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				}
			}
		});
		
		btn_arabic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same restart sequence as the English button, with "ar" stored so the next
				// onCreate reads it back.
				Global.app_language = "ar";
				Global.StoreFileToAppCache(getApplicationContext(), Global.app_language, "app_language");
				UpdateResources (new Locale(Global.app_language));
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(getApplicationContext(), MainViewController.class);
				startActivity(intent);
				finish();
				if (Global.isAnimatedSwitching) {
					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				}
			}
		});
		
		//#endregion
		
		get_card_data();
	}
	
	public void CheckPermission() 
	{
        try 
        {
            // Runtime camera permission applies only above Lollipop MR1; older versions, or any
            // exception during the check, go straight to the scanner.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                if (!checkIfAlreadyhavePermission()) 
                {
                    requestForSpecificPermission();
                } 
                else 
                {
                	OpenScanner();
                }
            } 
            else 
            {
            	OpenScanner();
            }
        } 
        catch (Exception ex) 
        {
        	OpenScanner();
        }
    }

    //Method to check permission is already Granted or not

    private boolean checkIfAlreadyhavePermission() 
    {
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    //Method to Request for Permission if not already granted.

    private void requestForSpecificPermission() 
    {
        // Request code 101 must match the case in onRequestPermissionsResult, or the grant would
        // never open the scanner.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 101);
    }

    //Callback with the result of the camera permission request
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
    {
        switch (requestCode) 
        {
	        case 101:
	            //if user granted access open the scanner, else ask again unless the user chose never to be asked
	        	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
	            {
	        		OpenScanner();
	            } 
	            else if (grantResults.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA))
	            {
	            	CheckPermission();
	            }
	            break;
	        default:
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    public void OpenScanner()
    {
    	Intent intent = new Intent();
		// CLEAR_TOP drops any screens above an existing scanner instance so only one stays on the
		// stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(MainViewController.this, ScannerViewController.class);
		startActivity(intent);
		if (Global.isAnimatedSwitching) {
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}
    }
    
	public void get_card_data()
	{
		mCallback = new WebService.myCallback() 
		{
			public void onServiceResponse(String resultString) 
			{
				try 
				{
					// Expects "response", "message" and a "data" string that itself holds JSON;
					// only the "card_list" value is cached, then ReLoadCards reads it back from
					// the cache. Parse errors are swallowed, leaving cards unloaded.
					JSONObject resObj = new JSONObject(resultString);
					WebService.response = resObj.getString("response");
					WebService.message = resObj.getString("message");
					if (WebService.response.equalsIgnoreCase("success"))
					{
						JSONObject infoObj = new JSONObject(resObj.getString("data"));
						Global.StoreFileToAppCache(MainViewController.this, infoObj.getString("card_list"), "card_list");
						ReLoadCards();
					}
					else
					{
						Global.ShowAlertMessage(MainViewController.this, WebService.message);
					}
				}
				catch (Exception e)
				{}
			};
		};
			
		String token_str = Global.ReadFileFromAppCache(getApplicationContext(), "device_token");
		// Without connectivity no request is sent, ReLoadCards never runs, and Global's card lists
		// keep whatever they held before.
		if(Global.CheckInternetConnectivity(MainViewController.this)) 
		{
			try 
			{
				JSONObject postObj = new JSONObject();
				postObj.put("action", "get_all_card_data");
				postObj.put("language_id", getResources().getString(R.string.language_id));
				postObj.put("default_language_id", getResources().getString(R.string.default_language_id));
				postObj.put("device_token", token_str);
				
				// The last two flags are passed to WebService as given; the callback above handles
				// the reply.
				mWebService = new WebService(MainViewController.this, postObj.toString(), mCallback, false, true);
			} 
			catch (Exception e) 
			{}
		}
	}
	
	public void ReLoadCards () {
		
		// Builds the app folder on external storage, then the hidden ".Cards" folder with one
		// subfolder per language list.
		File appDirectory = new File( Environment.getExternalStorageDirectory(), getString(R.string.app_name) );
        if (!appDirectory.exists()) 
            appDirectory.mkdir();
        
        File cardsDirectory = new File(appDirectory,".Cards");
        
        if (!cardsDirectory.exists()) 
        	cardsDirectory.mkdirs();
        
        EnglishCards = new File(cardsDirectory,".2");
        if (!EnglishCards.exists()) 
        	EnglishCards.mkdirs();
        
        ArabicCards = new File(cardsDirectory,".1");
        if (!ArabicCards.exists()) 
        	ArabicCards.mkdirs();
        
		String card_list_str = Global.ReadFileFromAppCache(MainViewController.this, "card_list");
		
		// Lists are replaced before parsing, so a parse failure leaves them empty or holding only
		// the cards read before the error.
		Global.cards_en = new ArrayList<cardArray>();
		Global.cards_ar = new ArrayList<cardArray>();
		Global.cardsDownloads = new ArrayList<downloadCardsArray>();
		
		try
		{
			JSONObject cardListObj = new JSONObject(card_list_str);
			
			// Key "1" fills the Arabic list and key "2" the English list; a missing key throws and
			// stops parsing at that point.
			JSONArray cards_ar = cardListObj.getJSONArray("1");
			for (int i = 0; i < cards_ar.length(); i++) {
	             JSONObject c = cards_ar.getJSONObject(i);
	            
	             cardArray tmpArray = new cardArray();
	             
	             tmpArray.back_image = c.getString("back_image");
	             tmpArray.card_id = c.getString("card_id");
	             tmpArray.description = c.getString("description");
	             tmpArray.dislikes_count = c.getString("dislikes_count");
	             tmpArray.front_image = c.getString("front_image");
	             tmpArray.likes_count = c.getString("likes_count");
	             tmpArray.is_golden_card = c.getString("is_golden_card");
	             
	             // Local file name is the URL's last path segment with query and fragment cut off:
	             // a path ending "/img/a1.png?v=2#top" gives "a1.png?v=2#top", then "a1.png", then
	             // "a1.png".
	             String exi_front_card_file = tmpArray.front_image.substring(tmpArray.front_image.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0];
	             String exi_back_card_file = tmpArray.back_image.substring(tmpArray.back_image.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0];
	             
	             File front_card_file = new File(ArabicCards, exi_front_card_file);
	             File back_card_file = new File(ArabicCards, exi_back_card_file);
	             
	             tmpArray.front_file = front_card_file;
	             tmpArray.back_file = back_card_file;
	             tmpArray.front_btmp = null;
	             tmpArray.back_btmp = null;
	             
	             // Keeps the raw JSON object so other screens can read fields not copied above.
	             tmpArray.obj = c;
	             
	             Global.cards_ar.add(tmpArray);
	             
	             Global.ShowLog("front_card_file = " + front_card_file.getAbsolutePath());
	             Global.ShowLog("back_card_file = " + back_card_file.getAbsolutePath());
	             Global.ShowLog("----------------------------------------");
	             
	             // Two queue entries per card, front then back; mainArrayIndex is the card's
	             // position in its own language list, and isEn picks which list the thread writes
	             // into.
	             downloadItem = new downloadCardsArray();
	             downloadItem.file_path = tmpArray.front_image;
	             downloadItem.local_file = tmpArray.front_file;
	             downloadItem.isFront = true;
	             downloadItem.mainArrayIndex = i;
	             downloadItem.isEn = false;
	             Global.cardsDownloads.add(downloadItem);
	             
	             downloadItem = new downloadCardsArray();
	             downloadItem.file_path = tmpArray.back_image;
	             downloadItem.local_file = tmpArray.back_file;
	             downloadItem.isFront = false;
	             downloadItem.mainArrayIndex = i;
	             downloadItem.isEn = false;
	             Global.cardsDownloads.add(downloadItem);
			}
			
			JSONArray cards_en = cardListObj.getJSONArray("2");
			for (int i = 0; i < cards_en.length(); i++) {
	             JSONObject c = cards_en.getJSONObject(i);
	            
	             cardArray tmpArray = new cardArray();
	             
	             tmpArray.back_image = c.getString("back_image");
	             tmpArray.card_id = c.getString("card_id");
	             tmpArray.description = c.getString("description");
	             tmpArray.dislikes_count = c.getString("dislikes_count");
	             tmpArray.front_image = c.getString("front_image");
	             tmpArray.likes_count = c.getString("likes_count");
	             tmpArray.is_golden_card = c.getString("is_golden_card");
	             
	             String exi_front_card_file = tmpArray.front_image.substring(tmpArray.front_image.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0];
	             String exi_back_card_file = tmpArray.back_image.substring(tmpArray.back_image.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0];
	             
	             File front_card_file = new File(EnglishCards, exi_front_card_file);
	             File back_card_file = new File(EnglishCards, exi_back_card_file);
	             
	             tmpArray.front_file = front_card_file;
	             tmpArray.back_file = back_card_file;
	             tmpArray.front_btmp = null;
	             tmpArray.back_btmp = null;
	             
	             tmpArray.obj = c;
	             
	             Global.cards_en.add(tmpArray);
	             
	             Global.ShowLog("front_card_file = " + front_card_file.getAbsolutePath());
	             Global.ShowLog("back_card_file = " + back_card_file.getAbsolutePath());
	             Global.ShowLog("----------------------------------------");
	             
	             downloadItem = new downloadCardsArray();
	             downloadItem.file_path = tmpArray.front_image;
	             downloadItem.local_file = tmpArray.front_file;
	             downloadItem.isFront = true;
	             downloadItem.mainArrayIndex = i;
	             downloadItem.isEn = true;
	             Global.cardsDownloads.add(downloadItem);
	             
	             downloadItem = new downloadCardsArray();
	             downloadItem.file_path = tmpArray.back_image;
	             downloadItem.local_file = tmpArray.back_file;
	             downloadItem.isFront = false;
	             downloadItem.mainArrayIndex = i;
	             downloadItem.isEn = true;
	             Global.cardsDownloads.add(downloadItem);
			}
			
			Global.ShowLog("total_en_cards = " + Global.cards_en.size());
			Global.ShowLog("total_ar_cards = " + Global.cards_ar.size());
			Global.ShowLog("downloaded_card_size = " + Global.cardsDownloads.size());
		}
		catch (Exception e) 
		{}
		
		// With an empty queue no dialog or thread starts, so IconsHandler never runs and the
		// device token update is skipped.
		if(Global.cardsDownloads.size() > 0)
		{
			cancelDialog = new ProgressDialog(MainViewController.this, Global.dialog_theme);
			cancelDialog.setCanceledOnTouchOutside(false);
			cancelDialog.setMessage(getString(R.string.please_wait));
			cancelDialog.setCancelable(false);
			cancelDialog.show();
			
			Runnable download_thread = new Runnable() 
			{
				public void run() 
				{
					// Entries run in queue order: every Arabic front/back pair first, then the
					// English ones, for 2 × (ar + en) entries in all.
					for (int i = 0; i < Global.cardsDownloads.size(); i++) {
						String file_path = Global.cardsDownloads.get(i).file_path;
						int mainArrayIndex = Global.cardsDownloads.get(i).mainArrayIndex;
						File local_file = Global.cardsDownloads.get(i).local_file;
						
						Global.ShowLog("saved_count = " + i);
						
						Bitmap bitmap = null;
						
						// A missing file is fetched and saved as PNG at quality 100; an existing
						// file is decoded from disk instead, so each image is downloaded once.
						if(!local_file.exists())
						{
							bitmap = GetBitmapFromStringPath(file_path);
							 
							try 
							{
								ByteArrayOutputStream outstr = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstr);
								
								local_file.createNewFile();
								try (FileOutputStream fo = new FileOutputStream(local_file)) {
									fo.write(outstr.toByteArray());
								}
							} 
							catch (Exception e) {
								// A failed fetch leaves bitmap null, so compress throws; deleting
								// the file lets the next run try the download again.
								local_file.delete();
							}
						}
						else 
						{
							bitmap = BitmapFactory.decodeFile(local_file.getAbsolutePath());
						}
						
						// The bitmap, possibly null, is always assigned to the card field chosen
						// by language and side.
						if(Global.cardsDownloads.get(i).isEn)
						{
							if(Global.cardsDownloads.get(i).isFront)
							{
								Global.cards_en.get(mainArrayIndex).front_btmp = bitmap;
							}
							else
							{
								Global.cards_en.get(mainArrayIndex).back_btmp = bitmap;
							}
						}
						else
						{
							if(Global.cardsDownloads.get(i).isFront)
							{
								Global.cards_ar.get(mainArrayIndex).front_btmp = bitmap;
							}
							else
							{
								Global.cards_ar.get(mainArrayIndex).back_btmp = bitmap;
							}
						}
					}
					
					// Signals completion through IconsHandler so the dialog is closed on the main
					// thread rather than this worker thread.
					Message msg = new Message();
	                msg.what = 1;
	                IconsHandler.sendMessage(msg);
				}
			};

			Thread trd = new Thread(null, download_thread, "thread");
			trd.start();
		}
	}
	
	/**
	 * Created with the no-argument Handler constructor, so it binds to the looper of the thread
	 * that builds the activity, the main thread.
	 */
	public Handler IconsHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
        {
			switch (msg.what) {
			case 1: 
				try 
				{
					// Closes the wait dialog, then asks Global to update the device token; an
					// exception here is swallowed.
					cancelDialog.dismiss();
					cancelDialog.hide();		
					
					Global.UpdateDeviceToken(MainViewController.this);
				}
				catch (Exception e)
				{}
				super.handleMessage(msg);
				break;
			}
		};
	};
	
	public Bitmap GetBitmapFromStringPath(String image_url)
	{
		// Returns null when the URL is malformed, the stream fails, or the data is not a decodable
		// image; errors are only logged.
		Bitmap bmp = null;
		try
		{
			URL url = new URL(image_url);		
			try (InputStream in = url.openStream()) {
				bmp = BitmapFactory.decodeStream(in);
			}
		} 
        catch (Exception e) 
        {
        	Global.ShowLog("Error = " + e.getMessage());
            e.printStackTrace();
        }
		return bmp;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Lets the billing processor consume the purchase flow's result first; other results go to
	    // the default handling.
	    if (!bp.handleActivityResult(requestCode, resultCode, data)) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}
}
