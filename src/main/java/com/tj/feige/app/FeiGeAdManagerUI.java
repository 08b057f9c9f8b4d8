/*
 * Shows the points screen where the ad version can be upgraded. onCreate finds the views, then
 * fills three texts with red spans: the offer notice, the current points and the amount still
 * missing. onResume rebuilds the missing-points line. The upgrade button opens a confirm dialog,
 * help shows how to earn points, and loadInterstitialAd starts the upgrade only when points reach
 * adHelper's cost.
 */
package com.tj.feige.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.DialogHelper;

public class FeiGeAdManagerUI extends FeiGeBaseUI 
implements View.OnClickListener{	
    private TextView pointsNoticeText;
    private TextView pointsText;
    private TextView remainText;
    
    private Button upgradeButton;
    
    private Button helpButton;
    private Button refreshButton;
    /**
     * The %s sits at index 5, which prepareContentView's span relies on.
     */
    private final String pointsFormat = "当前积分:%s";

	private int points = 0;

	private final String freeAdFormat = "　　您现在使用的是免费有广告版,现在只需要凑足%s积分就可以免费升级成永久无广告正式版,您还犹豫什么呢!!";
	
	private final String remainFormat = "还差%s积分,就可以免费升级成无广告正式版,加油!";
	
    public void onCreate(Bundle savedInstanceState)
    {
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_manager);
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
  				R.layout.title);
        
        initStorage();
        
        loadUserList();
        
    }

	/**
	 * Views must be found before the text builders below run, as they write into these fields.
	 */
	private void initStorage() {		
        pointsNoticeText = (TextView) findViewById(R.id.points_notice);
        pointsText = (TextView) findViewById(R.id.my_points);

        remainText = (TextView) findViewById(R.id.remain);
        upgradeButton = (Button) findViewById(R.id.upgrade);  
        upgradeButton.setOnClickListener(this);
        
        helpButton = (Button) findViewById(R.id.ym_help);
        helpButton.setOnClickListener(this);

        refreshButton = (Button) findViewById(R.id.refresh);
        refreshButton.setOnClickListener(this);
        initListeners();
        initViewsAndAds();
        prepareContentView();
        initLayout();
	}

	private void initLayout() {
		int cost = adHelper.getUpgradeCost();
		// Hidden only when points are positive and cover the cost, so with a cost of 0 and 0
		// points the line still shows a remainder of 0.
		if(points > 0 && (points - cost >= 0)){
 			remainText.setVisibility(View.GONE);  			 			
 		}			
 		else {
 			int remain = cost - points;
 			SpannableStringBuilder builder = new SpannableStringBuilder( 				
 					String.format(remainFormat, remain));
 			ForegroundColorSpan redSpan = new ForegroundColorSpan(  
 					Color.RED);
 			// Colors just the number that replaces %s at index 2. With a cost of 100 and 0 points,
 			// "100" spans 2 to 5.
 			builder.setSpan(redSpan, 2, 2 + 
 					(new StringBuilder(String.valueOf(remain)).toString().length())
 					, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 			
 			remainText.setText(builder);
 			remainText.setVisibility(View.VISIBLE);			
 		}
		
	}


	private void initViewsAndAds() {
		int cost = adHelper.getUpgradeCost();
		int tips = adHelper.getTips();
		SpannableStringBuilder builder = new SpannableStringBuilder( 				
				String.format(freeAdFormat, cost, cost, tips));
		ForegroundColorSpan redSpan = new ForegroundColorSpan(  
				Color.RED);
		// Index 23 is where %s sits after the two leading full-width spaces, so the span covers
		// the cost digits.
		builder.setSpan(redSpan, 23, 23 + (new StringBuilder(String.valueOf(cost)).toString().length())
				, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		// Indices 9 to 15 cover the six characters naming the free, ad-supported version.
		builder.setSpan(new ForegroundColorSpan(Color.RED), 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// Offset 35 is 12 characters past the cost's start at 23; adding the digit count and
		// taking 6 characters colors the ad-free full version wording. With a cost of 100, the
		// span is 38 to 44.
		builder.setSpan(new ForegroundColorSpan(Color.RED), 35+ ((new StringBuilder(String.valueOf(cost)).toString().length()))
				, 35+ ((new StringBuilder(String.valueOf(cost)).toString().length())) + 6
				, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
        pointsNoticeText.setText(builder); 		
	}

	private void prepareContentView() {
		SpannableStringBuilder builder = new SpannableStringBuilder( 				
				String.format(pointsFormat, points));
		ForegroundColorSpan redSpan = new ForegroundColorSpan(  
				Color.RED);
		builder.setSpan(redSpan, 5, 5 + ((new StringBuilder(String.valueOf(points)).toString().length())) 
		, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		pointsText.setText(builder); 			
	}
    
    @Override
	protected void onResume() {
		super.onResume();		
		initListeners();
	    initLayout();
	}
    private void initListeners() {

	}

	@Override
    public void onClick(View v) {
		// Matched by object identity against the buttons saved in initStorage.
		if(v == upgradeButton){
			initExtras();			
		}else if(v == helpButton){
			showHelp();
		}else if(v == refreshButton){
			initListeners();
		}        		 				
    }
    
    private void initExtras(){    	
    	DialogInterface.OnClickListener positiveListener = new AdManagerConfirmListener(this);
    	DialogInterface.OnClickListener negativeListener = new DismissListener(this); 
    	String title = "免费升级成正式版";
    	String msg = "需要消耗" + adHelper.getUpgradeCost() + "积分?";
    	AlertDialog dialog = new AlertDialog.Builder(this).setIcon(
    			android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(msg).setPositiveButton("我要升级", positiveListener).setNegativeButton("下次吧", negativeListener).create();
    	DialogHelper.installDialogHandler(dialog).show();
    }
    
    void onPointsUpdated(int points)
        {
        	initListeners();
        }

	private void showHelp() {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle("如何获得积分")
				.setMessage("安装并打开推荐的应用可以获得积分,积分达到" + adHelper.getUpgradeCost() + "就可以免费升级成无广告正式版.")
				.setPositiveButton("知道了", new DismissListener(this)).show();
	}

	final void loadInterstitialAd() { 		
		// Compares the same fields initLayout uses, so an upgrade starts only when the missing
		// amount would be 0 or less.
		if(points >= adHelper.getUpgradeCost()){
 	        loadWithProgress("正在升级正式版请稍候...", new DelayTask(this), new UpgradeSuccessCallback(this));				
		}
		else{			
			CommonUtils.showToast(this, "你的积分不够.");	
		} 		
	}    	    	
}
