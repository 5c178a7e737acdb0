/*
 * Splash screen built on the SDK splash base class with a black background; when the splash ends
 * it starts privacyMain and finishes. showPrivacy builds the privacy consent dialog: two keywords
 * in the tips text become blue clickable spans opening TermsActivity. The decline button closes
 * the dialog and the activity. The accept button stores isFirstUse as false in preferences and
 * starts MainActivity.
 */
package com.zenvivel.hgame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quicksdk.QuickSdkSplashActivity;

public class SplashActivity extends QuickSdkSplashActivity {
    /**
     * Read by the accept button in showPrivacy to store the isFirstUse flag.
     */
    SharedPreferences preferences;
    private boolean isFirstUse;

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 重写BackGroundColor方法，以改变背景色
     */
    @Override
    public int getBackgroundColor() {
        return Color.BLACK;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * 重写onSplashStop方法，以在闪屏结束后执行自己自定义的动作
     */
    @Override
    public void onSplashStop() {
        // Finishing removes the splash from the back stack, so back does not return to it.
        startActivity(new Intent(SplashActivity.this, privacyMain.class));
        finish();
    }

    private void showPrivacy() {
        final PrivacyDialog dialog = new PrivacyDialog(this);
        TextView tv_privacy_content = dialog.findViewById(R.id.tv_sprint_content);
        TextView btnNo = dialog.findViewById(R.id.tv_dialog_no);
        TextView btnOK = dialog.findViewById(R.id.tv_dialog_ok);
        // A transparent window background lets the layout's own background show without the
        // default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        String text = getResources().getString(R.string.privacy_tips);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);
        // Both keys must occur in the tips text: indexOf gives -1 otherwise, and setSpan rejects a
        // negative start with an exception.
        int start1 = text.indexOf(key1);
        int start2 = text.indexOf(key2);
        SpannableString spStr = new SpannableString(text);
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
        // Each keyword range gets the same spans: blue color, 14dp size because the second
        // argument marks dip units, and a click span. For example, a key of 14 characters found at
        // index 9 covers 9 to 23.
        spStr.setSpan(colorSpan1, start1, start1 + key1.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        spStr.setSpan(colorSpan2, start2, start2 + key2.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        spStr.setSpan(new AbsoluteSizeSpan(14, true), start1, start1 + key1.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        spStr.setSpan(new AbsoluteSizeSpan(14, true), start2, start2 + key2.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        // Both links open the same TermsActivity; updateDrawState removes the default underline.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, TermsActivity.class);
                startActivity(intent);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, TermsActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spStr.setSpan(clickableSpan1, start1, start1 + key1.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        spStr.setSpan(clickableSpan2, start2, start2 + key2.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_privacy_content.setHighlightColor(Color.TRANSPARENT);//不想要背景颜色可以设为透明
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        tv_privacy_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_content.setText(spStr);
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // The dialog is 80% of the screen width, for example 864 px on a 1080 px wide display.
        lp.width = (int) (dm.widthPixels * 0.8);
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the dialog and the splash activity without saving anything.
                dialog.dismiss();
                finish();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // commit writes synchronously, so the flag is saved before MainActivity starts.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isFirstUse", false);
                editor.commit();
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
