/*
 * Runs one HTTP exchange on a background thread and hands the answer to a listener on the UI
 * thread. doInBackground chooses a path by mode: mode 3 downloads to a file or to memory and can
 * resume a partial file, mode 2 sends a multipart upload of files and form fields, and any other
 * mode sends a GET or a form-encoded POST and reads the body as text. Each path wraps its outcome
 * in a small JSONObject holding "Type" and "Result", and onPostExecute unwraps it for the
 * listener's onText or onBytes. The UI-thread callbacks drive an optional ProgressBar,
 * ProgressListener and broadcast Intent, and hold a partial wake lock during uploads and
 * downloads. All public fields and setters must be set before execute, because the background
 * thread reads them.
 */
package app.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;

/**
 * AsyncTask whose String arguments are a URL plus optional extras and whose result is the
 * Type/Result envelope built by stringResult, booleanResult or byteResult.
 */
@SuppressLint({"DefaultLocale"})
public class HttpTask extends AsyncTask<String, Integer, JSONObject> 
{

	//// Variables :
	
	public int progressVisibility = View.INVISIBLE, mode = 1;
	// jsonParams lists the files for upload when no file map comes in the arguments. formData is
	// sent as a form body by the text and download paths and as multipart text fields by upload.
	public JSONObject jsonParams = null, formData = null;
	public ProgressListener progressDialog = null;
	public ContextCallback listener = null;
	// Required for every path. Without it doInBackground returns booleanResult(false), which
	// reaches onText as the string "false" in non-download modes.
	public HttpRequest httpHelper = null;
	public ProgressBar progressBar = null;
	public PowerManager.WakeLock wakeLock = null;
	public String httpMethod = "GET";
	public final String badUrlMessage = "Bad Url ?", connectionErrorMessage = "Server Connection Error", responseErrorMessage = "Server Response Error";
	
	// These streams are kept on the task so the cancel branches and the normal end can close
	// whichever one is open.
	public InputStream inputStream;
	public OutputStream outputStream;
	public byte[] buffer;
	// Progress counters: percent is 100 * bytesDone / totalBytes, and it is published only while
	// totalBytes is positive.
	public long totalBytes , bytesDone;
	
	//// Multipart stuffs :
	public final String lineEnd = "\r\n";
	public final String twoHyphens = "--";
	// The same literal goes into the Content-Type header and into every part delimiter, so the two
	// must stay identical.
	public final String boundary = "*****";
	
	//// Broadcast stuffs :
	public final String progressAction = "progress_update";
	public final String  progressTotalKey = "progress_total";
	public final String  abortAction = "progress_abort";
	public Intent broadcastIntent = null;
	// Broadcast time in whole seconds. Zero means no broadcast has been timed yet in the current
	// run.
	public long lastBroadcastTime = 0;
	public final int publishIntervalSec = 1;
	///// Modes : 
	public static final int MODE_DEFAULT = 0;
	
	
	
	@Override
	public final JSONObject doInBackground(String... sParam) 
	{
		
		// Called before any branch, so it runs on the background thread for every mode.
		StringUtils.prepare();
		if (this.httpHelper == null) {return booleanResult(false);}
		// Mode 3 and mode 2 return from their own methods and skip the request setup below.
		if (this.mode == 3)
		{
			return download(sParam);
		}
		
		if (this.mode == 2)
		{
			return upload(sParam);
		}
		else
		{
			// The first argument is the URL, so at least one argument must be passed.
			String url = sParam[0];
			
			this.httpHelper.url = url;
			this.httpHelper.setMethod(this.httpMethod);
			// An empty formData is not copied, so any params already on the helper stay in place.
			if (this.formData != null && this.formData.length() != 0)
			{
				this.httpHelper.params = this.formData;
			}
			
			String result = "";
			
			// The stream-reading branch runs only when a bar or dialog needs progress. Otherwise
			// control falls through to the plain request further down.
			if (this.progressBar != null || this.progressDialog != null) 
			{
				// A null connection is reported as a bad URL error result rather than thrown.
				HttpURLConnection connection =  this.httpHelper.openConnection2();
				if (connection == null) 
				{
					return stringResult(HttpRequest.errorJson(this.badUrlMessage, "7700"));
				}
				this.inputStream =  null;
				// The 6 second connect timeout applies only to this branch. The plain branch keeps
				// whatever the helper set.
				connection.setConnectTimeout(6000);
				
				try 
				{
					if (this.formData == null)
					{
						connection.connect();
					}
					else
					{
						// Output must be enabled before connect so the body can be written. The
						// query string is built from formData before the connection opens.
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						String params = HttpRequest.buildQueryString(this.formData);
						connection.connect();
						try { this.outputStream = connection.getOutputStream();} catch (Exception e) 
						{return stringResult(HttpRequest.errorJson(this.connectionErrorMessage, "7710"));}
						BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(this.outputStream, "UTF-8"));
						writer.write(params);
						writer.flush();
						writer.close();
						this.outputStream.close();
					}
					try 
					{
						// The response stream is taken first, so the Set-Cookie header is read
						// from a completed response and passed to the helper.
						this.inputStream = connection.getInputStream();
						this.httpHelper.handleResponse(connection.getHeaderField("Set-Cookie"));
					}
					catch (Exception e)
					{
						return stringResult(HttpRequest.errorJson(this.connectionErrorMessage, "7710"));
					}

					// JSON bodies are read as text lines. Anything else, also a body without a
					// Content-Type, is read as bytes so the percentage can be tracked.
					if (connection.getContentType() != null && connection.getContentType().toLowerCase().contains("json"))
					{
						// Each line is stored with a trailing "\n", so the text ends in a newline
						// whatever line endings the server sent.
						StringBuffer responseBuffer = new StringBuffer();
						BufferedReader reading = new BufferedReader(new InputStreamReader(this.inputStream));
						
						while (true) 
						{
							String line = reading.readLine();
							if (line == null) 
							{
								break;
							}
							
							// Cancellation is checked once per line. A cancelled run returns
							// "cancel" as a Byte result and closes the connection.
							if (isCancelled())
							{
								connection.disconnect();
								this.inputStream.close();
								return byteResult("cancel".getBytes());
							}
							responseBuffer.append(line + "\n");
						}
						result = responseBuffer.toString();
					}
					else
					{
						String sLen = connection.getHeaderField("Content-Length");
						// With no Content-Length, "0" is parsed, so totalBytes stays non-positive
						// and no progress is published for this body.
						this.totalBytes = StringUtils.parseLength( (sLen == null ? "0": sLen));
						
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						byte[] responseBuffer = new byte[4096];
						this.bytesDone = 0;
						
						while(true)
						{
							int readed = this.inputStream.read(responseBuffer);
							if (readed == -1) {break;}
							if (isCancelled())
							{
								connection.disconnect();
								this.inputStream.close();
								stream.close();
								return byteResult("cancel".getBytes());
							}
							
							// Points the field at the shared read buffer, so after the loop it
							// holds the last chunk read.
							buffer = responseBuffer;
							this.bytesDone += readed;
							
							if(this.totalBytes > 0){
								// Example: 8192 bytes read of a 20000-byte body gives 100 * 8192 /
								// 20000 = 40 percent.
								int prog = (int) (100 * this.bytesDone  / this.totalBytes);
								
								this.publishProgress(prog);
							}
							stream.write(responseBuffer, 0, readed);
						}
						byte[] recb = stream.toByteArray();
						stream.close();
						// The bytes are decoded with the platform default charset.
						result = new String(recb);
					}
					connection.disconnect();
					this.inputStream.close();
				}
				catch (IOException e)
				{
					// An I/O failure becomes an error result with the full stack trace appended to
					// the message.
					result = HttpRequest.errorJson(this.responseErrorMessage+" : "+Log.getStackTraceString(e), "7712");
				}
				return stringResult(result);
			}
			
			//// Plain request without progress reporting
			HttpRequest request = this.httpHelper;
			// The method defaults to GET, and a null url argument keeps the URL already on the
			// helper.
			if (request.method == null) {request.method = "GET";}
			String method = request.method;
			// Prepared before the connection opens. The shown code does not use it directly.
			HttpRequest.initStatusMessages();
			request.url = (url == null ? request.url : url);
			if (method != null) {request.setMethod(method);}
			
			try
			{
				request.connection = request.openConnection2();
			}
			catch (Exception e)
			{
				// A timeout is recognised only by its exception text and gets its own message. Any
				// other failure passes its own message through.
				if (e.toString().contains("timed out") || e.toString().contains("timedout"))
				{return stringResult(HttpRequest.errorJson("Time Out Error", "7710"));}
				return stringResult(HttpRequest.errorJson(e.getMessage(), "7711"));
			}
			
			// A body is written only for POST with params set. Every other request just connects.
			if (method.equals("POST") && request.params != null)
			{
				try
				{
					request.connection.setDoOutput(true);
					request.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					request.connection.connect();
					String params = HttpRequest.buildQueryString(request.params);
					request.outputStream = request.connection.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(request.outputStream, "UTF-8"));
					writer.write(params);
					writer.flush();
					writer.close();
					request.outputStream.close();
				}
				catch (Exception e)
				{return stringResult(HttpRequest.errorJson("Faild To Upload Data To Server", "7713"));}
			}
			else
			{
				// Connect failures are turned into an error result that includes the exception
				// message.
				try {request.connection.connect();}
				catch (Exception e)
				{return stringResult(HttpRequest.errorJson("Connection Failed : " + e.getMessage(), "7714"));}
			}
			
			BufferedReader reader;
			try
			{
				// If the response stream cannot be opened, which includes HTTP error statuses, an
				// error result is returned and no body is read.
				request.inputStream = request.connection.getInputStream();
				reader = new BufferedReader(new InputStreamReader(request.inputStream));
			}
			catch (Exception e)
			{return stringResult(HttpRequest.errorJson("Failed To Read Server Response !\n" + e.getLocalizedMessage(), "7715"));}
			
			// Cookie handling failures are ignored so the response body is still read.
			try {request.handleResponse(request.connection.getHeaderField("Set-Cookie"));} catch (Exception e) {}
			
			StringBuilder builder = new StringBuilder();
			try
			{
				while (true)
				{
					String line = reader.readLine();
					if (line == null) {break;}
					// Lines get a trailing "\n" here as well. This path has no cancel check or
					// progress reporting.
					builder.append(line + "\n");
				}
				reader.close();
				request.inputStream.close();
			}
			catch (Exception e)
			{return stringResult(HttpRequest.errorJson("Read Stream Faild : " + e.getMessage(), "7716"));}
			
			return stringResult(builder.toString());
		}
	}
    	
	
	//// New Methods :
	public final void setProgressBar(ProgressBar bar) 
	{
		// A null bar is ignored. The bar's current visibility is saved so onPostExecute and
		// onCancelled can restore it.
		if (bar != null) 
		{
			this.progressBar = bar;
    		this.progressVisibility = this.progressBar.getVisibility();
		}
	}
	// A null or empty object changes nothing. A non-empty one also switches httpMethod to POST.
	public final void setFormData(JSONObject data) 
	{
		if (data!= null)
		{
			if (data.length() > 0)
			{
				this.httpMethod = "POST";
				this.formData = data;
			}
		}
	}
	// Same rule as setFormData. The stored object is used by upload as its default file list.
	public final void setJsonParams(JSONObject data) 
	{
		if (data!= null)
		{
			if (data.length() > 0)
			{
				this.httpMethod = "POST";
				this.jsonParams = data;
			}
		}
	}
	// params[0] is the source URL and the optional params[1] is a destination file path. Without a
	// path, the body is kept in memory and returned as a Byte result.
	private final JSONObject download(String... params)
	{
	       String filePath = params[0];  
	       String dstFilePath = null; 
	       if(params.length>1) {
	           dstFilePath = params[1]; 
	       }
	       this.httpHelper.url=filePath;
	       // The helper is shared, so a POST or upload before this must not leave its method set.
	       this.httpHelper.setMethod(this.formData != null ? "POST" : "GET");
	  
	       // The method is set on the helper just before this, so the POST-or-GET choice is in
	       // place when the connection opens.
	       HttpURLConnection connection = this.httpHelper.openConnection2();
	       if (connection == null) {return stringResult(HttpRequest.errorJson(this.badUrlMessage, "7700"));}
	       connection.setDefaultUseCaches(false); 
	       // Caching is turned off for later connections and a 10 second connect timeout applies.
	       connection.setConnectTimeout(10000);   
	       this.inputStream =  null;
	       FileOutputStream fileOutputStream = null;
	       File cacheFile;

	       try
	       {
	           this.bytesDone = 0; 
	           if(dstFilePath!=null)
	           {
	               cacheFile=new File(dstFilePath);
	               // A new destination file is written from the start. An existing file is opened
	               // for appending and a byte Range is requested from its current length.
	               if(!cacheFile.exists()) {
	                   fileOutputStream=new FileOutputStream(dstFilePath);
	               } else {
	                   // resume a partial download
	                   connection.setRequestProperty("Range", "bytes=" + cacheFile.length() + "-");
	                   fileOutputStream=new FileOutputStream(dstFilePath,true);
	                   // Starting bytesDone at the size already on disk makes progress count the
	                   // part that was downloaded earlier. Integer.parseInt throws for sizes above
	                   // Integer.MAX_VALUE, and that ends in the error result.
	                   this.bytesDone = Integer.parseInt(""+cacheFile.length());
	               }
	           }

	           // A form body is written the same way as in the text path, before the response is
	           // read.
	           if (this.formData != null) 
				{
				connection.setDoOutput(true);
		    	connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		    	String formParams = HttpRequest.buildQueryString(this.formData);
		    	connection.connect();
		        try {this.outputStream = connection.getOutputStream();} catch (Exception e) 
		        {return stringResult(HttpRequest.errorJson(this.connectionErrorMessage, "7710"));}
		        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(this.outputStream, "UTF-8"));
		        writer.write(formParams);
		        writer.flush();
		        writer.close();
		        this.outputStream.close();
					}
				else
					{connection.connect();}
	           // A failure to open the response stream, including an HTTP error status, returns an
	           // error result before any file bytes are written.
	           try {this.inputStream = connection.getInputStream();} catch (Exception e) 
		        {return stringResult(HttpRequest.errorJson(this.connectionErrorMessage, "7710"));}
	           // A server that ignores the Range header answers 200 with the whole file, which then
	           // replaces the partial one instead of being appended to it.
	           if (this.bytesDone > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK)
	           {fileOutputStream.close(); fileOutputStream = new FileOutputStream(dstFilePath); this.bytesDone = 0;}
	           
	           // The expected total is this response's length plus the bytes already on disk.
	           // Example: 4000 bytes on disk and 6000 sent gives 10000, and after one 1024-byte
	           // read the progress is 50 percent.
	           String cLen = connection.getHeaderField("Content-Length");
               this.totalBytes = StringUtils.parseLength(cLen==null ? "0":cLen);
               this.totalBytes += this.bytesDone;

               // The bar and the dialog bar are set to 0..100 because only percentages are
               // published.
               if (this.progressBar != null)
               {
				this.progressBar.setMax(100);
               }
               
               if(this.progressDialog!=null) {
                   if(this.progressDialog.progressBar!=null)
                   {
                       this.progressDialog.progressBar.setMax(100);
                       
                   }
               }
               // This local buffer hides the buffer field, so the field is not updated on this
               // path.
               byte[] buffer;
               buffer = new byte[1024];
               ByteArrayOutputStream stream = new ByteArrayOutputStream();
               int readed = this.inputStream.read(buffer);
               while(readed!=-1)
               {
            	   // Cancellation is checked before each chunk is stored. The finally block still
            	   // closes the file stream.
            	   if (isCancelled())
						{
							connection.disconnect();
							this.inputStream.close();
							stream.close();
							return byteResult("cancel".getBytes());
						}
            	   
                  	this.bytesDone += readed;
                  	if(fileOutputStream!=null) {
                  		fileOutputStream.write(buffer, 0, readed);
                  	} else {
                  		stream.write(buffer, 0, readed);
                     }
                  
                  if(this.totalBytes>0){
                  int prog = (int) (100 * this.bytesDone  / this.totalBytes);
                  // Three values are published: percent, total and done, each cast to int.
                  this.publishProgress(prog,(int)this.totalBytes,(int)this.bytesDone); }
                  	
                  readed = this.inputStream.read(buffer);
                  	
              }
               connection.disconnect();
                           this.inputStream.close();
                           stream.close();
                           // A file download reports true. In mode 3, onPostExecute then passes
                           // the bytes of "true" to onBytes.
                           if (fileOutputStream != null) 
                           {return booleanResult(true);}
                           byte[] recb = stream.toByteArray();
                           return byteResult(recb);
                           }

	           
	      
	       catch (Exception ioe)
	       {
	          
	           // Errors on this path come back as a Byte result, so onPostExecute in mode 3
	           // delivers them through onBytes.
	           return byteResult(HttpRequest.errorJson(this.responseErrorMessage+" : "+Log.getStackTraceString(ioe), "7712").getBytes());
	           
	       }
	      
	       finally 
	       {
	          // Runs on every exit, early returns included, so the destination file is closed.
	          if(fileOutputStream!=null) 
	          {
	              try 
	              {
	                  fileOutputStream.close();
	              } 
	              catch (IOException ignored) {}
	          }
	       }
		
		
	}	   
	
	
	// Sends a multipart POST. params[0] replaces the helper's URL only when it is at least 3
	// characters, and the extra arguments decide which files are sent.
	public final JSONObject upload(String... params)
	{
		JSONObject sendableParams;
		if (this.httpHelper == null) {return booleanResult(false);}
		int bufferSize;
		   String lineEnd = this.lineEnd;
		   String url = params[0];
		   if (url != null)
		   {
			   if (url.length() >=3)
			   {this.httpHelper.url=url;}
		   }
		   this.httpHelper.setMethod("POST");
		   
		   
		   
		   // One argument uses jsonParams. Two arguments parse params[1] as JSON and fall back to
		   // jsonParams. Three arguments make a single pair params[1] to params[2]. Any other
		   // count sends no files.
		   if (params.length == 1) 
		   {sendableParams = this.jsonParams;}
		   else
		   {if (params.length == 2) 
		   {sendableParams = JsonUtils.parseObject(params[1]);
		   if (sendableParams == null){sendableParams =this.jsonParams;}}
		   else
		   {if (params.length == 3) 
		   {sendableParams = JsonUtils.put(new JSONObject(), params[1], params[2]);}
		   else 
		   {sendableParams = null;}}}
		   
		   
		   // Maps each local file path to its form field name. Example: {"photo":"/a.jpg"} gives
		   // {"/a.jpg":"photo"}, and {"docs":{"/x.pdf":1,"/y.pdf":1}} maps both paths to "docs".
		   JSONObject files=new JSONObject();
           
		   String[] pars =  JsonUtils.keys(sendableParams);
		   if (pars != null)
		   {
			   for (String key : pars) 
               {
				   JSONObject innerFiles = JsonUtils.getObject(key, sendableParams);
				   if(innerFiles == null) 
				   {files = JsonUtils.put(files, JsonUtils.getString(key, sendableParams), key);}
				   else 
				   {
					   // Reassigning pars here does not change the outer loop, because a for-each
					   // loop evaluates its array only once.
					   pars = JsonUtils.keys(innerFiles);
					   if (pars != null)
					   {
						   for (String k : pars) 
						   {
							   files = JsonUtils.put(files, k, key);
						   } 
					   }
				   } 
               }
		   }
		   
		   
		   HttpURLConnection connection =  this.httpHelper.openConnection2();
		   if (connection == null) {return stringResult(HttpRequest.errorJson(this.badUrlMessage, "7700"));}
		    connection.setConnectTimeout(10000);
		    // Chunked streaming sends the body without knowing its length in advance, which lets
		    // files be streamed.
		    connection.setChunkedStreamingMode(8);
		  connection.setRequestProperty("Connection", "Keep-Alive");
		  connection.setRequestProperty("ENCTYPE", "multipart/form-data");
		    
		   
		    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + this.boundary);
		    DataOutputStream request;
		    try
		    {
			    connection.connect();
			     request = new DataOutputStream(connection.getOutputStream());
		    // The body opens with a CRLF before the first boundary delimiter.
		    request.writeBytes(lineEnd);
		    
		    /// Handle key-Value pairs
		    if(this.formData!=null) {
		        String[] fpars = JsonUtils.keys(this.formData);
		        if (fpars !=null){
		        for (String key : fpars) 
		        {
		            JSONObject innerParams = JsonUtils.getObject(key, this.formData);
		            // Keys that contain "[]" after their first character and hold an object expand
		            // into one field per inner entry. Example: "tags[]":{"a":"a","b":"x"} sends
		            // "tags[]"=a and "tags[b]"=x.
		            if(key.indexOf("[]")>=1 && innerParams != null) 
		            {
		                String[] kf = JsonUtils.keys(innerParams);
		                if (kf != null)
		                {for (String k : kf) 
		                {   
		                    Object value = JsonUtils.getValue(k, innerParams);
		                    // Null inner values are skipped, so they add no part.
		                    if (value == null) {continue;}
		                    String frKey = key;
		                    if (!value.equals(k)) {frKey = key.replace("[]", "["+k+"]");}
		                    writeFormField(request, frKey, value);
		                }}
		            } 
		            else
		            {
		                writeFormField(request, key, JsonUtils.getValue(key, this.formData));
		            }
		        } }
		    }
		    
		    }
		    catch (Exception e)
		    {return stringResult(HttpRequest.errorJson(this.connectionErrorMessage, "7710"));}
		    
		    
		  //// Handle Progres Bar
     	   	//// Initialize
		    
			if(this.progressBar!=null) 
			{
				// Both bars are set to 0..100 because upload publishes percentages.
				this.progressBar.setMax(100); 
			}  
			if(this.progressDialog!=null) {
				if(this.progressDialog.progressBar!=null) 
				{
					this.progressDialog.progressBar.setMax(100); 
				} 
			}
                    
     	   
            int read;
    
             ////Calculate Send Files size
            int fileCount = 0, count = 0;
            
            // fileCount counts every mapped path, including files that are later skipped because
            // they are missing or unreadable.
            pars =  JsonUtils.keys(files);
			if(pars != null)
			{
				fileCount = pars.length;
			}
			
			String result = "";
			try 
			{
			if(pars != null)
			{
				for (String key : pars) 
				{
					File sf = new File(key);
					// Missing or unreadable files are skipped with no part and no error. count
					// only advances for files that are sent.
					if (sf.exists())
					{
						if (sf.canRead())
						{
							count +=1;
					    	FileInputStream fs = new FileInputStream( sf );
						    // A first pass reads the file to fill totalBytes. totalBytes is reset
						    // for each file, so the first progress value is the percentage of the
						    // current file.
						    bufferSize = Math.min( fs.available(), 1048576);                                
				            this.totalBytes = 0; 
				               
				                byte[] bfr = new byte[bufferSize] ;   
				                read=fs.read(bfr, 0, bufferSize);
				                
				                
				                while (read > 0)
				                {
				                    this.totalBytes += bufferSize; 
				                    read=fs.read(bfr, 0, bufferSize);
				                }
				            
				            fs.close();
				            // Part header: boundary delimiter, then the mapped field name with the
				            // file's own name as filename, then a MIME type from StorageHelper and
				            // binary transfer encoding.
				            request.writeBytes(this.twoHyphens + this.boundary + lineEnd);
				        	String fileName = JsonUtils.getString(key, files);
				        	request.writeBytes("Content-Disposition: form-data; name=\""+ fileName +"\";filename=\""
				                             + sf.getName() +"\"" + lineEnd); 
				                       request.writeBytes("Content-Type: " + StorageHelper.getMimeType(sf.getName()) + lineEnd);
				                       request.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);

				                       request.writeBytes(lineEnd);

				                       // create a buffer of maximum size

				                      request.flush();
				                       // The file is opened again for the second pass, which
				                       // streams its bytes into the part.
				                       fs = new FileInputStream( sf );
				                       bufferSize = Math.min( fs.available(), 1048576);                                     
				                       bfr = new byte[bufferSize] ;   
				                       
				                    // read file and write it into form...
				                       read=fs.read(bfr, 0, bufferSize);
				                       this.bytesDone=0;
				                       while (read>0)
				                       {    
				                           if (isCancelled())
				                           {
				                        	   connection.disconnect();
				                        	   fs.close();
				                        	   request.flush();
				                        	   request.close();
				                        	   
				                        	   return byteResult("cancel".getBytes());
				                           }   
				                           request.write(bfr,0,bufferSize);    
				                                        
				                           this.bytesDone+=read;
				                           
				                           // With two or more files, a second value reports how
				                           // many files have started. Example: the 2nd of 4 files
				                           // gives 2 * 100 / 4 = 50.
				                           if(fileCount >= 2){this.publishProgress((int) ( this.bytesDone * 100 / this.totalBytes), count*100 / fileCount);}
				                           else{this.publishProgress((int) ( this.bytesDone * 100 / this.totalBytes));}
				                           
				                           bufferSize = Math.min( fs.available(), 1048576);   
				                           read=fs.read(bfr, 0, bufferSize);
				                           
				                       }
				                       fs.close();
				                       // The CRLF ends the file part before the next delimiter.
				                       request.writeBytes(lineEnd);
				                       request.flush(); 

						}
					}
				}
			}
                       
                          //// close streams
                       request.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens + lineEnd);
                       // The closing delimiter must be written and the stream closed before the
                       // response is requested.
                       request.flush();
                       request.close();
	   
		   // The whole response is buffered in memory. Cancellation is checked once per 4096-byte
		   // read.
		   this.inputStream = connection.getInputStream();

		   
		   ByteArrayOutputStream stream = new ByteArrayOutputStream();
		   byte[] responseBuffer = new byte[4096];
		   
			
				while(true)
				{
					int readed = this.inputStream.read(responseBuffer);
					if (readed == -1) {break;}
						if (isCancelled())
						{
							connection.disconnect();
							this.inputStream.close();
							stream.close();
							return byteResult("cancel".getBytes());
						}
									
						stream.write(responseBuffer, 0, readed);
									
				}
					connection.disconnect();
					this.inputStream.close();
					stream.close();
	 
				// toString decodes with the platform default charset.
				result = stream.toString();
				result = new String(result);
		    }
			catch (Exception e)
		    {
				// Any failure in the file or response phase becomes one error result carrying the
				// stack trace.
				result = HttpRequest.errorJson(this.responseErrorMessage+" : "+Log.getStackTraceString(e), "7712");
			}
		   
		   return stringResult(result);
	}
	
	/////------------------------------------
	
	@SuppressLint("SuspiciousIndentation")
	@Override
	public void onPostExecute(JSONObject result)
	{
       // Resets the broadcast timer so the next run starts timing afresh.
       this.lastBroadcastTime = 0;          
		if (isCancelled())
		{
			this.onCancelled();
			return;
		}
  
		
		if(this.httpHelper != null)
		{
			this.httpHelper.getClass();
		}
		
		
		String res = null;
		
        try 
			       {
			        // String and Byte results pass on as text, and Boolean becomes "true" or
			        // "false". If Type is missing, Result is read directly, and if that also fails
			        // the text is "No String".
			        String type = result.getString("Type");
			        if (type.equals("String") || type.equals("Byte"))
			        {
			        	res = result.getString("Result");
			        	
			        }
			        else
			        	{if (type.equals("Boolean"))
			        	{res = (result.getBoolean("Result") ? "true" : "false");}}
			       } catch (Exception e) {try {res = result.getString("Result");
			       } catch (Exception ex) {res = "No String";}}
        // Mode 3 turns the text back into bytes with ISO-8859-1, which gives back exactly the
        // bytes byteResult stored. Listener exceptions are ignored.
        if(this.mode == 3) 
		{
			if(this.listener!=null)
			{
				try {this.listener.onBytes(res.getBytes(StandardCharsets.ISO_8859_1));} catch (Exception e) {}
			}
		}
		else
	        {
				// Other modes keep only the span from the first "{" to the last "}". Example: "ok
				// {\"a\":1}\n" becomes "{\"a\":1}", and text without braces is passed on
				// unchanged.
				int startpos=res.indexOf("{");
				int endpos=res.lastIndexOf("}");
				if (startpos >= 0 && endpos > startpos)
				{res = res.substring(startpos, endpos+1);}
				if(this.listener!=null)
				{
					try {this.listener.onText(res);} catch (Exception e) {}
				}
			}
		
		// Releases the wake lock that onPreExecute takes for modes 2 and 3.
		if (this.wakeLock != null) {this.wakeLock.release();}
		
		
			if (this.progressBar != null) 
					{
				// Restores the visibility saved by setProgressBar. onPreExecute had made the bar
				// visible.
				this.progressBar.setVisibility(this.progressVisibility);
					}
		
		
					if (this.progressDialog != null) {this.progressDialog.dismiss();}
		
		
		return;
	}

	@Override
	public void onCancelled() {
 	   
        
 	   // Cleanup mirrors onPostExecute: the broadcast timer is reset and the wake lock is
 	   // released.
 	   this.lastBroadcastTime = 0;
 	   if (this.httpHelper != null)
 	   {this.httpHelper.getClass();}
 	   if (this.wakeLock != null) {this.wakeLock.release();}
 	   
		  if (this.progressDialog != null) 
		   {
				// The dialog is reset to zero before dismissal so a reused dialog does not start
				// at the old value.
				this.progressDialog.setProgress(0);
			   this.progressDialog.dismiss();
		   }
 	   
 	   if (this.progressBar != null)
 	   {
 		   // Undoes the drawable swap made in onPreExecute, then zeroes the bar and restores its
 		   // saved visibility.
 		   if (this.progressBar.isIndeterminate())
 		   {
 			   this.progressBar.setIndeterminate(false);
 			   this.progressBar.setProgressDrawable(this.progressBar.getIndeterminateDrawable());
 		   }this.progressBar.setProgress(0);
 		 
	     this.progressBar.setVisibility(this.progressVisibility);
 	   }
 	   
 	 
 	   Context cx = null;
 	   if (this.listener != null)
 	   {
 		   cx = this.listener.context;
 	   }
 	   
       // Sends a final broadcast with progress "-1" and the abort flag. Without an explicit
       // package, it is limited to the listener's own app package.
       if (this.broadcastIntent != null){
       	this.broadcastIntent.putExtra(this.progressAction, "-1");
       	this.broadcastIntent.putExtra(this.abortAction, true);
           if (this.broadcastIntent.getPackage() == null){
           	if (cx != null) {this.broadcastIntent.setPackage(cx.getPackageName());}
           }
           if (cx != null) {cx.sendBroadcast(this.broadcastIntent);}
           
       } 
        byte[] recb = this.buffer;
        if (this.listener != null)
        {
        	// The listener gets "cancel" as bytes. An exception from it is rethrown unchecked.
        	try {this.listener.onBytes("cancel".getBytes());} catch (Exception e) {throw new RuntimeException(e);}
        }
        
 

		// The base implementation is called last, after listeners and widgets have been updated.
		super.onCancelled();
	}
	@Override
	public final void onPreExecute()
	{
		// Runs on the UI thread before doInBackground, so the dialog and bar appear before any
		// network work starts.
		if (this.progressDialog != null) 
		{this.progressDialog.show();}
	
	if (this.progressBar != null) 
	{
			if (!this.progressBar.isIndeterminate())
			{
				// Until the first real percentage arrives, the bar spins using its normal progress
				// drawable. onProgressUpdate switches it back.
				this.progressBar.setIndeterminate(true);
				
				this.progressBar.setIndeterminateDrawable(this.progressBar.getProgressDrawable());
			}this.progressBar.setVisibility(View.VISIBLE);
		}
	  

		if (this.listener != null)
		{    
	      Context context = this.listener.context;
	      if (context != null)
	      {
	          // A partial wake lock is held only for upload and download, and only when a listener
	          // with a context exists. The lock is tagged with the class name.
	          if (this.mode == 3 || this.mode == 2) 
			{
			     PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			     this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
			     this.wakeLock.acquire();
	          }
	      }
	        
		}
		super.onPreExecute();
	}

	
	

	@SuppressLint("SuspiciousIndentation")
	@Override
	public final void onProgressUpdate(Integer... progress)
	{
		
		// progress[0] is always a percentage. Any later values are extras that differ by path.
		if (this.progressDialog != null) {this.progressDialog.setProgress(progress[0]);}
		
		
		
		if (this.progressBar != null)
		{
			// The first update leaves indeterminate mode and restores the normal drawable.
			if (this.progressBar.isIndeterminate())
			{
				this.progressBar.setIndeterminate(false);
				this.progressBar.setProgressDrawable(this.progressBar.getIndeterminateDrawable());
			}this.progressBar.setProgress(progress[0]);
		}
		
		if (this.broadcastIntent != null){
   	 // Only even percentages up to 100 are broadcast, and at most once per publishIntervalSec. 100
   	 // is always sent. Example: the first even value only starts the timer, and an even value 1
   	 // second later is sent.
   	 if (progress[0] % 2 ==0 && progress[0] <= 100 )
        {
        	
        	if (this.lastBroadcastTime == 0){
        		this.lastBroadcastTime = (System.currentTimeMillis() / 1000);
        	 }
        		if (((System.currentTimeMillis() / 1000) - this.lastBroadcastTime >= this.publishIntervalSec) 
        				|| (progress[0] == 100) ){
        			Context cx = null;
        			if (listener != null) cx = this.listener.context;
	        		this.broadcastIntent.putExtra(this.progressAction, progress[0]+"");
		        	if (progress.length == 2)
		        	{
		        		// The total is added only when exactly two values arrive, as in upload's
		        		// multi-file case. Download publishes three values, so its total is not
		        		// added.
		        		this.broadcastIntent.putExtra(this.progressTotalKey, progress[1]+"");
		        	}
	        	if (this.broadcastIntent.getPackage() == null){
	            	if (cx != null) {this.broadcastIntent.setPackage(cx.getPackageName());}
	            }
	        	if (cx != null) {cx.sendBroadcast(this.broadcastIntent);}
	        	
	        	this.lastBroadcastTime = (System.currentTimeMillis() / 1000);
	        	// Resetting the timer after 100 lets a later run start timing afresh.
	        	if (progress[0] == 100){
	        		this.lastBroadcastTime = 0;
	        	}
	        }
        }
		}
	
		
		super.onProgressUpdate(progress);
	}
	
	
	// Writes one text/plain UTF-8 part. writeBytes writes only the low byte of each char, so key
	// is expected to be ASCII, while the value is encoded as full UTF-8. Exceptions are swallowed,
	// so a failed field leaves no error result.
	@SuppressWarnings("unused")
    public final void writeFormField(DataOutputStream outputStream, String key, Object value) {              

        try {

        	outputStream.writeBytes(this.twoHyphens + this.boundary + this.lineEnd);
 	       
 	       outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + this.lineEnd);
 	       outputStream.writeBytes("Content-Type: text/plain; charset=UTF-8" + this.lineEnd);

 	       outputStream.writeBytes(this.lineEnd);
 	       byte[] ba = value.toString().getBytes("UTF-8");
 	      outputStream.write(ba);
 	      outputStream.writeBytes(this.lineEnd);  
 	      outputStream.flush();

        } catch (Exception egr) {}
     }    
	
	 // Wraps text in the envelope onPostExecute reads: "Type" tells it how to read "Result".
	 public static JSONObject stringResult(String str) 
		{
			JSONObject obj = new JSONObject();
			
			try {
				obj.put("Type", "String");
				obj.put("Result", str);
			} catch (JSONException e) {}
			
			return obj;
		}	
		
		// Boolean envelope. onPostExecute turns it into "true" or "false".
		public static JSONObject booleanResult(boolean bool) 
		{
			JSONObject obj = new JSONObject();
			
			try {
				obj.put("Type", "Boolean");
				obj.put("Result", bool);
			} catch (JSONException e) {}
			
			return obj;
		}
	
		// Byte envelope holding the bytes as an ISO-8859-1 string, so it can sit in a JSON value.
		public static JSONObject byteResult(byte[] bytes) 
		{
			JSONObject obj = new JSONObject();
			
			try {
				obj.put("Type", "Byte");
				// ISO-8859-1 maps each byte to one char, so onPostExecute gets the same bytes back.
				obj.put("Result", new String(bytes, StandardCharsets.ISO_8859_1));
			} catch (JSONException e) {}
			
			return obj;
		}
	
	
   // Receives the result of a cancelled run. The result itself is not used here.
   @Override
    public final void onCancelled(JSONObject result)
    {
		// The base onCancelled(result) calls onCancelled() itself.
		super.onCancelled(result);
	}
	
	}
