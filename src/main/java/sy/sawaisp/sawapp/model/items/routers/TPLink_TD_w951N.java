/*
 * Authenticates without a session by sending MD5 hex digests of the username and password as
 * cookies C0 and C1, rebuilt for each request. Login loads rpSys.html and treats a link to the
 * login security form in the body as rejected credentials. Otherwise it calls getInformation,
 * which loads the device info page. That method searches the "tabdata" cells for label text and
 * takes each value from the cell two places after its label, filling attenuation, SNR margin and
 * data rate. Login returns "true" only when that parse set is_value.
 */
package sy.sawaisp.sawapp.model.items.routers;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import sy.sawaisp.sawapp.R;

public class TPLink_TD_w951N extends Router
{

    public TPLink_TD_w951N(String URL, String Username, String Password)
    {
       super(URL, Username, Password);

    }

    @Override
    public String Login(Context context)
    {
       try
       {
           Map<String, String> cookies = new HashMap<>();
           cookies.put("C0", MD5(this.Username));
           cookies.put("C1", MD5(this.Password));

           Connection.Response response1 = Jsoup.connect(this.URL+"/rpSys.html")
                   .timeout(12000)
                   .method(Connection.Method.GET)
                   .header("Content-Type", "application/x-www-form-urlencoded")
                   .cookies(cookies)
                   .execute();
			String data = response1.body();
		
					
			// If the router serves its login form instead of the system page, the cookies were
			// rejected; any IOException, including an HTTP error status, is reported as no
			// connection instead.
			int err=data.indexOf("/Forms/login_security_1");
			if(err != -1)
				return context.getString(R.string.name_pass_error);
			
           getInformation();

           if(!this.is_value) 	return context.getString(R.string.no_connection);

           else return "true";
       }
       catch (IOException e){
           e.printStackTrace();
           return context.getString(R.string.no_connection);
       }
    }


    @Override
    public void getInformation()
    {
       try
       {
           Map<String, String> cookies = new HashMap<>();
           cookies.put("C0", MD5(this.Username));
           cookies.put("C1", MD5(this.Password));

           Connection.Response response1 = Jsoup.connect(this.URL+"/status/status_deviceinfo.htm")
                   .timeout(12000)
                   .method(Connection.Method.GET)
                   .header("Content-Type", "application/x-www-form-urlencoded")
                   .cookies(cookies)
                   .execute();

           Document statistics = response1.parse();

           elements = statistics.select("td[class=tabdata]");
           if(elements.size() == 0) {
               this.is_value = false;
           }
           else {
               this.is_value = true;
               // Each label that is absent leaves "0", which parses to zero, so
               // SaveRouterStatistics then sends nothing.
               String Line_Attenuation = "0",SNR_Margin = "0",Data_Rate = "0";
               // Labels match by substring, and when several cells match, the last match wins. A
               // label in one of the final two cells makes i + 2 fall outside the list, and the
               // resulting exception clears is_value.
               for(int i = 0 ; i < elements.size(); i++) {
                   if(elements.get(i).text().indexOf("SNR Margin") != -1)
                       SNR_Margin = elements.get(i + 2).text();
                   if(elements.get(i).text().indexOf("Line Attenuation") != -1)
                       Line_Attenuation = elements.get(i + 2).text();
                   if(elements.get(i).text().indexOf("Data Rate") != -1)
                       Data_Rate = elements.get(i + 2).text();
               }
               Log.v("Line Attenuation", Line_Attenuation);
               Log.v("SNR Margin", SNR_Margin);
               // The value cells must hold bare numbers; a unit suffix would throw
               // NumberFormatException and clear is_value.
               valueAttenuation = Double.parseDouble(Line_Attenuation);
               valueSNRMargin = Double.parseDouble(SNR_Margin);
               setValueSpeed(Data_Rate);
           }

       }
       catch (IOException e){
           e.printStackTrace();
           this.is_value = false;
       }
       catch (NullPointerException e){
           e.printStackTrace();
           this.is_value = false;
       }
       catch (NumberFormatException e){
           e.printStackTrace();
           this.is_value = false;
       }
       catch (IndexOutOfBoundsException e){
           e.printStackTrace();
           this.is_value = false;
       }
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the text's default-charset bytes, or null if
     * MD5 is unavailable.
     */
    private static String MD5(String text)
    {
       try
       {
           MessageDigest md = MessageDigest.getInstance("MD5");
           byte[] array = md.digest(text.getBytes());
           StringBuffer sb = new StringBuffer();

           for (int i = 0; i < array.length; ++i)
           {
               // OR-ing with 0x100 forces three hex digits and substring keeps the last two, so
               // byte 0x0A becomes "10a" and then "0a", keeping the leading zero.
               sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
           }

           return sb.toString();
       } catch (NoSuchAlgorithmException e) { }

       return null;
    }
}
