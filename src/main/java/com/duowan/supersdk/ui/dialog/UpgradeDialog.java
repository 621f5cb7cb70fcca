/*
 * Shows an upgrade prompt and tracks the download it starts. The constructor builds the card from
 * getBoldView, then creates MyHandler on the main looper with the progress views and registers the
 * dialog as the AppDownFactory download callback; setUpdateEntity must be called before show to
 * fill the texts and attach the confirm action. Confirm either opens the entity's URL in a viewer
 * or starts a download and swaps the description for the progress bar and size labels. Download
 * callbacks become messages to MyHandler, which updates those views or shows a failure toast.
 */
package com.duowan.supersdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.supersdk.download.ActivityCallBack;
import com.duowan.supersdk.download.AppDownFactory;
import com.duowan.supersdk.download.DefaultDownObserver;
import com.duowan.supersdk.entity.SdkUpdateEntity;
import com.duowan.supersdk.util.JUtils;
import com.duowan.supersdk.util.UIUtils;

public class UpgradeDialog implements ActivityCallBack {
    protected SdkUpdateEntity entity;
    protected Dialog dialog;
    private TextView mTitleView;
    private TextView mContentView;
    private TextView mConfirm;
    private Context context;
    // 下载进度条
    private ProgressBar mProgressBar;
    private TextView mdowningSize;
    private TextView mPkgSize;

    /**
     * Bound to the main looper, so the download callbacks below send it messages instead of
     * changing views themselves.
     */
    private MyHandler myHandler;

    public UpgradeDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout rel = new RelativeLayout(context);
        rel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        int width = (int) (UIUtils.getScreenWidth(context) * 0.8);
        int height = UIUtils.dp2px(context, 300);
        LayoutParams params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // An exception while building the view is printed and the dialog carries on with an empty
        // container.
        try {
            rel.addView(getView(context), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setContentView(rel);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Height wraps the content here, unlike the full-height text dialogs; the card itself is
        // still 300 dp tall.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        // Must come after getView, because the handler keeps mdowningSize and mProgressBar as they
        // are at this moment.
        myHandler = new MyHandler(Looper.getMainLooper(), mdowningSize, mProgressBar);
        // Registering in the constructor means this dialog receives download callbacks from the
        // moment it exists.
        registerDownload();
    }

    protected View getBoldView(Context context) {
        RelativeLayout parant = new RelativeLayout(context);
        parant.setBackgroundColor(Color.parseColor("#ffffff"));
        int margin = UIUtils.dp2px(context, 16);
        parant.setPadding(margin, margin, margin, margin);

        mTitleView = new TextView(context);
        // Fixed ids let the RelativeLayout rules below place views relative to one another by id.
        mTitleView.setId(1000001);
        RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mTitleView.setTextColor(Color.parseColor("#464646"));
        mTitleView.setTextSize(18);
        mTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTitleView.setGravity(Gravity.CENTER);

        View line = new View(context);
        line.setId(1000007);
        RelativeLayout.LayoutParams paramsLine = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        paramsLine.addRule(RelativeLayout.BELOW, mTitleView.getId());
        paramsLine.topMargin = UIUtils.dp2px(context, 10);
        line.setBackgroundColor(Color.parseColor("#aeaeae"));

        mContentView = new TextView(context);
        mContentView.setId(1000002);
        RelativeLayout.LayoutParams paramsContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsContent.addRule(RelativeLayout.BELOW, mTitleView.getId());
        paramsContent.topMargin = UIUtils.dp2px(context, 20);
        mContentView.setTextColor(Color.parseColor("#494848"));
        mContentView.setLineSpacing(1, 1.5f);

        mProgressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setId(1000003);
        RelativeLayout.LayoutParams paramsProgress = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The progress bar sits 20 dp under the title, the same spot as the description; only one
        // of them is visible at a time, the description before confirm and the bar after.
        paramsProgress.addRule(RelativeLayout.BELOW, mTitleView.getId());
        paramsProgress.topMargin = UIUtils.dp2px(context, 20);

        mdowningSize = new TextView(context);
        mdowningSize.setId(1000004);
        RelativeLayout.LayoutParams paramsDownSize = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Downloaded size on the left and total size aligned right share the row under the
        // progress bar, both starting at 0.0M.
        paramsDownSize.addRule(RelativeLayout.BELOW, mProgressBar.getId());
        mdowningSize.setText("0.0M");

        mPkgSize = new TextView(context);
        mPkgSize.setId(1000005);
        RelativeLayout.LayoutParams paramsSize = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsSize.addRule(RelativeLayout.BELOW, mProgressBar.getId());
        paramsSize.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mPkgSize.setText("0.0M");

        mConfirm = new TextView(context);
        mConfirm.setId(1000006);
        RelativeLayout.LayoutParams paramsconfirm = new RelativeLayout.LayoutParams(UIUtils.dp2px(context, 60), UIUtils.dp2px(context, 38));
        paramsconfirm.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The confirm button is pinned to the card's bottom with a 35 dp gap.
        paramsconfirm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsconfirm.bottomMargin = UIUtils.dp2px(context, 35);
        mConfirm.setText("确定");
        mConfirm.setTextColor(Color.parseColor("#ffffff"));
        mConfirm.setTextSize(16);
        mConfirm.setBackgroundColor(Color.parseColor("#F4732c"));
        mConfirm.setGravity(Gravity.CENTER);

        parant.addView(mTitleView, paramsTitle);
        parant.addView(mContentView,paramsContent);
        parant.addView(mProgressBar, paramsProgress);
        parant.addView(mdowningSize, paramsDownSize);
        parant.addView(mPkgSize, paramsSize);
        parant.addView(mConfirm, paramsconfirm);
        // Being added last, the divider is drawn over any sibling it overlaps.
        parant.addView(line,paramsLine);
        return parant;
    }

    protected View getView(Context context) {
        return getBoldView(context);
    }

    /**
     * Expects entity and its data to be present; the progress views start hidden, and the total
     * size label is filled now so it is ready when a download begins.
     */
    public UpgradeDialog setUpdateEntity(final SdkUpdateEntity entity) {
        this.entity = entity;
        mTitleView.setText(this.entity.getData().getTitle());
        mContentView.setText(entity.getData().getDescription());
        mProgressBar.setVisibility(View.INVISIBLE);
        mdowningSize.setVisibility(View.INVISIBLE);
        mPkgSize.setVisibility(View.INVISIBLE);
        mPkgSize.setText(JUtils.formatApkSize(entity.getData().getPkgsize()));
        mConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != entity) {
                    // A GUIDE url type is opened with ACTION_VIEW and any failure to start the
                    // activity is printed and ignored; every other url type is downloaded through
                    // AppDownFactory, keyed by the url.
                    if (entity.getData().getUrlType().equalsIgnoreCase("GUIDE")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(entity.getData().getUrl()));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The download is created with the url and next version before startDown
                        // is called with the same url.
                        AppDownFactory.getInstance().createDownApp(context, entity.getData().getUrl(), entity.getData().getNextver());
                        AppDownFactory.getInstance().startDown(context, entity.getData().getUrl());
                        mProgressBar.setVisibility(View.VISIBLE);
                        mdowningSize.setVisibility(View.VISIBLE);
                        mPkgSize.setVisibility(View.VISIBLE);
                        // The description is hidden and the progress views are shown in its place.
                        mContentView.setVisibility(View.INVISIBLE);
                    }
                }

            }
        });
        // Forced updates keep the constructor's non-cancelable setting; otherwise the back key can
        // close the dialog.
        if (!entity.getData().isForce()) {
            dialog.setCancelable(true);
        }
        return this;
    }

    private void registerDownload() {
        AppDownFactory.getInstance().registerCallback(context, this);
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    };

    @Override
    public void entryDownList(String id) {
        Log.e("alex", "entryDownList;" + id);
    }

    @Override
    public void start(String id) {
        Log.e("alex", "start;" + id);
    }

    @Override
    public void update(String id, int stateCode, long fileTotalSize, long speed, long downloadSize) {
        // 0: downloading, 2: download finished
        if (stateCode == DefaultDownObserver.STATE_DOWNING) {
            // Nothing is posted for a zero or negative size. Example: 2,621,440 downloaded of a
            // package size of 10,485,760 gives 25.0, sent as arg2 25, with arg1 the raw downloaded
            // amount.
            if (downloadSize > 0) {
                float precent = downloadSize * 100.0F / entity.getData().getPkgsize();
                Message message = Message.obtain();
                message.what = 100;
                message.arg1 = (int) downloadSize;
                message.arg2 = ((int) precent);
                myHandler.sendMessage(message);
            }
        } else if (stateCode == DefaultDownObserver.STATE_FINISH) {
            // On finish the bar is set to 100 and the label to the full package size, whatever the
            // last progress report said.
            Message message = Message.obtain();
            message.what = 100;
            message.arg1 = (int) entity.getData().getPkgsize();
            message.arg2 = 100;
            myHandler.sendMessage(message);
        }
    }

    @Override
    public void stop(String id, long downloadSize) {
    }

    @Override
    public void error(String id, int errorCode, String msg) {
        Log.e("alex", "error;" + id);
        // The id and error details are not passed on; what 200 only triggers the failure toast.
        Message message = Message.obtain();
        message.what = 200;
        myHandler.sendMessage(message);
    }

    /**
     * An inner class, so the failure case reads the dialog's context; the two view fields hold the
     * references handed over when the dialog was built.
     */
    public class MyHandler extends Handler {
        private TextView mdowningSize;
        private ProgressBar mProgressBar;

        public MyHandler(Looper looper, TextView mdowningSize, ProgressBar mProgressBar) {
            super(looper);
            this.mdowningSize = mdowningSize;
            this.mProgressBar = mProgressBar;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // arg1 is the downloaded size shown through formatApkSize and arg2 becomes the bar
                // value; a ProgressBar's default maximum is 100, matching the percentage.
                case 100: {
                    int hasDownLoad = msg.arg1;
                    int precent = msg.arg2;
                    mProgressBar.setProgress(precent);
                    mdowningSize.setText(JUtils.formatApkSize(hasDownLoad));
                }
                break;
                // Shows a short toast, printing and swallowing any exception from showing it;
                // unknown message codes are ignored.
                case 200: {
                    if (context != null) {
                        try {
                            Toast.makeText(context, "更新失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

}
