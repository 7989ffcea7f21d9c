/*
 * Lets the user type a URL, run a single request against it through the native curl library, and
 * see the raw output. onCreate styles the status bar, wires the toolbar arrow, the clear button,
 * the fetch button and the keyboard Go action, and prefills a default URL. performCurl reads the
 * trimmed URL on the UI thread and runs the blocking request on a new background thread. It posts
 * the text back through the Handler made in onCreate, and onDestroy removes anything still queued
 * on it. The soft keyboard is shown shortly after creation and hidden when a request starts or the
 * screen pauses.
 */
package com.prinevo.libcurl;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prinevo.assitantx.supplier.R;

public class CurlActivity extends AppCompatActivity {
    private EditText urlInput;
    private TextView resultView;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // white status bar
        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds
        // itself and the translucent-status flag is off, so both flags are set first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        // dark status bar icons
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            // The light-status-bar flag exists only from API 23. OR-ing it into the current value
            // keeps every other visibility flag already set.
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curl);
        // A no-argument Handler binds to the looper of the creating thread, here the main thread.
        // Runnables posted from the worker thread in performCurl therefore run where views may be
        // touched.
        handler = new Handler();

        urlInput = findViewById(R.id.urlInput);
        resultView = findViewById(R.id.resultText);
        Button trigger = findViewById(R.id.curlButton);
        ImageView clearUrlInput = findViewById(R.id.clearButton);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("网络连接测试");
        setSupportActionBar(toolbar);

        // left arrow
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        urlInput.setText("https://www.shop.example");
        // Puts the cursor after the prefilled URL so typing continues at its end.
        urlInput.setSelection(urlInput.getText().toString().length());
        trigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performCurl();
            }
        });
        clearUrlInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlInput.setText("");
            }
        });
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME Go action starts a request and is consumed. Returning false for
                // every other action leaves it to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    performCurl();
                    return true;
                }
                return false;
            }
        });
        // Waits 100 ms after creation before taking focus and forcing the keyboard open for the
        // URL field.
        urlInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                urlInput.requestFocus();
                toggleKeyboard(true);
            }
        }, 100);

        LogUtil.log("curl version:" + CurlUtils.getCurlVersion());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any result still queued, so a request finishing after destruction is not delivered
        // through this handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each call starts its own thread, so repeated taps run requests side by side, and the text
     * view shows whichever finishes last.
     */
    private void performCurl() {
        toggleKeyboard(false);
        final String url = urlInput.getText().toString().trim();
        new Thread() {
            @Override
            public void run() {
                final String result = CurlUtils.fetchCurl(CurlActivity.this, url);
                LogUtil.log(url
                        + " \n"
                        + result
                );
                // The result is produced off the main thread, so it is handed back through the
                // main-thread handler before it is written to the view.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultView.setText(result);
                    }
                });
            }
        }.start();
    }

    public void toggleKeyboard(boolean show) { // 显示或收起键盘
        if (show) {
            // Showing forces the keyboard for the URL field, even if the user did not tap it.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(urlInput, InputMethodManager.SHOW_FORCED);
        } else {
            // peekDecorView returns null if the window has no decor yet, and a view without a
            // window token is not attached. In either case there is no keyboard to hide, so
            // nothing is done.
            View curView = getWindow().peekDecorView();
            if (curView != null && curView.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(curView.getWindowToken(), 0);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        toggleKeyboard(false);
    }
}
