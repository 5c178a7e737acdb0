/*
 * Startup activity that asks for privacy consent before MainActivity opens. It locks portrait
 * mode, then reads a stored first-use flag: if the flag is true or unset it shows the consent
 * dialog, and otherwise it starts MainActivity and finishes. Accepting saves the flag as false and
 * moves on, while declining only closes, so the dialog appears again on the next launch. Two key
 * phrases in the consent text are recolored, resized and made clickable, and each opens
 * TermsActivity.
 */
package com.zenvivel.hgame;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class privacyMain extends Activity {

    /**
     * Both the preference file and the boolean key inside it are named "isFirstUse".
     */
    SharedPreferences preferences;
    private boolean isFirstUse;

    private void showPrivacy() {
        final PrivacyDialog dialog = new PrivacyDialog(this);
        TextView sprint_content = dialog.findViewById(R.id.tv_sprint_content);
        TextView dialogBtn_cancel = dialog.findViewById(R.id.tv_dialog_no);
        TextView dialogBtn_ok = dialog.findViewById(R.id.tv_dialog_ok);
        // A transparent window background leaves only the dialog layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        String tips = getResources().getString(R.string.privacy_tips);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);

        // Each key phrase must occur in privacy_tips: only its first occurrence is styled, and
        // indexOf returns -1 when the phrase is absent, which setSpan rejects.
        int key1Length = key1.length();
        int key2Length = key2.length();
        int indexKey1 = tips.indexOf(key1);
        int indexKey2 = tips.indexOf(key2);

        SpannableString ss = new SpannableString(tips);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), indexKey1, indexKey1 + key1Length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), indexKey2, indexKey2 + key2Length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // With dip set to true, 14 means 14 density-independent pixels, not raw pixels.
        ss.setSpan(new AbsoluteSizeSpan(14, true), indexKey1, indexKey1 + key1Length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(14, true), indexKey2,indexKey2 + key2Length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // Both clickable phrases open the same TermsActivity and leave this dialog open behind it.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(privacyMain.this, TermsActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes ClickableSpan's default underline, so the phrase is marked only by the
                // blue color.
                ds.setUnderlineText(false);
            }
        }, indexKey1, indexKey1 + key1Length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent2 = new Intent(privacyMain.this, TermsActivity.class);
                startActivity(intent2);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, indexKey2, indexKey2 + key2Length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps, and the transparent
        // highlight hides the tap highlight.
        sprint_content.setHighlightColor(Color.TRANSPARENT);
        sprint_content.setMovementMethod(LinkMovementMethod.getInstance());
        sprint_content.setText(ss);


        //对话框宽度设置成屏幕宽度的80%并居中
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // For example, a screen 1080 px wide gives a dialog width of (int)(1080 * 0.8) = 864 px.
        attr.width = (int) (dm.widthPixels * 0.8); //宽度设置为屏幕的0.8
        attr.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(attr);//设置生效

        dialogBtn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining writes nothing, so isFirstUse stays true and the dialog shows again on
                // the next launch.
                dialog.dismiss();
                finish();
            }
        });
        dialogBtn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isFirstUse", false);
                // commit writes the preference synchronously, so the flag is saved before
                // MainActivity starts.
                editor.commit();
                Intent i = new Intent(privacyMain.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Log.d("THIRD_SDK","passing privacyMain");
        preferences = getSharedPreferences("isFirstUse", MODE_PRIVATE);
        // The default of true makes a missing flag count as first use.
        isFirstUse = preferences.getBoolean("isFirstUse", true);
        if (isFirstUse) {
            showPrivacy();
        } else {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            // Finishing this activity takes it off the back stack, so pressing back in
            // MainActivity does not return here.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
