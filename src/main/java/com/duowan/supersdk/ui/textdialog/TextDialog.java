/*
 * Shows a title and an HTML-rendered body in a dialog the user cannot cancel. The constructor
 * places the view from getView, a white vertical card of 80% screen width and 300 dp height, in
 * the centre of a full-window RelativeLayout with no title bar, no dimming and the soft keyboard
 * hidden. setTitle and setContent return the dialog so calls can be chained before show, which
 * does nothing if it is already showing.
 */
package com.duowan.supersdk.ui.textdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.duowan.supersdk.util.UIUtils;

public class TextDialog {
    protected Dialog dialog;
    private TextView mContentView;
    private TextView mTitleView;

    public TextDialog(Context context) {
        dialog = new Dialog(context);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background means only the white card is visible, and with
            // dimming cleared the content behind stays at full brightness.
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Must precede setContentView, because a window feature cannot be requested once content
        // has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout rel = new RelativeLayout(context);
        rel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // A 720 px wide screen gives a 576 px card; the 300 dp height depends on screen density
        // only.
        int width = (int) (UIUtils.getScreenWidth(context) * 0.8);
        int height = UIUtils.dp2px(context, 300);
        LayoutParams params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Calling the overridable getView from the constructor means a subclass override sees its
        // own fields still at their default values.
        rel.addView(getView(context), params);
        dialog.setContentView(rel);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The window spans the whole screen, so the card stays centred within it.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The back key does not close the dialog, and this class has no call that dismisses it.
        dialog.setCancelable(false);
    }

    protected View getView(Context context) {
        LinearLayout parant = new LinearLayout(context);
        parant.setBackgroundColor(Color.parseColor("#ffffff"));
        parant.setOrientation(LinearLayout.VERTICAL);
        // The content view is created first but added second, so it sits below the title.
        mContentView = new TextView(context);
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.parseColor("#464646"));
        mTitleView.setTextSize(16);
        mTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTitleView.setGravity(Gravity.CENTER);

        // The bold title gets a 45 dp strip; the content takes the rest of the height with 15 dp
        // on each side.
        parant.addView(mTitleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dp2px(
                context, 45)));

        LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        paramsContent.leftMargin = UIUtils.dp2px(context, 15);
        paramsContent.rightMargin = UIUtils.dp2px(context, 15);
        parant.addView(mContentView, paramsContent);
        return parant;
    }

    public TextDialog setTitle(String title) {
        // These views exist only once getView has run; if an override skips creating them, the
        // setters quietly do nothing.
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
        return this;
    }

    public TextDialog setContent(String content) {
        if (mContentView != null) {
            // Html.fromHtml turns markup in the content into styled text, so angle brackets in
            // plain text are read as tags.
            mContentView.setText(Html.fromHtml(content));
        }
        return this;
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    };

}
