/*
 * Stateless app helpers plus one hand-built SOAP call. getWebServiceString writes the envelope as
 * a string, POSTs it with HttpURLConnection, reads the whole reply into memory and parses it with
 * a namespace-aware DOM to pull out the result text. Every failure, from the network to the parse,
 * collapses to an empty string, so callers cannot tell an error from an empty answer. The network
 * flag is read once in the constructor and is never refreshed.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.ksoap2.serialization.PropertyInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * App-wide helpers: version code, feedback e-mail, date text, the SOAP web-service call and the
 * network state (bNetwork: the connectivity manager's active network is connected).
 */
public class Utils {

    public boolean bNetwork;

    public Utils(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        bNetwork = info != null && info.isConnected();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to 1 when the package lookup fails.
            return 1;
        }
    }

    /** A feedback e-mail to the app's address, with the app version and the user in the text. */
    public static Intent sendEmail(Context context, String userEmail) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(com.peltarel.R.string.feedbackEmail)});
        // The subject is the app name, a space and the version code, e.g. the name followed by "
        // 12".
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(com.peltarel.R.string.app_name) + " " + getVersionCode(context));
        intent.putExtra(Intent.EXTRA_TEXT, userEmail);
        return intent;
    }

    public static String getYYYYMMDDFromDate(Context context, Date date) {
        // Locale.US keeps ASCII digits whatever the device locale. The context argument is not
        // used.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * SOAP 1.1 POST of method(properties) in namespace; returns the text of the methodResult
     * element, or "" when the service cannot be reached or answers no such element.
     */
    public static String getWebServiceString(String url, String namespace, String soapAction, String method, PropertyInfo[] properties) {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        // The namespace is escaped, but the method and property names go in as written, so they
        // must already be valid element names.
        body.append('<').append(method).append(" xmlns=\"").append(escape(namespace)).append("\">");
        if (properties != null) {
            for (PropertyInfo pi : properties) {
                body.append('<').append(pi.getName()).append('>')
                        .append(escape(pi.getValue() == null ? "" : String.valueOf(pi.getValue())))
                        .append("</").append(pi.getName()).append('>');
            }
        }
        body.append("</").append(method).append("></soap:Body></soap:Envelope>");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The prefix and the method are joined with nothing between them: prefix ns/ and
            // method Pay give ns/Pay. The prefix must therefore end with its own separator.
            conn.setRequestProperty("SOAPAction", soapAction + method);
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 returns empty without reading the body. This includes a
            // SOAP 1.1 fault, which is sent with status 500.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed for getElementsByTagNameNS, whose * matches the result
            // element in any namespace. For method Pay this finds PayResult, and only the first
            // match is used.
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(buf.toByteArray()));
            NodeList nodes = doc.getElementsByTagNameNS("*", method + "Result");
            return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
        } catch (Exception e) {
            // Timeouts (10 s to connect, 20 s to read), bad XML and I/O errors all end in the same
            // empty string.
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String escape(String s) {
        // The ampersand is replaced first so the ampersands of the later entities are not escaped
        // again: a<b&c becomes a&lt;b&amp;c. Quotes are left as they are.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
