/*
 * Shows a privacy policy page in a WebView created in code and added to a container in the layout.
 * The channel type reported by the SDK picks one of two pages. The back button finishes the
 * activity, and onDestroy detaches and destroys the WebView.
 */
package com.zenvivel.hgame;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quicksdk.Extend;

public class TermsActivity extends Activity {
    private WebView web_view;
    private FrameLayout web_view_container;
    ImageView web_backbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android throws when the content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_terms);
        initView();
    }
    private void initView(){

        web_view_container = findViewById(R.id.web_view_container);

        // Created with the application context, so the WebView keeps no reference to this
        // activity.
        web_view = new WebView(getApplicationContext());

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(

                ViewGroup.LayoutParams.MATCH_PARENT,

                ViewGroup.LayoutParams.MATCH_PARENT);
        web_view.setLayoutParams(layoutParams);
        web_view_container.addView(web_view);
        // The channel type string is parsed as an int, and a non-numeric value throws
        // NumberFormatException. Type 32 loads one page and every other type loads the other.
        if(Integer.valueOf( Extend.getInstance().getChannelType())==32){
            web_view.loadUrl("https://privacy.gamestudio.example/lchdyyb_privacy.html");
        }else {
            web_view.loadUrl("https://privacy.gamestudio.example/ztjx_privacy.html");
        }
        web_backbtn = findViewById(R.id.web_backbtn);
        web_backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is taken out of its container before destroy is called on it.
        web_view_container.removeAllViews();
        web_view.destroy();
    }

}
