/*
 * Reads ADSL attenuation, SNR margin and speed from a DLink router's configuration page, using
 * HTTP Basic authentication through jsoup. Login sends one authenticated GET as a reachability and
 * credential check, then calls getInformation, which repeats the request, picks label-column cells
 * by fixed index and sets the inherited is_value flag. Login returns "true" only when that flag is
 * set after the parse.
 */
package sy.sawaisp.sawapp.model.items.routers;

import android.content.Context;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import sy.sawaisp.sawapp.R;

public class DLink extends Router {
    public DLink(final String url,final String username,final  String password){
        super(url,username,password);
    }
    @Override
    public String Login(Context context) {
        try {
            final String userPass= this.Username+":"+this.Password;
            final String encoding= new String(org.apache.commons.codec.binary.Base64.encodeBase64(userPass.getBytes()));
             // The referrer is set to the same page being requested, and the response body is not
             // used.
             Jsoup.connect(this.URL+"/adslconfig.htm").timeout(12000).method(Connection.Method.GET)
                    .header("Content-Type", "application/x-www-form-urlencoded").header("Authorization", "Basic " + encoding)
                    .referrer(this.URL+ "/adslconfig.htm").execute();
            getInformation();
            if(is_value){
                return "true";
            }
            else
                return context.getString(R.string.no_connection);
        } catch (IOException e) {
            // A non-success status from jsoup, such as rejected Basic credentials, arrives with
            // this message and maps to name_pass_error. Any other I/O error maps to no_connection.
            if ("HTTP error fetching URL".equals(e.getMessage()))
                return context.getString(R.string.name_pass_error);
            else
                return context.getString(R.string.no_connection);
        }
    }

    @Override
    public void getInformation() {
        try {
            String userPass= this.Username+":"+this.Password;
            final String encoding= new String(org.apache.commons.codec.binary.Base64.encodeBase64(userPass.getBytes()));
            elements=Jsoup.connect(this.URL+"/adslconfig.htm").timeout(12000).method(Connection.Method.GET)
                    .header("Content-Type", "application/x-www-form-urlencoded").header("Authorization", "Basic " + encoding)
                    .referrer(this.URL+ "/adslconfig.htm").execute().parse().select("td[class=form_label_col]");
           // Zero matching cells means no readable page, so the values stay unset for this call
           // and is_value becomes false.
           if (elements.size()==0) { is_value=false;return ; }
            is_value=true;
            // Indices count only td cells with class form_label_col: 15 is read as the SNR margin,
            // 11 as the attenuation and 9 as the speed. A shorter list throws
            // IndexOutOfBoundsException, which is caught below.
            String snrMargin=elements.get(15).text();
            String attenuation=elements.get(11).text();
            String speed=elements.get(9).text();
            valueAttenuation=Double.parseDouble(attenuation);
            valueSNRMargin=Double.parseDouble(snrMargin);
            setValueSpeed(speed);
        }
        catch (IOException e) { is_value=false;e.printStackTrace(); }
        catch (NullPointerException  e) {is_value=false;e.printStackTrace(); }
        catch (NumberFormatException e) {is_value=false;e.printStackTrace(); }
        catch (IndexOutOfBoundsException e) {is_value=false;e.printStackTrace(); }
    }
}
