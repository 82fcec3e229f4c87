package osp.Utilities;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * osp.Utilities.HttpConnection -- operations for issuing HTTP requests.
 */
public class HttpConnection {
    // Attributes
    URL url = null;
    // Http request header properties
    Hashtable headers = null;


    /**
     * Constructor giving the URL we're communicating with.
     */
    public HttpConnection(URL url) {
        this.url = url;
    }


    /**
     * Open a connection to get the given URL.
     * @return InputStream to read the results of the request.
     */
    public InputStream openGet()
        throws IOException
    {
        return openGet(null);
    }

    /**
     * Open a connection to get the given URL.
     * @param parameters passed as GET parameters
     * @return InputStream to read the results of the request.
     */
    public InputStream openGet(Properties parameters)
        throws IOException
    {
        // build GET URL with parameters
        String paramStr = "";
        if (parameters != null) {
            paramStr = "?" + encodeForm(parameters);
        }
        // The query string is appended as is, so the base URL must not already carry a query.
        URL connUrl = new URL(url.toExternalForm() + paramStr);
        URLConnection conn = connUrl.openConnection();
        conn.setUseCaches(false);
        applyHeaders(conn);
        // The request is sent only when the input stream is requested; the headers have to be set
        // before that point.
        return conn.getInputStream();
    }


    /**
     * Post to the given URL.
     * @return InputStream with the results of the post.
     */
    public InputStream openPost()
        throws IOException
    {
        return openPost(null);
    }


    /**
     * Post with the given properties to the given URL.
     * @return InputStream with the results of the post.
     */
    public InputStream openPost(Properties properties)
        throws IOException
    {
        String postData = "";
        // With no properties the body is empty but the request is still a POST.
        if (properties != null) postData = encodeForm(properties);

        URLConnection conn = url.openConnection();

        conn.setDoInput(true);
        conn.setDoOutput(true);
        // avoid use of cached requests
        conn.setUseCaches(false);
        // always indicate properties always sent as a www-form
        conn.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded");
        // Custom headers are applied after Content-Type, so a "Content-Type" set through setHeader
        // replaces the form type.
        applyHeaders(conn);
        
        // begin posting to server
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        // writeBytes keeps only the low byte of each char; this is sufficient because encodeForm
        // produces ASCII output.
        out.writeBytes(postData);
        out.flush();
        // The output stream must be closed before the response is read, otherwise the body is not
        // completed.
        out.close();
        // return an InputStream to read the post's results
        return conn.getInputStream();
    }
    
    
    /**
     * Post the given object to the given URL in
     * <code>ObjectOutputStream</code> format.
     * @return InputStream with the results of the post.
     */
    public InputStream postObject(Serializable object)
        throws IOException
    {
        URLConnection conn = url.openConnection();

        conn.setDoInput(true);
        conn.setDoOutput(true);
        // avoid use of cached requests
        conn.setUseCaches(false);
        // the body is a serialized Java object
        conn.setRequestProperty("Content-Type",
                                "application/x-java-serialized-object");
        applyHeaders(conn);
        
        // The object is serialized straight into the request body; a non-serializable field throws
        // an IOException here.
        ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream());
        try {
            out.writeObject(object);
            out.flush();
        } finally {
            out.close();
        }
        // return an InputStream to read the post's results
        return conn.getInputStream();
    }
    
    
    /**
     * Give an HTTP header to all requests.
     */
    public void setHeader(String key, String value) {
        if (headers == null) {
            headers = new Hashtable();
        }
        // Setting an existing key replaces its earlier value.
        headers.put(key, value);
    }


    // For internal use. Applies the headers to the given URLConnection.
    private void applyHeaders(URLConnection conn) {
        if (headers == null) {
            return;
        }
        Enumeration keys = headers.keys();
        String key = null;
        while (keys.hasMoreElements()) {
            key = (String)keys.nextElement();
            conn.setRequestProperty(key, (String)headers.get(key));
        }
    }


    /**
     * Give an HTTP cookie to all requests.
     */
    public void setCookie(String key, String value) {
        if (headers == null) {
            headers = new Hashtable();
        }
        String cookieStr = (String)headers.get("Cookie");
        if (cookieStr == null) {
            // Cookies accumulate into one "Cookie" header separated by "; ", and setting the same
            // key again appends a duplicate.
            setHeader("Cookie", key + "=" + value);
        } else {
            setHeader("Cookie", cookieStr + "; " + key + "=" + value);
        }
    }

    
    /**
     * Encode the given set of <code>Properties</code> in
     * <code>application/x-www-form-urlenencoded</code> coding.
     * See java.net.URLEncoder for more info.
     */
    private String encodeForm(Properties properties) {
        StringBuffer buffer = new StringBuffer();

        // Hashtable order is not defined, so the parameter order in the output may differ from the
        // order of insertion.
        Enumeration names  = properties.propertyNames();
        String name  = null;
        String value = null;
        
        while (names.hasMoreElements()) {
            name  = (String)names.nextElement();
            // A null value would make encode throw.
            value = properties.getProperty(name);
            try {
                buffer.append(URLEncoder.encode(name, "UTF-8") + "=" +
                              URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // java spec states "UTF-8" is always supported...
            }
            // The "&" separator is added only between pairs, so there is no trailing "&".
            if (names.hasMoreElements()) {
                buffer.append("&");
            }
        }
        
        return buffer.toString();
    }
}
