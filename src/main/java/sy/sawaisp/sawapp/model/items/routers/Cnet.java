/*
 * Logs in to a Cnet router through a form POST to login.cgi, keeps the SessionID cookie, and reads
 * ADSL statistics from the router's configuration page. Login decides success from the response
 * body, stores the session, then calls getInformation, which posts to adslconfig.htm with that
 * cookie and parses attenuation, SNR margin and speed from a table. The inherited SessionID and
 * is_value fields carry state from getInformation back to Login, so the calls must happen in that
 * order.
 */
package sy.sawaisp.sawapp.model.items.routers;

import android.content.Context;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import sy.sawaisp.sawapp.R;

public class Cnet extends Router {
    public Cnet(final String url,final String username,final  String password){
        super(url,username,password);
    }

    @Override
    public String Login(Context context) {
        try {
            // The form sends username, password and a submit field, named as the router's login
            // form expects.
            Connection.Response res=Jsoup.connect(this.URL+"/login.cgi").timeout(12000)
                    .data("username", this.Username, "password",this.Password,"submit.htm?login.htm","Send").method(Connection.Method.POST)
                    .header("Content-Type", "application/x-www-form-urlencoded").execute();
            String body=res.body();
                    // A successful login answers with a page that refers to index.htm, so a body
                    // without that text is taken as rejected credentials.
                    if (! body.contains("index.htm") )
                    return context.getString(R.string.name_pass_error);
                    else if (body.contains("index.htm")) {
                        // The router's SessionID cookie is the session that getInformation
                        // presents on its next request.
                        this.SessionID = res.cookie("SessionID");
                        getInformation();
                        if (is_value)
                            return "true";
                        else
                            return context.getString(R.string.no_connection);
                    }
                    else
                        return context.getString(R.string.no_connection);
        }
        catch (Exception e) {
            // Every failure, including an IndexOutOfBoundsException that getInformation does not
            // catch, ends here as no_connection.
            e.printStackTrace();
                return context.getString(R.string.no_connection);
        }
    }

    @Override
    public void getInformation() {
        try {
                    elements= Jsoup.connect(this.URL+"/adslconfig.htm").timeout(12000).method(Connection.Method.POST)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .cookie("SessionID", this.SessionID==null ? "":this.SessionID).execute().parse().select("div[class=data_common data_common_notitle] table");
                    if(elements.size()==0) { this.is_value=false; return;}
                    is_value=true;
            // In jsoup, tr:gt(3) matches rows whose sibling index is above 3, and get(0) takes the
            // first cell of the first match, which is row index 4. In the same way, gt(5) reaches
            // row 6 and gt(2) row 3.
            valueAttenuation= Double.parseDouble(elements.select("tr:gt(3)").select("td").get(0).text());
            valueSNRMargin= Double.parseDouble(elements.select("tr:gt(5)").select("td").get(0).text());
            setValueSpeed(elements.select("tr:gt(2)").select("td").get(0).text());
        }
        catch (IOException e) {  this.is_value=false; e.printStackTrace();}
        catch (NullPointerException  e) {  this.is_value=false;e.printStackTrace(); }
        catch (NumberFormatException e) { this.is_value=false; e.printStackTrace(); }
    }
}
