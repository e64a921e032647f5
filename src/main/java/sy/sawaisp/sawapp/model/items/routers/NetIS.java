/*
 * Logs in to a NetIS router through a form POST and reads ADSL attenuation, SNR margin and speed
 * from its configuration page over the resulting session. Login checks the body for the index
 * page, stores the SessionID cookie in the inherited field, then calls getInformation, which posts
 * to adslconfig.htm with that cookie and parses fixed table rows. The is_value flag that
 * getInformation sets is what Login returns on, so the session must be stored before the
 * information call.
 */
package sy.sawaisp.sawapp.model.items.routers;

import android.content.Context;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import sy.sawaisp.sawapp.R;

public class NetIS extends Router {
    public NetIS(final String url,final String username,final  String password){
        super(url,username,password);
    }

    @Override
    public String Login(Context context) {
        try {
            // The login form fields are posted as URL-encoded form data, and the body of the reply
            // is inspected below.
            Connection.Response res=Jsoup.connect(this.URL+"/login.cgi")
                    .timeout(12000).data("username", this.Username, "password",this.Password,"submit.htm?login.htm","Send")
                    .method(Connection.Method.POST).header("Content-Type", "application/x-www-form-urlencoded").execute();
            String body=res.body();
            // A body that does not mention index.htm is treated as a refused login, and no session
            // is kept.
            if ((body.indexOf("index.htm"))== -1) {
                return context.getString(R.string.name_pass_error);
                }
            else if ((body.indexOf("index.htm"))!= -1) {
                // The SessionID cookie from this reply is the only thing that links the later
                // statistics request to this login.
                this.SessionID = res.cookie("SessionID");
                getInformation();
                if(is_value)
                    return "true";
                else
                    return context.getString(R.string.no_connection);
            }
            else
                return context.getString(R.string.no_connection);

        } catch (IOException e) {
            e.printStackTrace();
            // Only I/O failures are caught here; a timeout or unreachable router reports
            // no_connection.
            return context.getString(R.string.no_connection);
        }
    }

    @Override
    public void getInformation() {
        try {
                Document doc = Jsoup.connect(this.URL+"/adslconfig.htm").timeout(12000).method(Connection.Method.POST)
                        .header("Content-Type", "application/x-www-form-urlencoded").cookie("SessionID", this.SessionID==null ? "": this.SessionID).execute().parse();
                is_value=true;
                elements= doc.select("div[class=data_common data_common_notitle] table");
                // If the page has no matching data table, is_value is reset to false and the
                // method returns before any parsing.
                if( elements.size()==0) {is_value=false; return; }
                // tr:gt(3) matches rows with sibling index above 3, and get(0) takes the first
                // cell of the first such row, row index 4. If no row matches, the resulting
                // IndexOutOfBoundsException sets is_value to false.
                valueAttenuation= Double.parseDouble(elements.select("tr:gt(3)").select("td").get(0).text());
                valueSNRMargin= Double.parseDouble(elements.select("tr:gt(5)").select("td").get(0).text());
                setValueSpeed(elements.select("tr:gt(2)").select("td").get(0).text());

        }
        catch (IOException e) { is_value=false;e.printStackTrace();  }
        catch (NullPointerException  e) { is_value=false;e.printStackTrace(); }
        catch (NumberFormatException e) { is_value=false;e.printStackTrace(); }
        catch (IndexOutOfBoundsException e) { is_value=false;e.printStackTrace(); }
    }
}
