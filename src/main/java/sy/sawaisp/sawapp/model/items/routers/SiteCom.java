/*
 * Reads line statistics from a router page protected by HTTP Basic authentication. Login requests
 * s_adsl.htm once to test the credentials, then getInformation requests the same page again and
 * reads "table2" cells by fixed position. Login reports "true" only when that parse succeeded.
 * This class never sets a speed, so the display falls back to the inherited empty value.
 */
package sy.sawaisp.sawapp.model.items.routers;

import android.content.Context;

import java.io.IOException;

import org.apache.commons.codec.binary.Base64;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import sy.sawaisp.sawapp.R;

public class SiteCom extends Router {


    public SiteCom(String URL, String Username, String Password) {
        super(URL, Username, Password);

    }

    @Override
    public String Login(Context context) {
        try {

            String credentials = Username + ":" + Password;
            // The Basic token is the Base64 of "user:pass", with the bytes taken in the platform
            // default charset.
            String encoding = new String(Base64.encodeBase64(credentials.getBytes()));
            // The response is unused; the request serves only to make Jsoup throw when the router
            // answers with an error status.
            Connection.Response response = Jsoup.connect(URL + "/s_adsl.htm")
                    .timeout(12000)
                    .method(Connection.Method.GET)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .header("Authorization", "Basic " + encoding)
                    .execute();
            getInformation();

            if (!is_value) {
                return context.getString(R.string.no_connection);
            } else {
                return "true";
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Jsoup's status exception carries this exact message, so any HTTP error status is
            // reported as bad credentials, and other I/O failures as no connection.
            if ("HTTP error fetching URL".equals(e.getMessage()))
                return context.getString(R.string.name_pass_error);
            else return context.getString(R.string.no_connection);
        }
    }


    @Override
    public void getInformation() {
        try {
            String credentials = Username + ":" + Password;
            String encoding = new String(Base64.encodeBase64(credentials.getBytes()));
            Connection.Response response = Jsoup.connect(URL + "/s_adsl.htm")
                    .timeout(12000)
                    .method(Connection.Method.GET)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .header("Authorization", "Basic " + encoding)
                    .execute();

            Document statistics = response.parse();

            elements = statistics.select("td[class=table2]");

            if (elements.size() == 0) {
                this.is_value = false;
            } else {
                this.is_value = true;

                // Attenuation comes from the 16th matched cell and SNR from the 13th, with the "
                // db" suffix removed ("35.6 db" gives 35.6). A page with fewer cells throws
                // IndexOutOfBoundsException, which resets is_value.
                valueAttenuation = Double.parseDouble(elements.get(15).text().replace(" db", ""));
                valueSNRMargin = Double.parseDouble(elements.get(12).text().replace(" db", ""));
            }


        } catch (IOException e) {
            // Every failure path clears is_value but keeps any values parsed earlier, including an
            // attenuation set just before the SNR parse failed.
            e.printStackTrace();
            this.is_value = false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            this.is_value = false;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            this.is_value = false;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            this.is_value = false;
        }
    }
}
