/*
 * Shows a web page whose address and title come from the intent's "url" and "title" extras. Load
 * progress appears in the window's progress bar and load errors are shown as a toast. The back key
 * steps back through the page history before leaving the screen.
 */
package cn.solrelin.game.saveMouse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

public class WebViewActivity extends Activity
{
	ProgressBar pb;
	WebView myView;

	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The progress feature has to be requested before setContentView, which runs a few lines
		// below.
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		myView = new WebView(this);
		myView.getSettings().setUseWideViewPort(true);
		myView.getSettings().setLoadsImagesAutomatically(true); // 设置自动加载图片
		myView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		myView.setInitialScale(1);
		setContentView(myView);
		setTitle(getIntent().getStringExtra("title"));
		pb = (ProgressBar) findViewById(R.id.pb);
		myView.getSettings().setJavaScriptEnabled(true);
		final Activity activity = this;
		myView.setWebChromeClient(new WebChromeClient()
		{
			public void onProgressChanged(WebView view, int progress)
			{
				// The web view reports 0 to 100 while window progress runs from 0 to 10000, so 50
				// percent becomes 5000.
				activity.setProgress(progress * 100);
			}
		});
		myView.setWebViewClient(new WebViewClient()
		{
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl)
			{
				Toast.makeText(activity, "Oh no! " + description,
						Toast.LENGTH_SHORT).show();
			}
		});
		myView.loadUrl(getIntent().getStringExtra("url"));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bKeyUp = false;
		// Back goes to the previous page when there is one; otherwise the default key handling
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && myView.canGoBack())
		{
			myView.goBack();
			bKeyUp = true;
		} else
		{
			bKeyUp = super.onKeyDown(keyCode, event);
		}
		return bKeyUp;
	}
}
