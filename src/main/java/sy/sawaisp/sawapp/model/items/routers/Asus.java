/*
 * Reads ADSL line statistics from an Asus router's diagnostics page, using HTTP Basic
 * authentication through jsoup. Login makes one authenticated GET to check that the page is
 * reachable, then calls getInformation, which repeats the request, parses the page and fills the
 * attenuation and SNR margin fields inherited from Router. The is_value flag, set only by
 * getInformation, is the state Login reads to choose between returning "true" and returning an
 * error message.
 */
package sy.sawaisp.sawapp.model.items.routers;

import android.content.Context;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import sy.sawaisp.sawapp.R;

public class Asus extends Router {
    public Asus(final String url,final String username,final  String password){
        super(url,username,password);
    }
    @Override
    public String Login(Context context) {
        try {
            // Basic authentication sends "user:password" in Base64, so Username "admin" and
            // Password "1234" send the encoding of "admin:1234".
            final String userPass= this.Username+":"+this.Password;
            final String encoding= new String(org.apache.commons.codec.binary.Base64.encodeBase64(userPass.getBytes()));
            Jsoup.connect(this.URL+"/adsl-diag.htm").timeout(12000).method(Connection.Method.GET)
                    .header("Content-Type", "application/x-www-form-urlencoded").header("Authorization", "Basic " + encoding)
                    .referrer(this.URL+ "/code.htm").execute();
            // The first response is discarded, so success depends entirely on getInformation
            // parsing the page it fetches again.
            getInformation();
            if(is_value){
                return "true";
            }
            else
                return context.getString(R.string.no_connection);
        } catch (IOException e) {
            // jsoup uses this exact message for a non-success HTTP status, so a rejected login
            // maps to name_pass_error, while timeouts and unreachable hosts map to no_connection.
            if ("HTTP error fetching URL".equals(e.getMessage()))
                return context.getString(R.string.name_pass_error);
            else return context.getString(R.string.no_connection);
        }
    }

    @Override
    public void getInformation() {
        try {
            String userPass= this.Username+":"+this.Password;
            final String encoding= new String(org.apache.commons.codec.binary.Base64.encodeBase64(userPass.getBytes()));
                    elements= Jsoup.connect(this.URL+"/adsl-diag.htm").timeout(12000).method(Connection.Method.GET)
                    .header("Content-Type", "application/x-www-form-urlencoded").header("Authorization", "Basic " + encoding)
                    .referrer(this.URL+ "/code.htm").execute().parse().select("font");
            // No font elements means there is nothing to read, so the stored values stay as they
            // were and is_value marks them unavailable.
            if(elements.size()==0) {
                this.is_value = false;
                return;
            }
            this.is_value = true;
            // The values are read by fixed position among the page's font elements: index 13 gives
            // the SNR margin and index 10 the attenuation. A page with fewer elements throws
            // IndexOutOfBoundsException, which the last catch turns into is_value false.
            String snrMargin=elements.get(13).text();
            String attenuation=elements.get(10).text();
            valueAttenuation=Double.parseDouble(attenuation);
            valueSNRMargin=Double.parseDouble(snrMargin);
        }
        catch (IOException e)  {
            e.printStackTrace();
            is_value = false;
        }
        catch (NullPointerException  e) {
            e.printStackTrace();
            is_value = false;
        }
        catch ( NumberFormatException e) {
            e.printStackTrace();
            is_value = false;
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            is_value = false;
        }
    }
}
