/*
 * Sends one form-encoded POST per instance on an AsyncTask background thread and hands the parsed
 * result back on the UI thread through the overridable onSuccess and onFail hooks. The constructor
 * builds an HTTP client with gzip interceptors and the shared cookie store. callApi then stores
 * the request and executes the task. onPreExecute may show a blocking progress dialog,
 * doInBackground runs the request and passes the UTF-8 body to a Parser, and onPostExecute
 * dismisses the dialog and routes on the status code plus the parser's own success flag. The
 * static sCookieStore carries cookies from a successful call into clients built later.
 */
package com.zenvivel.hgame.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvivel.hgame.sdk.model.InputBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * T is the type handed to onSuccess; the AsyncTask result is one of the integer status constants
 * below.
 */
public class ApiRequest<T> extends AsyncTask<Class, Integer, Integer> {
	
	
	
    private DefaultHttpClient mHttpClient;
    
    private ProgressDialog mProgressDialog;
    /**
     * A weak reference, so a pending request does not keep the context reachable; it stays null
     * when the owner passed in is null, and onPostExecute then skips its liveness check.
     */
    private WeakReference<Context> mOwner = null;
    
    private HttpRequestBase mHttpRequest;
    private Parser mParser;
    
    private String mProgressMessage;
    
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order on
     * different threads.
     */
    private T mResponseData;
    /**
     * Shared by all instances: replaced after each HTTP 200 response and installed into every
     * client built afterwards; null until the first such response.
     */
    public static CookieStore sCookieStore;
    
    private static final int DEFAULT_SOCKET_TIMEOUT = 10 * 1000;
    /**
     * The task result is 0 on success and negative otherwise; onPostExecute only compares it with
     * HTTP_NETWORK_SUCCESS, so every negative code takes the same failure path.
     */
    private static final int HTTP_NETWORK_FAIL = -0x2;
    private static final int PARSE_EXCEPTION_ERROR = -0x3;
    private static final int IO_EXCEPTION_ERROR = -0x4;
    private static final int UNKNOWN_ERROR = -1;
    private static final int HTTP_NETWORK_SUCCESS = 0;
    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	private static final String ENCODING_GZIP = "gzip";
    
	public ApiRequest(Context owner) {
		init(owner, new NormalParser());
    }
	
	public ApiRequest(Context owner, Parser parser) {
		init(owner, parser);
	}

	private void addHttpClientInterceptor(DefaultHttpClient client) {
		
    	client.addRequestInterceptor(new HttpRequestInterceptor() {

			@Override
			public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
				// Add header to accept gzip content
				if (!request.containsHeader(HEADER_ACCEPT_ENCODING)) {
					request.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
				}
			}
		});

    	// If any Content-Encoding element is named gzip, the entity is swapped for a wrapper that
    	// decompresses in getContent; a response without that header keeps its raw entity.
    	client.addResponseInterceptor(new HttpResponseInterceptor() {

			@Override
			public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
				final HttpEntity entity = response.getEntity();
				if (entity == null) {
					return;
				}
				final Header encoding = entity.getContentEncoding();
				if (encoding != null) {
					for (HeaderElement element : encoding.getElements()) {
						if (element.getName().equalsIgnoreCase("gzip")) {
							response.setEntity(new HttpEntityWrapper(entity) {
								@Override
								public InputStream getContent() throws IOException {
									InputStream wrappedin = wrappedEntity.getContent();
									return new GZIPInputStream(wrappedin);
								}
							});
							// The first gzip element ends the scan, so the entity is wrapped once
							// and never double-decompressed.
							return;
						}
					}
				}
			}
		});
	}
    
	private DefaultHttpClient getApiHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient(getHttpClientParams());
		addHttpClientInterceptor(client);
        return client;
    }

	/**
	 * Registers plain sockets on port 80 and SSLSocketFactoryEx on 443 behind a pooled
	 * ThreadSafeClientConnManager; any exception while building falls back to the plain client
	 * from getApiHttpClient.
	 */
	private HttpClient getApiHttpsClient() {
		DefaultHttpClient ret = null;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null input creates an empty key store, which KeyStore requires before
			// use.
			trustStore.load(null, null);
			SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
			HttpParams params = getHttpClientParams();
			
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			ret = new DefaultHttpClient(ccm, params);
			addHttpClientInterceptor(ret);
		} catch (Exception e) {
			e.printStackTrace();
			ret = getApiHttpClient();
		}
		return ret;
	}
	
	/**
	 * Only a missing key yields the default; an element that is present is always passed to
	 * getAsInt, which throws if it is not numeric.
	 */
	public static int getAsInt(JsonElement element, int defaultValue) {
		if (element != null) {
			return element.getAsInt();
		} else {
			return defaultValue;
		}
	}
	
	public static String getAsString(JsonElement element, String defaultValue) {
		if (element != null) {
			return element.getAsString();
		} else {
			return defaultValue;
		}
	}

    /**
     * The same 10 000 ms limit covers waiting for a pooled connection, connecting and each socket
     * read.
     */
    private HttpParams getHttpClientParams() {
    	final HttpParams httpParameters = new BasicHttpParams();
		ConnManagerParams.setTimeout(httpParameters, DEFAULT_SOCKET_TIMEOUT);
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);
		HttpConnectionParams.setSoTimeout(httpParameters,DEFAULT_SOCKET_TIMEOUT);
		HttpConnectionParams.setConnectionTimeout(httpParameters,DEFAULT_SOCKET_TIMEOUT);
		HttpProtocolParams.setUserAgent(httpParameters, Config.getUserAgent(mOwner == null ? null : mOwner.get()));
    	return httpParameters;
	}

	private void init(Context owner, Parser parser) {
		mParser = parser;
    	// mOwner must be set before either client is built, because getHttpClientParams reads it
    	// for the user agent; without an owner the default user agent is used.
    	if (owner != null) {
    		mOwner = new WeakReference<Context>(owner);
    	}
    	
		// Config.DEBUG selects the client built with the explicit http/https registry; otherwise
		// the client with default schemes is used.
		if (Config.DEBUG) {
			mHttpClient = (DefaultHttpClient) getApiHttpsClient();
		} else {
			mHttpClient = getApiHttpClient();
		}
		
		if (sCookieStore != null) {
			mHttpClient.setCookieStore(sCookieStore);
		}
    	
	}
	
	public void callApi(String uri, InputBuilder builder, Class responseClass) {
		callApi(uri,builder,responseClass, null);
	}
	
	/**
	 * A null or empty progressMessage means no dialog is shown. AsyncTask allows execute only once
	 * per instance, so callApi may be called once per ApiRequest.
	 */
	public void callApi(String uri, InputBuilder builder, Class responseClass, String progressMessage) {
		
		mProgressMessage = progressMessage;
		//Setup http request
		HttpPost httpPost = new HttpPost(uri);
		try {
			httpPost.setEntity(builder.buildEntity());
			mHttpRequest = httpPost;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		//Start async task to send request
		execute(responseClass);
	}

	@Override
	protected Integer doInBackground(Class... params) {
		try {
			// params[0] is the responseClass given to execute in callApi.
			HttpResponse response = mHttpClient.execute(mHttpRequest);
			// Any status other than 200 returns HTTP_NETWORK_FAIL without reading the body or
			// saving cookies.
			if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream in = entity.getContent();
				
				// The body is always decoded as UTF-8, whatever charset the response declares.
				InputStreamReader reader  = new InputStreamReader(in, "utf-8");
				mResponseData = mParser.parse(reader, params[0]);
				
				sCookieStore = mHttpClient.getCookieStore();
				
				return HTTP_NETWORK_SUCCESS;
			} else {
				return HTTP_NETWORK_FAIL;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
			return PARSE_EXCEPTION_ERROR;
		} catch (IOException e) {
			e.printStackTrace();
			return IO_EXCEPTION_ERROR;
		} catch (Exception e) {
			e.printStackTrace();
			return UNKNOWN_ERROR;
		} finally {
			// One call per instance: its connections are released here.
			mHttpClient.getConnectionManager().shutdown();
		}

		return UNKNOWN_ERROR;
	}

	/**
	 * Empty by default; subclasses override it. contextCode is the parser's code for a
	 * server-reported failure and UNKNOWN_ERROR (-1) for transport failures.
	 */
	protected void onFail(int contextCode, String contextMessage,
			String ext) {
	}

	protected void onSuccess(T object) {
	}

	@Override
	protected void onPostExecute(Integer errorCode) {
		
		// An exception from dismiss is only logged, and the field is cleared either way.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mProgressDialog = null;
			}
		}
		
		// If the owner has been collected or its Activity is finishing, neither hook is called.
		if (mOwner != null) {
			Context context = mOwner.get();
			if (context == null) {
				return;
			} else if (context instanceof Activity) {
				if (((Activity)context).isFinishing()) {
					return;
				}
			}
		}
		
		// For example, HTTP 200 with {"code":0} calls onSuccess with the parsed object, HTTP 200
		// with {"code":5,"message":"x"} calls onFail(5, "x", errorData), and HTTP 500 calls
		// onFail(-1, ...).
		if (errorCode == HTTP_NETWORK_SUCCESS) {
		    if (mParser.isSuccess()) {
				onSuccess(mResponseData);
			} else {
				onFail(mParser.getCode(), mParser.getMessage(), mParser.getErrorData());
			}
		} else {
			if (mOwner != null && mOwner.get() != null) {
				// With no network connection, the message says the network is currently
				// unavailable; other failures get a generic network access error message.
				if (!CommonUtils.isNetworkConnected(mOwner.get())) {
					onFail(UNKNOWN_ERROR, "当前网络不可用，请稍后再试一下吧", null);
					return;
				}
			}
			onFail(UNKNOWN_ERROR, "网络访问错误，请稍后重试", null);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// The dialog needs a live owner and a non-empty message; it is not cancelable, so it stays
		// up until onPostExecute dismisses it.
		if (mOwner != null && mOwner.get() != null && !TextUtils.isEmpty(mProgressMessage)) {
			mProgressDialog = new ProgressDialog(mOwner.get());
			mProgressDialog.setMessage(mProgressMessage);
			mProgressDialog.setCancelable(false);
			
			mProgressDialog.show();
		}
	}

	/**
	 * parse runs on the background thread before the getters are read on the UI thread, so
	 * implementations keep their results in fields.
	 */
	public interface Parser {
		<T> T parse(InputStreamReader reader, Class clazz) throws IOException;
		int getCode();
		String getMessage();
		String getErrorData();
		boolean isSuccess();
	}

	/**
	 * Reads the whole body as one JSON object and defaults a missing code to -1. With code 0, the
	 * entire object is deserialized into clazz; otherwise null is returned and the raw JSON of
	 * "data" is kept. For example, {"code":3,"message":"m","data":{"id":1}} gives code 3, message
	 * "m" and errorData {"id":1}.
	 */
	public static class NormalParser implements Parser {
		
		String errorData;
		String message;
		int code;
		
		@Override
		public <T> T parse(InputStreamReader reader, Class clazz) {
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(reader).getAsJsonObject();

			code = getAsInt(jsonObject.get("code"), -1);
			message = getAsString(jsonObject.get("message"), "");
			
			if (code == HTTP_NETWORK_SUCCESS) {
				Gson gson = new Gson();
				return (T) gson.fromJson(jsonObject, clazz);
			}
			
			JsonElement dataElement = jsonObject.get("data");
			if (dataElement != null) {
				String data;
				if ((data=dataElement.toString()) != null) {
					// An empty object counts as no data, so errorData is left unchanged.
					if (!data.equals("{}")) {
						errorData = data;
					}
				}
			}
			
			return null;
		}

		@Override
		public int getCode() {
			return code;
		}

		@Override
		public String getMessage() {
			return message;
		}

		@Override
		public String getErrorData() {
			return errorData;
		}
		
		@Override
		public boolean isSuccess() {
			return code == HTTP_NETWORK_SUCCESS;
		}
	}
	
	/**
	 * Same decoding as NormalParser, except that the body may arrive wrapped as
	 * prepayCallback(...), so it is read into a string and unwrapped before parsing.
	 */
	public static class WXPrePayParser implements Parser {
	    
        String errorData;
        String message;
        int code;

        @Override
        public <T> T parse(InputStreamReader reader, Class clazz) throws IOException {
            
            String content = readFully(reader);
            content = removePrefix(content, "prepayCallback(", ")");

            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(content).getAsJsonObject();

            code = getAsInt(jsonObject.get("code"), -1);
            message = getAsString(jsonObject.get("message"), "");
            
            if (code == HTTP_NETWORK_SUCCESS) {
                Gson gson = new Gson();
                return (T) gson.fromJson(jsonObject, clazz);
            }
            
            JsonElement dataElement = jsonObject.get("data");
            if (dataElement != null) {
                String data;
                if ((data = dataElement.toString()) != null) {
                    if (!data.equals("{}")) {
                        errorData = data;
                    }
                }
            }
            
            return null;
        }

        /**
         * The suffix is checked only after the prefix matches, and the cut is one character, which
         * fits the single-character ")" used here. For example, prepayCallback({"code":0}) becomes
         * {"code":0}; text without the prefix is returned unchanged.
         */
        private String removePrefix(String content, String prefix, String postfix) {
            String retStr = content;
            if (retStr.startsWith(prefix)) {
                retStr = retStr.substring(prefix.length(), retStr.length());
                if (retStr.endsWith(postfix)) {
                    retStr = retStr.substring(0, retStr.length() - 1);
                }
            }
            return retStr;
        }


        private String readFully(InputStreamReader reader) throws IOException {
            StringBuilder sb = new StringBuilder();
            final char[] buf = new char[1024];
            int read;
            // read returns -1 at end of stream; each chunk of up to 1024 chars is appended as it
            // arrives.
            while ((read = reader.read(buf, 0, buf.length)) >= 0) {
                sb.append(buf, 0, read);
            }
            return sb.toString();
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public String getErrorData() {
            return errorData;
        }
        
        @Override
        public boolean isSuccess() {
            return code == HTTP_NETWORK_SUCCESS;
        }

    }
	
	/**
	 * The body carries no status fields, so any body that deserializes counts as success with code
	 * 0. errorCode stays empty until a parse completes, which keeps isSuccess false before then.
	 * getMessage and getErrorData both return errorMessage, which nothing here changes from empty.
	 */
	public static class WXTokenParser implements Parser {
		
		String errorCode = "";
		String errorMessage = "";

		@Override
		public <T> T parse(InputStreamReader reader, Class clazz){
			T returnObject;
			
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(reader).getAsJsonObject();
			
			Gson gson = new Gson();
			returnObject = (T) gson.fromJson(jsonObject, clazz);
			errorCode = String.valueOf(0);
			
			return returnObject;
		}

		@Override
		public int getCode() {
			
			return Integer.parseInt(errorCode);
		}

		@Override
		public String getMessage() {
			
			return errorMessage;
		}

		@Override
		public String getErrorData() {
			
			return errorMessage;
		}
		
		@Override
		public boolean isSuccess() {
			return errorCode.equals("0");
		}
	}
	
	/**
	 * The superclass is built with the given trust store, but sockets come from a separate TLS
	 * SSLContext initialized with null arguments, meaning the platform's default key managers,
	 * trust managers and random source.
	 */
	private static class SSLSocketFactoryEx extends SSLSocketFactory {
		/**
		 * This initializer runs after super(truststore) returns and before the constructor body;
		 * its NoSuchAlgorithmException propagates through the constructor's throws clause.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");
		
		public SSLSocketFactoryEx (KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);
                  
            sslContext.init(null, null, null);
        }
		
		 @Override
         public Socket createSocket() throws IOException {
		        return sslContext.getSocketFactory().createSocket();
		    }

		 @Override
		    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		        // Hostname verification uses the superclass's verifier on the layered socket
		        // before it is returned, so a mismatch throws here instead of yielding a socket.
		        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		        getHostnameVerifier().verify(host, sslSocket);
		        return sslSocket;
		    }
	}
	

}
