/*
 * Holds the settings for one HTTP request and turns them into a configured HttpURLConnection, with
 * subclasses supplying the user agent, extra connection setup and response handling.
 * openConnection2 reads the url, method, timeoutMs and cookie fields, calls getUserAgent and
 * prepareConnection, and stores the result in the connection field. Static helpers build a JSON
 * error string, fill a shared table of status-code labels, and flatten a JSONObject into a query
 * string, expanding keys that contain "[]" into indexed parameters.
 */
package app.storage;

import android.annotation.SuppressLint;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import app.sida.ui.ViewUtils;
import app.json.JsonUtils;

@SuppressLint("DefaultLocale")
public abstract class HttpRequest {

    public HttpRequest() {}
    public HttpRequest( String url ) { this.url = url; }

    public abstract void handleResponse(String jsonString);
    /**
     * A null return leaves the connection's default User-Agent header in place; openConnection2
     * calls this twice, so it should return the same value each time.
     */
    public abstract String getUserAgent();
    /**
     * Called by openConnection2 after the method, timeouts and caching are set and before the
     * Cookie header is added, with the connection field already assigned.
     */
    public abstract void prepareConnection();



    /**
     * Builds a failure object with exec false, so message bad "id" and code 500 give
     * {"exec":false,"message":"bad 'id'","code":"500"}; a null message replaces both arguments
     * with Unknown Error and 404.
     */
    public static String errorJson( String message, String code ) {
        if (
                message==null
        ) {
            code = "404";
            message = "Unknown Error";
        }
        // Double quotes become single quotes before JSONObject.quote escapes the text, so the
        // message never carries escaped double quotes.
        message = message.replace("\"","'");
        String w = "{\"exec\":false,\"message\":"+JSONObject.quote(message)+",\"code\":"+JSONObject.quote(code)+"}";
        return w;
    }


    /**
     * Used as both the connect and the read timeout, in milliseconds.
     */
    public int timeoutMs = 25000;
    /**
     * Added as the Cookie header by openConnection2, even when empty.
     */
    public String cookie = "";
    public String url = null;
    public HttpURLConnection connection = null;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;
    public JSONObject response = null;
    public JSONObject params = null;

    /**
     * Shared by all instances and filled once by initStatusMessages; keys are status codes as
     * strings and values are labels, such as "200" mapped to "200-OK".
     */
    public static final JSONObject statusMessages = new JSONObject();
    public static void initStatusMessages() {
        // Returns early once any entry exists, so repeated calls do not rebuild the table.
        if ( statusMessages.length()>0 ) { return; }
        try {
            statusMessages.put("100","100-Continue");
            statusMessages.put("101","101-Switching-Protocols");
            statusMessages.put("102","102-Processing");
            statusMessages.put("200","200-OK");
            statusMessages.put("201","201-Created");
            statusMessages.put("202","202-Accepted");
            statusMessages.put("203","203-Non-Authoritative-Information");
            statusMessages.put("204","204-No-Content");
            statusMessages.put("205","205-Reset-Content");
            statusMessages.put("206","206-Partial-Content");
            statusMessages.put("207","207-Multi-Status");
            statusMessages.put("208","208-Already-Reported");
            statusMessages.put("226","226-IM-Used");
            statusMessages.put("300","300-Multiple-Choices");
            statusMessages.put("301","301-Moved-Permanently");
            statusMessages.put("302","302-Found");
            statusMessages.put("303","303-See-Other");
            statusMessages.put("304","304-Not-Modified");
            statusMessages.put("305","305-Use-Proxy");
            statusMessages.put("306","306-Switch-Proxy");
            statusMessages.put("307","307-Temporary-Redirect");
            statusMessages.put("308","308-Permanent-Redirect");
            statusMessages.put("400","400-Bad-Request");
            statusMessages.put("401","401-Unauthorized");
            statusMessages.put("402","402-Payment-Required");
            statusMessages.put("403","403-Forbidden");
            statusMessages.put("404","404-Not-!-Found");
            statusMessages.put("405","405-Method-Not-Allowed");
            statusMessages.put("406","406-Not-Acceptable");
            statusMessages.put("407","407-Proxy-Authentication-Required");
            statusMessages.put("408","408-Request-Timeout");
            statusMessages.put("409","409-Conflict");
            statusMessages.put("410","410-Gone");
            statusMessages.put("411","411-Length-Required");
            statusMessages.put("412","412-Precondition-Failed");
            statusMessages.put("413","413-Request-Entity-Too-Large");
            statusMessages.put("414","414-Request-URI-Too-Long");
            statusMessages.put("415","415-Unsupported-Media-Type");
            statusMessages.put("416","416-Requested-Range-Not-Satisfiable");
            statusMessages.put("417","417-Expectation-Failed");
            statusMessages.put("418","418-I-am-a-teapot");
            statusMessages.put("419","419-Authentication-Timeout");
            statusMessages.put("420","420-Method-Failure");
            statusMessages.put("422","422-Unprocessable-Entity");
            statusMessages.put("423","423-Locked");
            statusMessages.put("424","424-Failed-Dependency");
            statusMessages.put("426","426-Upgrade-Required");
            statusMessages.put("428","428-Precondition-Required");
            statusMessages.put("429","429-Too-Many-Requests");
            statusMessages.put("431","431-Request-Header-Fields-Too-Large");
            statusMessages.put("440","440-Login-Timeout");
            statusMessages.put("444","444-No-Response");
            statusMessages.put("449","449-Retry-With");
            statusMessages.put("450","450-Blocked-by-Windows-Parental-Controls");
            statusMessages.put("451","451-Unavailable-For-Legal-Reasons");
            statusMessages.put("494","494-Request-Header-Too-Large");
            statusMessages.put("495","495-Cert-Error");
            statusMessages.put("496","496-No-Cert");
            statusMessages.put("497","497-HTTP-to-HTTPS");
            statusMessages.put("498","498-Token-expired-invalid");
            statusMessages.put("499","499-Client-Closed-Request");
            statusMessages.put("500","500-Internal-Server-Error");
            statusMessages.put("501","501-Not-Implemented");
            statusMessages.put("502","502-Bad-Gateway");
            statusMessages.put("503","503-Service-Unavailable");
            statusMessages.put("504","504-Gateway-Timeout");
            statusMessages.put("505","505-HTTP-Version-Not-Supported");
            statusMessages.put("506","506-Variant-Also-Negotiates");
            statusMessages.put("507","507-Insufficient-Storage");
            statusMessages.put("508","508-Loop-Detected");
            statusMessages.put("509","509-Bandwidth-Limit-Exceeded");
            statusMessages.put("510","510-Not-Extended");
            statusMessages.put("511","511-Network-Authentication-Required");
            statusMessages.put("520","520-Origin-Error");
            statusMessages.put("521","521-Web-server-is-down");
            statusMessages.put("522","522-Connection-timed-out");
            statusMessages.put("523","523-Proxy-Declined-Request");
            statusMessages.put("524","524-A-timeout-occurred");
            statusMessages.put("598","598-Network-read-timeout-error");
            statusMessages.put("599","599-Network-connect-timeout-error");
            statusMessages.put("7133","7133-No-Connection-To-Server");
        } catch ( JSONException ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Joins entries as key=value pairs separated by &, skipping null values, so
     * {"a":1,"ids[]":{"x":2}} gives a=1&ids[x]=2; a null or empty object gives an empty string.
     */
    public static String buildQueryString( JSONObject params ) {
        String query = "";
        if ( params==null ) { return query; }
        if ( params.length()==0 ) { return query; }
        for ( String key : JsonUtils.keys( params ) ) {
            Object value = JsonUtils.opt(key,params);
            // a key containing "[]" holds an object whose entries become indexed parameters
            if (key.indexOf("[]")>=1) {
                // The value's string form is parsed as an object, and if JsonUtils.parse yields
                // null this key adds nothing.
                JSONObject nested = JsonUtils.parse(value.toString());
                if( nested!=null ) {
                    for( String subKey : JsonUtils.keys( nested )) {
                        Object subVal = JsonUtils.opt(subKey, nested);
                        if( subVal!=null ) {
                            // Each nested entry is written with the "[]" in the key replaced by
                            // the nested key in brackets, so "ids[]" with entry x=2 appends
                            // ids[x]=2&.
                            query = ViewUtils.newBuilder(query).append(key.replace("[]", ""+'['+subKey+']')).append("=").append(subVal).append("&").toString();
                        }
                    }
                }
            }
            else {
                if( value!=null ) {
                    query += key + "=" + value + "&";
                }
            }
        }
        // Trims a leading and a trailing & so the result has no empty pair at either end.
        if ( query.startsWith("&") ) {
            query = query.substring(1);
        }
        if ( query.endsWith( "&" ) ) {
            query = query.substring(0,query.length()-1);
        }
        return query;
    }



    /**
     * Opens and configures a connection for the url field without connecting it, stores it in the
     * connection field and returns it.
     */
    public final HttpURLConnection openConnection2() {
        try {
            URL targetURL = new URL(this.url);
            this.connection = (HttpURLConnection) targetURL.openConnection();
            if( getUserAgent()!=null ) {
                connection.setRequestProperty("User-Agent", getUserAgent());
            }
            // The method comes from the method field, which setMethod limits to GET or POST.
            connection.setRequestMethod(this.method);
            connection.setDoInput(true);
            // Only POST enables output, so a request body can only be written for POST.
            if ( this.method.equals("POST") ) {
                connection.setDoOutput( true );
            }
            connection.setUseCaches(false);
            connection.setConnectTimeout(this.timeoutMs);
            connection.setReadTimeout(this.timeoutMs);
            prepareConnection();
            // Added after prepareConnection, so the cookie field's value is appended to any Cookie
            // header set there.
            connection.addRequestProperty("Cookie",this.cookie);
        } catch (Exception ex) {
            // on failure the connection field is returned as it stands
        }
        return this.connection;
    }


    public String method = "GET";
    /**
     * Accepts a method in any case and upper-cases it; null or anything other than GET or POST
     * leaves the current method unchanged, so "post" sets POST while "PUT" is ignored.
     */
    public final void setMethod( String method) {
        if ( method==null ) {
            return;
        }
        method = method.toUpperCase();
        if ( method.equals("GET") || method.equals("POST") ) {
            this.method = method;
        }
    }


}
