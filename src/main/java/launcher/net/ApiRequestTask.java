/*
 * Requests one API path through HttpUtils.doGet on a background thread, with an optional spinner,
 * and hands the parsed JSON reply to an ApiCallback on the UI thread. With no connected network
 * the task cancels itself before the request runs and reports through onCancelled. Empty replies
 * are retried by new tasks that carry the same arguments. Any other reply is parsed into a bean
 * whose code selects onSuccess or onError.
 */
package launcher.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.wellelor.launcher2.R;
import com.wellelor.launcher2.notice.bean.BasicBean;
import com.wellelor.parameter.util.HttpUtils;
import com.wellelor.parameter.util.ParserJsonUtils;
import com.google.gson.JsonObject;

public class ApiRequestTask extends AsyncTask<String, Void, String> {

	private Context context;
	private ProgressDialog progressDialog;
	private ApiCallback callback;
	private int retryCount;
	private String[] args;
	private boolean showProgress = true;
	
	private void init(final Context context, final ApiCallback callback) {
		this.context = context;
		this.callback = callback;

		if(showProgress) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.loading));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Used only for retries. showProgress and retryCount are set before init because init reads
	 * showProgress to decide whether to build the dialog.
	 */
	private ApiRequestTask(Context context, ApiCallback callback, boolean showProgress, int retryCount) {
		this.showProgress = showProgress;
		this.retryCount = retryCount;
		init(context, callback);
	}
	
	public ApiRequestTask(Context context, ApiCallback callback) {
		init(context, callback);
	}
	
	@Override
	protected String doInBackground(String... params) {
		// kept so that a retry repeats the same request
		args = params;
		String result = "";
		// With no arguments the result stays empty, and onPostExecute treats that like a failed
		// request and retries.
		if(params != null && params.length > 0){
			String url = "https://bbs.forum.example/api/"+params[0];
			result = HttpUtils.doGet(url);
		}
		return result;
	}

	private static final int RETRY_COUNT_MAX = 3;
	
	@Override
	protected void onPostExecute(String result) {

		if(isCancelled()) 
			return;
		
		try {
			
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			if(callback != null) {
				if(TextUtils.isEmpty(result)){
					// retryCount starts at 0, so tasks at counts 0, 1 and 2 each schedule a retry
					// after one second, and the task at 3 reports failure: four requests in all.
					if(retryCount < RETRY_COUNT_MAX) {
			        	new Handler().postDelayed(new Runnable() {
			        		public void run() {
			        			retryCount ++;
			        			new ApiRequestTask(context, callback, showProgress, retryCount).execute(args);
			        		};
			        	}, 1000);
			        	return;
			        } else {

			        	retryCount = 0;
			        	callback.onError(-1, "请求失败，请重试");
			        
			        }
				} else {
				
					retryCount = 0;
					
					// A bean with code 0 succeeds; any other code is passed on with the server
					// message or a fixed fallback text.
					BasicBean bean = ParserJsonUtils.fromJson(result, BasicBean.class);
					if(bean != null) {
						int code = bean.code;
						if(code == 0)
							callback.onSuccess(bean.data, bean.errMsg);
						else
							callback.onError(code, TextUtils.isEmpty(bean.errMsg) ? "请求失败"
									: bean.errMsg);
					} else {
						callback.onError(-1, "请求失败，请重试");
					}
				}
			}
			
		} catch(Exception e) {
			// Parsing errors and exceptions thrown by the callback itself both end here as code
			// -1.
			callback.onError(-1, "请求失败");
			e.printStackTrace();
		}

		super.onPostExecute(result);
	}
	
	@Override
	protected void onCancelled() {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Code 0 is reported only when offline, which is the case where onPreExecute cancels;
		// other cancellations send nothing to the callback.
		if(!isNetworkConnected()) 
			callback.onError(0, context.getString(R.string.no_network));
		super.onCancelled();
	}
	
	public boolean isNetworkConnected() {
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);    
        if (connectivity != null) {    
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)  {    
                for (int i = 0; i < info.length; i++) {    
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {    
                        return true;    
                    }

                }    
            }
        }
        return false;
    }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(isNetworkConnected()) {
			if(progressDialog != null && !progressDialog.isShowing()) {
				try {
					progressDialog.show();
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// After cancel, onCancelled runs instead of onPostExecute, and that is where the
			// offline error is delivered.
			this.cancel(true);
		}
	}
	
	/**
	 * onSuccess receives the bean's data object. onError receives -1 for empty or unparsable
	 * replies, 0 when offline, or the server's nonzero code.
	 */
	public interface ApiCallback {
		void onSuccess(JsonObject bean, String msg);
		void onError(int code, String msg);
	}
}
