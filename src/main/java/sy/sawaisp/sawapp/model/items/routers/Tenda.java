/*
 * Sends the credentials in a single "username" cookie shaped "user:password=pass" and reads
 * statsadsl.html. Login checks that the returned page contains the "Statistics -- xDSL" text, then
 * calls getInformation. That method fetches the page again and reads SNR margin and attenuation
 * from the cells after header cells 9 and 10, scaled down by ten. This class never sets a speed.
 */
package sy.sawaisp.sawapp.model.items.routers;

import android.content.Context;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import sy.sawaisp.sawapp.R;

public class Tenda extends Router
{

    public Tenda(String URL, String Username, String Password)
    {
       super(URL, Username, Password);

    }

    @Override
    public String Login(Context context)
    {
       try
       {
           Connection.Response response = Jsoup.connect(this.URL+"/statsadsl.html")
                   .timeout(12000)
                   .method(Connection.Method.GET)
                   .header("Content-Type", "application/x-www-form-urlencoded")
                   .cookie("username", this.Username+":password="+this.Password)
                   .execute();

		 String response_text = response.body();
		 // A page without this text returns no connection, even when the request itself succeeded.
		 int err=response_text.indexOf("Statistics -- xDSL");
		if(err != -1)
		{	
			getInformation();
			if(!this.is_value) return context.getString(R.string.no_connection); 
		else return "true";
		}

		return context.getString(R.string.no_connection);				
			
       }
       catch (IOException e){
           e.printStackTrace();
          // An I/O error whose message contains "Unexpected" is taken as a credential rejection;
          // every other I/O error is reported as no connection.
          if(e.getMessage().toString().indexOf("Unexpected", 0) != -1)
               return context.getString(R.string.name_pass_error);
           else return context.getString(R.string.no_connection);
       }
    }


    @Override
    public void getInformation()
    {
       try
       {
           Connection.Response response = Jsoup.connect(this.URL+"/statsadsl.html")
                   .timeout(12000)
                   .method(Connection.Method.GET)
                   .header("Content-Type", "application/x-www-form-urlencoded")
                   .cookie("username", this.Username+":password="+this.Password)
                   .execute();

           Document doc = response.parse();

           elements = doc.select("td[class=hd]");
           if(elements.size() == 0){this.is_value = false;}
           else {
           
               this.is_value = true;


               // Values come in tenths: "120" becomes an SNR of 12.0, which is not above 12 and so
               // shows the smaller-margin message.
               String SNR_Margin = elements.get(8).nextElementSibling().text();
               String Line_Attenuation = elements.get(9).nextElementSibling().text();

               valueAttenuation = Double.parseDouble(Line_Attenuation)/10;
               valueSNRMargin = Double.parseDouble(SNR_Margin)/10;
               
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

}
