/*
 * Maps a numeric router choice to the matching router class, giving it the URL and credentials.
 */
package sy.sawaisp.sawapp.model.items.routers;

public class FactoryRouterChoice {
    public static IRouterChoice getChoiceObj(int choice, String url, String username, String password) {
        // Values 1 to 10 each select one router class; for example 4 yields a DLink and 10 a
        // TPLink_TD_w951N.
        IRouterChoice router;
        if (choice == 1) router = new Asus(url, username, password);
        else if (choice == 2) router = new Billion(url, username, password);
        else if (choice == 3) router = new Cnet(url, username, password);
        else if (choice == 4) router = new DLink(url, username, password);
        else if (choice == 5) router = new Netgear(url, username, password);
        else if (choice == 6) router = new NetIS(url, username, password);
        else if (choice == 7) router = new SiteCom(url, username, password);
        else if (choice == 8) router = new Tenda(url, username, password);
        else if (choice == 9) router = new TP_LinkTD_W8960N(url, username, password);
        else if (choice == 10) router = new TPLink_TD_w951N(url, username, password);
        else
            router = null;
        // Any other choice, such as 0 or 11, returns null, so callers must check for null before
        // calling Login.
        return router;
    }
}
