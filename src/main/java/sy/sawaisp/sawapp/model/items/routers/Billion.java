/*
 * Reads ADSL attenuation, SNR margin and speed from a Billion router's device-info status page,
 * using HTTP Basic authentication through jsoup. Login sends one authenticated GET as a credential
 * check, then calls getInformation, which requests the same page again, parses its data cells by
 * fixed index, and records success in the inherited is_value flag. Login must run getInformation
 * before it reads is_value, because that flag is the only signal Login uses to decide whether to
 * return "true".
 */
package sy.sawaisp.sawapp.model.items.routers;

import android.content.Context;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import sy.sawaisp.sawapp.R;

public class Billion extends Router {
    public Billion(final String url,final String username,final  String password){
        super(url,username,password);
    }
    @Override
    public String Login(Context context) {
        try {
            final String userPass= this.Username+":"+this.Password;
            final String encoding= new String(org.apache.commons.codec.binary.Base64.encodeBase64(userPass.getBytes()));
            // There is no referrer header here, unlike the Asus and DLink requests, and only the
            // status or exception of this request matters.
            Jsoup.connect(this.URL+"/status/status_deviceinfo.htm").timeout(12000).method(Connection.Method.GET)
                    .header("Content-Type", "application/x-www-form-urlencoded").header("Authorization", "Basic " + encoding)
                    .execute();
            getInformation();
            if(is_value){
                return "true";
            }
            else
                return context.getString(R.string.no_connection);
        } catch (IOException e) {
            e.printStackTrace();
            // A non-success HTTP status from jsoup carries this message and is treated as wrong
            // credentials, while any other I/O failure is reported as no connection.
            if ("HTTP error fetching URL".equals(e.getMessage()))
                return context.getString(R.string.name_pass_error);
            else return context.getString(R.string.no_connection);
        }
    }
    @Override
    public void getInformation(){
        try {

            String userPass= this.Username+":"+this.Password;
            final String encoding= new String(org.apache.commons.codec.binary.Base64.encodeBase64(userPass.getBytes()));
            Document doc= Jsoup.connect(this.URL+"/status/status_deviceinfo.htm").timeout(12000).method(Connection.Method.GET)
                    .header("Content-Type", "application/x-www-form-urlencoded").header("Authorization", "Basic " + encoding)
                    .execute().parse();
            // Only cells with class tabdata are collected, so the fixed indices below count among
            // those cells alone, in document order.
            elements=doc.select("td[class=tabdata]");
            // An empty match leaves the previous readings untouched and marks them invalid, so
            // Login returns no_connection.
            if(elements.size()== 0){ is_value=false; return;}
            is_value=true;
            // Index 69 holds attenuation, 74 SNR
            // margin and 79 speed.
            String attenuation= elements.get(69).text();
            String snrMargin= elements.get(74).text();
            String speed= elements.get(79).text();
            valueAttenuation = Double.parseDouble(attenuation);
            valueSNRMargin = Double.parseDouble(snrMargin);
            // Speed is handed to setValueSpeed as raw text rather than parsed here, so a
            // non-numeric speed cannot raise the NumberFormatException handled below.
            setValueSpeed(speed);
        }
        catch (IOException e) {  is_value=false;e.printStackTrace(); }
        catch (NullPointerException  e) { is_value=false;e.printStackTrace(); }
        catch (NumberFormatException e) { is_value=false;e.printStackTrace(); }
        catch (IndexOutOfBoundsException e) { is_value=false;e.printStackTrace(); }

    }

}
