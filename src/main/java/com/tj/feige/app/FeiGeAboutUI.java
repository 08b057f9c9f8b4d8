/*
 * Shows the about screen with a custom title bar. It puts the app name in the title and version
 * and contact lines in the body, then hands the close button to AboutClickListener.
 */
package com.tj.feige.app;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class FeiGeAboutUI extends FeiGeBaseUI
{
	private Button closeButton;
    public void onCreate(Bundle savedInstanceState)
    {
    	// Must come before super.onCreate and setContentView, because window features cannot be
    	// requested once content exists.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.about);
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		setTitleText("关于" + getString(R.string.app_name));
		String info = "版本:" + getAppVersion() + "\r\n"
				+ "作者:appauthor\r\n" + "邮箱:author@mail.example\r\n"
				+ "QQ:10000000";
		TextView ui = (TextView) findViewById(R.id.about_text);
		ui.setText(info);
        closeButton = (Button) findViewById(R.id.about_close);
        closeButton.setOnClickListener(new AboutClickListener(this));
        loadUserList();
    }    
    
}
