/*
 * Sends the Basic credentials as a cookie named Authorization rather than as a header. Login takes
 * the Authorization cookie the root page returns and keeps it as SessionID. getInformation resends
 * that value with a referrer to fetch statsadsl.html. From the "hd" header cells at fixed
 * positions, it reads the neighbouring value cells, scales SNR and attenuation down by ten and
 * sets the speed text. Login returns "true" only when that parse succeeded.
 */
package sy.sawaisp.sawapp.model.items.routers;

import android.content.Context;

import java.io.IOException;

import org.apache.commons.codec.binary.Base64;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import sy.sawaisp.sawapp.R;

public class TP_LinkTD_W8960N extends Router {


    public TP_LinkTD_W8960N(String URL, String Username, String Password) {
        super(URL, Username, Password);

    }

    @Override
    public String Login(Context context) {

        try {
            String credentials = Username + ":" + Password;
            String encoding = new String(Base64.encodeBase64(credentials.getBytes()));
            Connection.Response response = Jsoup.connect(URL + "/")
                    .timeout(12000)
                    .method(Connection.Method.GET)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .cookie("Authorization", "Basic " + encoding)
                    .execute();

            // The checks run in this order on purpose: an empty cookie means rejected credentials,
            // while a missing cookie passes this check and is caught by the null test below as no
            // connection.
            if ("".equals(response.cookie("Authorization"))) return context.getString(R.string.name_pass_error);

            this.SessionID = response.cookie("Authorization");

            if (this.SessionID == null)
                return context.getString(R.string.no_connection);

            getInformation();

            if (!this.is_value) return context.getString(R.string.no_connection);

            else return "true";
        } catch (IOException e) {
            e.printStackTrace();
            return context.getString(R.string.no_connection);
        }


    }


    @Override
    public void getInformation() {
        try {
            Connection.Response response = Jsoup.connect(URL + "/statsadsl.html")
                    .timeout(12000)
                    .method(Connection.Method.GET)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .cookie("Authorization", this.SessionID)
                    .referrer(URL)
                    .execute();

            Document doc = response.parse();
            elements = doc.select("td[class=hd]");
            if (elements.size() == 0) {
                this.is_value = false;
            } else {
                this.is_value = true;


                // Header cells 9, 10 and 23 are followed by their value cells; a missing sibling
                // throws NullPointerException and clears is_value.
                String SNR_Margin = elements.get(8).nextElementSibling().text();
                String Line_Attenuation = elements.get(9).nextElementSibling().text();

                // The router reports tenths, so "356" becomes 35.6 dB.
                valueAttenuation = Double.parseDouble(Line_Attenuation) / 10;
                valueSNRMargin = Double.parseDouble(SNR_Margin) / 10;
                String Data_Rate = elements.get(22).nextElementSibling().text();
                setValueSpeed(Data_Rate);
            }


        } catch (IOException e) {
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
