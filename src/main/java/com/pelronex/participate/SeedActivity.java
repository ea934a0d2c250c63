/*
 * Shows one seed's details loaded from the local database and sends the user on from there.
 * onCreate only reads the intent extras (seed id, source screen, flag, type, code, favorite
 * source) into fields, registers the WeChat API and binds the views. onResume checks the id, fills
 * the views from the seed and its bonus stage, starts the image download and attaches every click
 * listener, so all listeners see the extras stored at creation. Both back handlers turn the stored
 * source screen into a destination activity and tab, then finish this screen. The popups share the
 * menuWindow field, and the invitation popup shares a webpage through the registered api.
 */
package com.pelronex.participate;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fenhong.R;
import com.example.fenhong.SelectPicPopupWindow;
import com.example.fenhong.Util;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.main.ReceiverMainActivity;
import com.pelronex.main.SenderMainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.qr_codescan.MipcaActivityCapture;
import com.pelronex.tabs.FavoriteSeedActivity;
import com.pelronex.tabs.OwnPelronexActivity;
import com.pelronex.tabs.RouteActivity;
import com.pelronex.tasks.AddFavoriteTask;
import com.pelronex.tasks.CodeSubmitTask;
import com.pelronex.tasks.RemoveFavoriteTask;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.URL_UTIL;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

@SuppressLint({ "InlinedApi", "NewApi", "SimpleDateFormat" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SeedActivity extends BaseActivity{

	// Extra keys that callers use; the RouteActivity and scanner intents built below repeat the
	// same literal strings "SEED_ID" and "ACTIVITY_FROM", so renaming one means changing both.
	public static final String EXTRAS_SEED_ID = "SEED_ID";
	public static final String EXTRAS_ACTIVITY_FROM = "ACTIVITY_FROM";
	
	private String seed_id;
	private String activity_from;
	// Fixed at "son"; it is only handed to CodeSubmitTask, while the scanner intents pass the same
	// value as their own literal.
	private String role = "son";
	// These four stay null unless the intent carries them, and they are forwarded unchanged to
	// RouteActivity so that screen can rebuild this one later; type also decides what the
	// introduce button does.
	private String code;
	private String type;
	private String flag;
	private String favorite_activity_from;
	
	// Holds whichever popup was opened last; itemsOnClick dismisses through this field, which
	// works because that listener only belongs to the invitation popup stored here when it opened.
	SelectPicPopupWindow menuWindow;// 弹出框
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private IWXAPI api;
	private Seed seed;
	private TextView tv_seed_name;
	private ImageView tv_seed_img;
	private ImageView invation;
	private TextView tv_seed_amount;
	private Button ib_like_seed;
	private TextView tv_seed_date;
	private TextView tv_seed_desc;
	private TextView textView4;
	private TextView textView5;
	private LinearLayout linlay;
	private LinearLayout linlay1;
	private ImageView imageView1;
	private TextView details;
	private TextView telephone;
	private LinearLayout call_phone;
	private LinearLayout link_url;
	private LinearLayout introduce;
	private LinearLayout sweep;
	private ImageView imageView7;
	private TextView textView7;
	
	// Handed to CodeSubmitTask as it stands.
	private ProgressDialog pd;
	// Same source-to-destination mapping as the no-argument onBackPressed below, but it takes a
	// View so it can act as a click handler; both copies must change together. Example:
	// activity_from "popular" leads to MainActivity with CURRENT_TAB "1" and tab "1".
	public void onBackPressed(View view) {
		Intent i;
		// Each branch matches one source screen name; null or any unmatched value reaches the
		// final else and opens MainActivity on CURRENT_TAB "0".
		if(activity_from != null && activity_from.equals("participate")){
			i = new Intent(SeedActivity.this, MainActivity.class);
			i.putExtra("CURRENT_TAB", "1");
		}else if(activity_from != null && activity_from.equals("record")){
			i = new Intent(SeedActivity.this, MainActivity.class);
			i.putExtra("CURRENT_TAB", "2");
		}else if(activity_from != null && activity_from.equals("MipcaActivityCapture")){
			i = new Intent(SeedActivity.this, MainActivity.class);
			i.putExtra("CURRENT_TAB", "0");
		}else if(activity_from != null && activity_from.equals("favoriteSeedActivity")){
			Log.i("FavoriteSeedActivity", "FavoriteSeedActivity");
			i = new Intent(SeedActivity.this, FavoriteSeedActivity.class);
			// The favorite source is forwarded only when it is non-empty, so FavoriteSeedActivity
			// otherwise gets no "flag" extra.
			if(favorite_activity_from != null && !favorite_activity_from.equals("")){
				i.putExtra("flag", favorite_activity_from);
			}
			
		}else if(activity_from != null && activity_from.equals("ownPelronexActivity")){
			Log.i("OwnPelronexActivity", "OwnPelronexActivity");
			i = new Intent(SeedActivity.this, OwnPelronexActivity.class);
		}else if(activity_from != null && activity_from.equals("SendInvitationActivity")){
			i = new Intent(SeedActivity.this, SenderMainActivity.class);
			// flag "0", "1" or "2" passes through as the "tab" extra; any other value becomes "0".
			if(flag.equals("0")){
				i.putExtra("tab", "0");
			}else if(flag.equals("1")){
				i.putExtra("tab", "1");
			}else if(flag.equals("2")){
				i.putExtra("tab", "2");
			}else{
				i.putExtra("tab", "0");
			}
		}else if(activity_from != null && activity_from.equals("ReceiveInvitationActivity")){
			i = new Intent(SeedActivity.this, ReceiverMainActivity.class);
			if(flag.equals("0")){
				i.putExtra("tab", "0");
			}else if(flag.equals("1")){
				i.putExtra("tab", "1");
			}else if(flag.equals("2")){
				i.putExtra("tab", "2");
			}else{
				i.putExtra("tab", "0");
			}
		}else if(activity_from != null && activity_from.equals("samecity")){
			i = new Intent(SeedActivity.this, MainActivity.class);
			i.putExtra("CURRENT_TAB", "1");
			i.putExtra("tab", "2");
		}else if(activity_from != null && activity_from.equals("popular")){
			i = new Intent(SeedActivity.this, MainActivity.class);
			i.putExtra("CURRENT_TAB", "1");
			i.putExtra("tab", "1");
		}else if(activity_from != null && activity_from.equals("recommended")){
			i = new Intent(SeedActivity.this, MainActivity.class);
			i.putExtra("CURRENT_TAB", "1");
			i.putExtra("tab", "0");
		}else if(activity_from != null && activity_from.equals("RecordActivity")){
			i = new Intent(SeedActivity.this, MainActivity.class);
			i.putExtra("CURRENT_TAB", "2");
			i.putExtra("tab", "0");
		}else if(activity_from != null && activity_from.equals("RecordSeedActivity")){
			i = new Intent(SeedActivity.this, MainActivity.class);
			i.putExtra("CURRENT_TAB", "2");
			i.putExtra("tab", "2");
		}else if(activity_from != null && activity_from.equals("RecordPelronexActivity")){
			i = new Intent(SeedActivity.this, MainActivity.class);
			i.putExtra("CURRENT_TAB", "2");
			i.putExtra("tab", "1");
		}else{
			i = new Intent(SeedActivity.this, MainActivity.class);
			i.putExtra("CURRENT_TAB", "0");
		}
		
		// The target starts first and then this screen finishes, so the user lands on the chosen
		// tab instead of popping the back stack.
		startActivity(i);
		SeedActivity.this.finish();
	}
	@Override
	public void onBackPressed() {
		
		Intent i;
		if(activity_from != null && activity_from.equals("participate")){
			i = new Intent(SeedActivity.this, MainActivity.class);
			i.putExtra("CURRENT_TAB", "1");
		}else if(activity_from != null && activity_from.equals("record")){
			i = new Intent(SeedActivity.this, MainActivity.class);
			i.putExtra("CURRENT_TAB", "2");
		}else if(activity_from != null && activity_from.equals("MipcaActivityCapture")){
			i = new Intent(SeedActivity.this, MainActivity.class);
			i.putExtra("CURRENT_TAB", "0");
		}else if(activity_from != null && activity_from.equals("favoriteSeedActivity")){
			Log.i("FavoriteSeedActivity", "FavoriteSeedActivity");
			i = new Intent(SeedActivity.this, FavoriteSeedActivity.class);
			if(favorite_activity_from != null && !favorite_activity_from.equals("")){
				i.putExtra("flag", favorite_activity_from);
			}
		}else if(activity_from != null && activity_from.equals("ownPelronexActivity")){
			i = new Intent(SeedActivity.this, OwnPelronexActivity.class);
		}else if(activity_from != null && activity_from.equals("SendInvitationActivity")){
			i = new Intent(SeedActivity.this, SenderMainActivity.class);
			if(flag.equals("0")){
				i.putExtra("tab", "0");
			}else if(flag.equals("1")){
				i.putExtra("tab", "1");
			}else if(flag.equals("2")){
				i.putExtra("tab", "2");
			}else{
				i.putExtra("tab", "0");
			}
		}else if(activity_from != null && activity_from.equals("ReceiveInvitationActivity")){
			i = new Intent(SeedActivity.this, ReceiverMainActivity.class);
			if(flag.equals("0")){
				i.putExtra("tab", "0");
			}else if(flag.equals("1")){
				i.putExtra("tab", "1");
			}else if(flag.equals("2")){
				i.putExtra("tab", "2");
			}else{
				i.putExtra("tab", "0");
			}
		}else if(activity_from != null && activity_from.equals("samecity")){
			i = new Intent(SeedActivity.this, MainActivity.class);
			i.putExtra("CURRENT_TAB", "1");
			i.putExtra("tab", "2");
		}else if(activity_from != null && activity_from.equals("popular")){
			i = new Intent(SeedActivity.this, MainActivity.class);
			i.putExtra("CURRENT_TAB", "1");
			i.putExtra("tab", "1");
		}else if(activity_from != null && activity_from.equals("recommended")){
			i = new Intent(SeedActivity.this, MainActivity.class);
			i.putExtra("CURRENT_TAB", "1");
			i.putExtra("tab", "0");
		}else if(activity_from != null && activity_from.equals("RecordActivity")){
			i = new Intent(SeedActivity.this, MainActivity.class);
			i.putExtra("CURRENT_TAB", "2");
			i.putExtra("tab", "0");
		}else if(activity_from != null && activity_from.equals("RecordSeedActivity")){
			i = new Intent(SeedActivity.this, MainActivity.class);
			i.putExtra("CURRENT_TAB", "2");
			i.putExtra("tab", "2");
		}else if(activity_from != null && activity_from.equals("RecordPelronexActivity")){
			i = new Intent(SeedActivity.this, MainActivity.class);
			i.putExtra("CURRENT_TAB", "2");
			i.putExtra("tab", "1");
		}else{
			i = new Intent(SeedActivity.this, MainActivity.class);
			i.putExtra("CURRENT_TAB", "0");
		}
		
		startActivity(i);
		SeedActivity.this.finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seed_test);
		
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		
		Intent intent = getIntent();
		seed_id = intent.getStringExtra(EXTRAS_SEED_ID);
		activity_from = intent.getStringExtra(EXTRAS_ACTIVITY_FROM);
		// Each optional extra overwrites its field only when present, leaving the field null
		// otherwise.
		if(intent.getStringExtra("flag") != null){
			flag =intent.getStringExtra("flag");
		}
		if(intent.getStringExtra("type") != null){
			type =intent.getStringExtra("type");
		}
		if(intent.getStringExtra("code") != null){
			code = intent.getStringExtra("code");
		}
		if(intent.getStringExtra("favorite_activity_from") != null){
			favorite_activity_from = intent.getStringExtra("favorite_activity_from");
		}
		
		// Registered once here; itemsOnClick later sends its share request through this api.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
		
		tv_seed_name = (TextView)findViewById(R.id.tv_seed_name);
		tv_seed_img = (ImageView)findViewById(R.id.tv_seed_img);
		invation = (ImageView)findViewById(R.id.inv);
		tv_seed_amount = (TextView)findViewById(R.id.tv_seed_amount);
		ib_like_seed = (Button)findViewById(R.id.ib_like_seed);
		tv_seed_date = (TextView)findViewById(R.id.tv_seed_date);
		tv_seed_desc = (TextView)findViewById(R.id.tv_seed_desc);
		textView4 = (TextView)findViewById(R.id.textView4);
		textView5 = (TextView)findViewById(R.id.textView5);
		linlay = (LinearLayout)findViewById(R.id.linlay);
		linlay1 = (LinearLayout)findViewById(R.id.linlay1);
		details = (TextView)findViewById(R.id.details);
		imageView1 = (ImageView)findViewById(R.id.imageView1);
		telephone = (TextView)findViewById(R.id.telephone);
		call_phone = (LinearLayout)findViewById(R.id.call_phone);
		link_url = (LinearLayout)findViewById(R.id.link_url);
		introduce = (LinearLayout)findViewById(R.id.introduce);
		sweep = (LinearLayout)findViewById(R.id.sweep);
		imageView7 = (ImageView)findViewById(R.id.imageView7);
		textView7 = (TextView)findViewById(R.id.textView7);
		
		// Enabled so the click and long-click listeners attached in onResume receive events.
		details.setEnabled(true);
	}
	@Override
	protected void onDestroy() {

		// Nothing to release here: both onResume paths close the database they open.
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Runs on every return to the front, so the database is reopened, the seed reloaded and
		// every listener replaced, since setOnClickListener keeps only the latest one.
		super.onResume();
		
		DatabaseImp db = new DatabaseImp(this);
		db.open();
		
		
		Log.i("SeedActivity", "Seed id: " +seed_id);
		
		
		// Only digit strings pass: "1024" is accepted, while "abc", "12a" or "" close the database
		// and send the user to MainActivity tab 0 with a message, finishing before Long.parseLong
		// is reached.
		Pattern pattern= Pattern.compile("[0-9]+");
	    if (!pattern.matcher(seed_id).matches()){
	    	db.close();
	    	Intent messageIntent = new Intent(SeedActivity.this, MainActivity.class);
	    	messageIntent.putExtra("CURRENT_TAB", "0");
			messageIntent.putExtra("msg", "好像不是这个二维码哦~");
			startActivity(messageIntent);
			SeedActivity.this.finish();
	    }else{
	    	seed = db.get_seed_with_id(Long.parseLong(seed_id));
			
			Bonus_Stage stage = db.get_stage_with_seedid(Long.parseLong(seed_id));
    	    
    	    // A disabled seed swaps linlay for linlay1 and skips all stage-dependent fields.
    	    if(seed.getSeed_status().equals("Disabled")){
    	    	
    	    	linlay.setVisibility(View.GONE);
    	    	linlay1.setVisibility(View.VISIBLE);
    	    }else{
    	    	// An expired stage makes the same swap and also hides the date and the sweep row.
    	    	if(stage.getExpired().equals("true")){
    	    		
    	    		linlay.setVisibility(View.GONE);
    	    		linlay1.setVisibility(View.VISIBLE);
    	    		tv_seed_date.setVisibility(View.GONE);
    	    		sweep.setVisibility(View.GONE);
    	    	}else{
    	    		// The pattern wraps yyyy, MM and dd in literal text, so month and day come out
    	    		// zero-padded, for example 03 and 05.
    	    		tv_seed_date.setText(new SimpleDateFormat("分红活动截止于：yyyy年MM月dd日").format(stage.getExpire_date()));
    	    		// For a recursive stage the invitation button is made visible only when
    	    		// getSupported() is 1; for a non-recursive stage it is always made visible.
    	    		if(stage.getRecursive().equals("true")){
    	    			textView4.setText("逐层返利");
    	    			if(seed.getSupported() == 1){
    	    				
        	    			invation.setVisibility(View.VISIBLE);
        	    		}
        	    	}else{
        	    		textView4.setText("单层返利");
        	    		
        	    		invation.setVisibility(View.VISIBLE);
        	    	}
    	    	}
    	    }
    	    
	    	// Online seeds turn details into a link prompt and hide imageView1; offline seeds show
	    	// the address. Both show the contact.
	    	if(seed.getOnline().equals("true")){
	    		textView5.setText("线上");
	    		details.setText("商品链接： 点击打开链接");
	    		imageView1.setVisibility(View.GONE);
	    		telephone.setText("联系方式： " + seed.getContact());
	    	}else{
	    		textView5.setText("线下");
	    		details.setText("地址： " + seed.getAddress());
	    		telephone.setText("联系方式： " + seed.getContact());
	    	}
	    	
	    	// Runs after the visibility choices above, so a stage without a seed id hides the
	    	// invitation button whatever was decided earlier.
	    	if(stage.getSeed_id() == null){
	    		
	    		invation.setVisibility(View.GONE);
	    	}
	    	
	    	tv_seed_name.setText(seed.getName());
	    	tv_seed_desc.setText(seed.getDescription());
	    	// Appending "" turns the amount into a String before it reaches setText.
	    	tv_seed_amount.setText(stage.getAmount()+"");
	    	
	    	
	    	String imgUrl = URL_UTIL.serverUrl() + "seed_image/" + seed.getImage_str();
	    	
	    	AsyncImageLoader asyncImageLoader = new AsyncImageLoader(getApplicationContext());
	    	
	    	// Downloaded images are cached in a "pelronex" folder on external storage, created
	    	// when missing; if getCanonicalPath throws, no cache folder is set but the download
	    	// below still runs.
	    	File sdCardDir = Environment.getExternalStorageDirectory();
	    	
	    	try {
				File dir = new File(sdCardDir.getCanonicalPath()+ "/pelronex");
				if(!dir.exists()){
					dir.mkdirs();
				}
				asyncImageLoader.setCachedDir(sdCardDir.getCanonicalPath()+ "/pelronex");
			} catch (IOException e) {
				e.printStackTrace();
			}
			asyncImageLoader.setCache2File(true);
			asyncImageLoader.downloadImage(imgUrl, true, new AsyncImageLoader.ImageCallback() {
				
		    	public void onImageLoaded(Bitmap bitmap, String imageUrl) {
		    		// A null bitmap means the download failed, so a fallback drawable is shown
		    		// instead.
		    		if(bitmap != null){
		    			tv_seed_img.setImageBitmap(bitmap);
	                }else{
	                    tv_seed_img.setImageResource(R.drawable.picture_fail_small);
	                }
		    	}
			});
	    	
	    	
	    	// A long press copies the shown details text, either the link prompt or the address,
	    	// and returns true to consume the event so the click listener below does not also
	    	// fire.
	    	details.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);  
					cm.setText(details.getText().toString());
					Toast.makeText(getApplicationContext(), "复制成功", Toast.LENGTH_SHORT).show();
					return true;
				}
			});
	    	
	    	// Favorite state is read once per resume and fixes both the button label and which
	    	// task its click starts; the task receives the button itself.
	    	Boolean like = db.favorite_exist(seed_id);
	    	final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    	if(like){
	    		ib_like_seed.setText("取消收藏");
	    		
	    		ib_like_seed.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View view) {
	    				// A null active network means no connection, so a toast is shown instead
	    				// of starting the task.
	    				if (cm.getActiveNetworkInfo() != null) {
		    				SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		    				// An empty username is used when none was ever stored.
		    				String user_account = sharedPref.getString("username", "");
		    				
		    				try{
		    					RemoveFavoriteTask removeFavoriteTask = new RemoveFavoriteTask(SeedActivity.this, user_account,seed_id, ib_like_seed);
		    					// The task runs on a plain new thread; the catch only covers
		    					// errors while building or starting it, not errors inside the
		    					// task's own run.
		    					Thread t = new Thread(removeFavoriteTask);
								
								t.start();
		    				}catch(Exception e){
			    				
			    				Log.e("SubmitCodeActivity", e.toString());
			    				
			    			}
		    				
		    			} else {
		    				Toast.makeText(getApplicationContext(), "网络链接错误", Toast.LENGTH_SHORT).show();
		    			}
					}
	    		});
	    	}else{
	    		ib_like_seed.setText("收  藏");
	    		
	    		ib_like_seed.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View view) {
	    				if (cm.getActiveNetworkInfo() != null) {
		    				SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		    				String user_account = sharedPref.getString("username", "");
		    				
		    				try{
		    					
		    					AddFavoriteTask addFavoriteTask = new AddFavoriteTask(SeedActivity.this, user_account, seed_id, ib_like_seed,0);
		    					Thread t = new Thread(addFavoriteTask);
								
								t.start();
		    				}catch(Exception e){
			    				
			    				Log.e("SubmitCodeActivity", e.toString());
			    				
			    			}
		    				
		    			} else {
		    				Toast.makeText(getApplicationContext(), "网络链接错误", Toast.LENGTH_SHORT).show();
		    			}
					}
	    		});
	    	}
	    	
			// Closed once all reads are done; the listeners below use the already loaded seed
			// object, not the database.
			db.close();
	    
	    invation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Opens the invitation popup wired to itemsOnClick, anchored at the bottom center
				// of the scorll view.
				menuWindow = new SelectPicPopupWindow(SeedActivity.this, itemsOnClick);

            	menuWindow.showAtLocation(SeedActivity.this.findViewById(R.id.scorll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				
			}
		});
	    
	    telephone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// telephone and call_phone open identical popups carrying the contact number, both
				// ending in callPhoneClick.
				menuWindow = new SelectPicPopupWindow(SeedActivity.this, callPhoneClick,seed.getContact(),0);

            	menuWindow.showAtLocation(SeedActivity.this.findViewById(R.id.scorll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				
			}
		});
	    
	    call_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				menuWindow = new SelectPicPopupWindow(SeedActivity.this, callPhoneClick,seed.getContact(),0);

            	menuWindow.showAtLocation(SeedActivity.this.findViewById(R.id.scorll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				
			}
		});
	    
	    // details and link_url act the same: an online seed opens a popup for the sale link, while
	    // an offline seed opens RouteActivity with the address as "end" and all extras forwarded,
	    // then finishes this screen.
	    details.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(seed.getOnline().equals("true")){
		    		menuWindow = new SelectPicPopupWindow(SeedActivity.this, linkUrlClick,seed.getLink_for_sale(),1);

	            	menuWindow.showAtLocation(SeedActivity.this.findViewById(R.id.scorll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		    		
		    	}else{
		    		
		    		Intent i = new Intent(SeedActivity.this, RouteActivity.class);
		    		i.putExtra("ACTIVITY_FROM", activity_from);
		    		i.putExtra("SEED_ID", seed_id);
		    		i.putExtra("end", seed.getAddress());
		    		i.putExtra("type", type);
		    		i.putExtra("code", code);
		    		i.putExtra("flag", flag);
		    		i.putExtra("favorite_activity_from", favorite_activity_from);
		    		SeedActivity.this.startActivity(i);
		    		SeedActivity.this.finish();
		    	}
			}
		});
	    
	    link_url.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(seed.getOnline().equals("true")){
		    		menuWindow = new SelectPicPopupWindow(SeedActivity.this, linkUrlClick,seed.getLink_for_sale(),1);

	            	menuWindow.showAtLocation(SeedActivity.this.findViewById(R.id.scorll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		    		
		    	}else{
		    		
		    		Intent i = new Intent(SeedActivity.this, RouteActivity.class);
		    		i.putExtra("ACTIVITY_FROM", activity_from);
		    		i.putExtra("SEED_ID", seed_id);
		    		i.putExtra("end", seed.getAddress());
		    		i.putExtra("type", type);
		    		i.putExtra("code", code);
		    		i.putExtra("flag", flag);
		    		i.putExtra("favorite_activity_from", favorite_activity_from);
		    		SeedActivity.this.startActivity(i);
		    		SeedActivity.this.finish();
		    	}
			}
		});
	    // type "00" and any other or missing type open the scanner with FLAG_ACTIVITY_CLEAR_TOP
	    // and finish; only "01" and "02" relabel the button and submit the code directly.
	    if(type != null && !type.equals("") && type.equals("00")){
			introduce.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
	        		intent.setClass(SeedActivity.this, MipcaActivityCapture.class);
	        		
	        		intent.putExtra("SEED_ID", seed_id);
	        		intent.putExtra("ROLE_SUBMISSION", "son");
	        		intent.putExtra("ACTIVITY_FROM", activity_from);
	        		intent.putExtra("log", "1");
	        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        		SeedActivity.this.startActivity(intent);
	        		SeedActivity.this.finish();
				}
			});
		}else if(type != null && !type.equals("") && (type.equals("01") || type.equals("02"))){
			imageView7.setVisibility(View.GONE);
			textView7.setText("立即分红");
			// The credentials are read when onResume runs and captured as finals, so later changes
			// in the preferences are seen only after the next resume.
			SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
			final String username = sharedPref.getString("username", "");
			final String password = sharedPref.getString("password", "");
			introduce.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each click builds a fresh CodeSubmitTask carrying the stored code, type and
					// source screen.
					new CodeSubmitTask(SeedActivity.this, username, password, seed_id, role, code, type, activity_from, v, pd).execute();
					
				}
			});
		}else{
			introduce.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
	        		intent.setClass(SeedActivity.this, MipcaActivityCapture.class);
	        		
	        		intent.putExtra("SEED_ID", seed_id);
	        		intent.putExtra("ROLE_SUBMISSION", "son");
	        		intent.putExtra("ACTIVITY_FROM", activity_from);
	        		intent.putExtra("log", "1");
	        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        		SeedActivity.this.startActivity(intent);
	        		SeedActivity.this.finish();
				}
			});
		}
	    }
	    
	}
	// ACTION_CALL places the call directly, without opening the dialer, and needs the CALL_PHONE
	// permission.
	private View.OnClickListener callPhoneClick =  new View.OnClickListener() {
        public void onClick(View v) {
        	
			Intent phone_intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + seed.getContact()));
			SeedActivity.this.startActivity(phone_intent);

        }
    };
    // Opens the sale link with whichever app handles ACTION_VIEW for that URI.
    private View.OnClickListener linkUrlClick =  new View.OnClickListener() {
        public void onClick(View v) {
        	
        	Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(seed.getLink_for_sale()));
    		SeedActivity.this.startActivity(it);

        }
    };
	// The popup is dismissed first, so every button closes it; only imageButton1 goes on to share.
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		    // Falls back to 0 when no user id was stored.
		    final Long user_id = sharedPref.getLong("userid", 0);
            menuWindow.dismiss();
        	switch (v.getId()) {
            case R.id.imageButton1:
            
            	WXWebpageObject webpage = new WXWebpageObject();
        		// The shared link puts the user id and then the seed id in its path, so it names
        		// both the inviter and the seed.
        		webpage.webpageUrl = "http://203.0.113.10/wechat_invent/"+ user_id + "/" + seed.getId(); 
        		WXMediaMessage msg = new WXMediaMessage(webpage);
        		msg.title ="91分红邀请您参与商品分红";
        		msg.description = seed.getName();
        		// The thumbnail is decoded from a bundled logo and converted to bytes for the
        		// message.
        		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo91);
        		msg.thumbData = Util.bmpToByteArray(thumb, true);
        		
        		SendMessageToWX.Req req = new SendMessageToWX.Req();
        		// A timestamped transaction tag lets each share request be told apart.
        		req.transaction = buildTransaction("webpage");
        		req.message = msg;
        		// WXSceneSession sends the message to a chat session rather than posting it to the
        		// timeline.
        		req.scene = SendMessageToWX.Req.WXSceneSession;
        		api.sendReq(req);
            
            	break;
         
            default:
                break;
        }
	 }
		    
	};
	
	// Appends the current time in milliseconds to type, for example "webpage" followed by the
	// millis; a null type gives just the millis.
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
