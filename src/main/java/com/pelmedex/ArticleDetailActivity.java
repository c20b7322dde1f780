/*
 * Shows an article in a WebView, from one of two sources. A non-empty "apptypeid" extra starts a
 * request, and onNetSuccess fills the title and the HTML body. Otherwise HTML passed in the
 * "content" extra is rendered directly and the title stays hidden.
 */
package com.pelmedex;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelmedex.database.Article;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.http.HttpHelperWraper.OnNetListener;
import com.pelmedex.parser.ArticleParser;
import com.pelmedex.view.PublicTopView;

import java.util.HashMap;

public class ArticleDetailActivity extends ActivityBase implements OnNetListener {
	private WebView webView;
	private TextView title;
	private PublicTopView publicTopView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_detail);
		initView();
		String apptypeid=getIntent().getStringExtra("apptypeid");
		// A non-empty "apptypeid" takes precedence; "content" is read only when it is missing or
		// empty.
		if(apptypeid!=null&&apptypeid.length()>0){
			requestDetail(apptypeid);
		}else{
			String content = getIntent().getStringExtra("content");
			if (content != null && content.length() > 0) {
				webView.setVisibility(View.VISIBLE);
				webView.getSettings().setDefaultTextEncodingName("utf-8");
				// Empty base and history URLs; the HTML is given as UTF-8 text.
				webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
			}
		}
	}
	View.OnClickListener leftlis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private void initView(){
		publicTopView=(PublicTopView) findViewById(R.id.head);
		initTitle(R.drawable.ico_back, 0, "文章详情",  null,  
				leftlis,
				null, null);
		title=(TextView) findViewById(R.id.title);
		webView = (WebView) findViewById(R.id.webview);
		title.setVisibility(View.GONE);
	}
	
	private void requestDetail(String apptypeid) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		param.task = "abs_queryarticlebyabsid.json";
		param.ctx = this;
		param.listener = this;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("apptype", "3");
		requestparams.put("apptypeid", apptypeid);
		param.nodesrequest = requestparams;
		http.AsyncTask(param); 
		showLoading();
	}

	@Override
	public void onNetSuccess(HttpRequestParam param) {
		ArticleParser ap=new ArticleParser();
		try {
			// Any exception here, such as a missing "json" key or a null title, is caught and
			// printed, which leaves the WebView hidden. removeLoading is outside the try, so the
			// loading view clears either way.
			Article article=ap.parser(param.nodesresult.getJSONObject("json"));
			// A title equal to the literal string "null" is treated as absent and hides the title
			// view.
			if (article.getTitle().equals("null")) {
				title.setVisibility(View.GONE);
			}else{
				title.setVisibility(View.VISIBLE);
				title.setText(article.getTitle());
			}
			
			webView.setVisibility(View.VISIBLE);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.loadDataWithBaseURL("", article.getContent(),"text/html", "UTF-8", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		removeLoading();
	}

	
	@Override
	public void onNetError(HttpRequestParam param) {
		// On error only the loading view is removed; the page stays with the WebView hidden.
		removeLoading();
	}

}
