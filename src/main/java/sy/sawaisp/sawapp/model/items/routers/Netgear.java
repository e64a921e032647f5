/*
 * Reads ADSL attenuation, SNR margin and speed from a Netgear router's xDSL statistics page. Each
 * request carries HTTP Basic credentials plus two cookies, C0 and C1, both holding the lowercase
 * hex MD5 of the username, built by the private MD5 helper. Login makes one request to detect a
 * redirect to the login page, then calls getInformation, which repeats the request and parses
 * fixed-position text spans. Login reads the inherited is_value flag that getInformation sets, so
 * the two calls must run in that order.
 */
package sy.sawaisp.sawapp.model.items.routers;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import sy.sawaisp.sawapp.R;

public class Netgear extends Router {
    public Netgear(final String url,final String username,final  String password){
        super(url,username,password);
    }

    @Override
    public String Login(Context context) {
        try {
            // For Basic authentication, Username "admin" and Password "1234" send the Base64 of
            // "admin:1234" after "Basic ".
            String userPass= this.Username+":"+this.Password;
            final String encoding= new String(org.apache.commons.codec.binary.Base64.encodeBase64(userPass.getBytes()));
            Map<String,String> cookie=new HashMap<String,String>();
            // Both cookies hold the same digest of the username only; the password is not part of
            // them.
            cookie.put("C0",MD5(this.Username));
            cookie.put("C1",MD5(this.Username));
            Connection.Response res=Jsoup.connect(this.URL+"/RST_xdsl_statistic.htm").timeout(12000).method(Connection.Method.GET)
                    .header("Content-Type", "application/x-www-form-urlencoded").header("Authorization", "Basic " + encoding)
                    .cookies(cookie).execute();

            String body=res.body();
            // A body that mentions login.htm means the router sent back its login page, so the
            // request is treated as not connected.
            if (body.indexOf("login.htm")!= -1) {
                return context.getString(R.string.no_connection);

            }
            else  {
                getInformation();
                if(is_value)
                    return "true";
                else
                    return context.getString(R.string.no_connection);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // jsoup reports a non-success HTTP status with this message, which is read as wrong
            // credentials; any other I/O error is read as no connection.
            if ("HTTP error fetching URL".equals(e.getMessage()))
                return context.getString(R.string.name_pass_error);
            else return context.getString(R.string.no_connection);
        }
    }
    /**
     * Returns the 32-character lowercase hex MD5 of the text's bytes in the platform default
     * charset, or null if MD5 is not available. A null text throws a NullPointerException.
     */
    private static String MD5(String text) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            // The digest is always 16 bytes, and each byte becomes two hex digits below.
            byte[] array = md.digest(text.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // ORing with 0x100 forces three hex digits so the leading zero is kept: byte 0x0A
                // gives "10a", and substring(1, 3) gives "0a". A negative byte such as -1 is
                // masked to 0xFF first, giving "1ff" and then "ff".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
        }
        // Reached only when the MD5 algorithm is missing, in which case the cookie map stores a
        // null value.
        return null;
    }
    @Override
    public void getInformation() {
            try {
                String userPass= this.Username+":"+this.Password;
                final String encoding= new String(org.apache.commons.codec.binary.Base64.encodeBase64(userPass.getBytes()));
                // The cookies are rebuilt here because this method also runs on its own, not only
                // after Login.
                Map<String,String> cookie=new HashMap<String,String>();
                cookie.put("C0",MD5(this.Username));
                cookie.put("C1",MD5(this.Username));
                elements=
                        Jsoup
                        .connect(this.URL+"/RST_xdsl_statistic.htm").timeout(12000).method(Connection.Method.GET)
                        .header("Content-Type", "application/x-www-form-urlencoded").header("Authorization", "Basic " + encoding)
                        .cookies(cookie).execute().parse().select("span[class=ttext]");
                // No ttext spans means the statistics page did not load, so is_value is set to
                // false and nothing is parsed.
                if(elements.size()==0) { is_value=false; return ; }
                is_value=true;
                // The positions count only spans with class ttext: 6 is read as the SNR margin, 8
                // as the attenuation and 14 as the speed. A page with fewer spans throws
                // IndexOutOfBoundsException, which is caught below.
                String snrMargin= elements.get(6).text();
                String attenuation= elements.get(8).text();
                String speed= elements.get(14).text();
                valueAttenuation= Double.parseDouble(attenuation);
                valueSNRMargin= Double.parseDouble(snrMargin);
                setValueSpeed(speed);
            }
            catch (IOException e) {  is_value=false;e.printStackTrace(); }
            catch (NullPointerException  e) {  is_value=false;e.printStackTrace(); }
            catch (NumberFormatException e) {  is_value=false;e.printStackTrace(); }
            catch (IndexOutOfBoundsException e) {  is_value=false;e.printStackTrace(); }
    }
}
