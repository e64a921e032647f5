package sy.sawaisp.sawapp.model.items.routers;

public class FactoryRouterChoice {
    /**
     * Maps choices 1 to 10 onto router models. Any other value returns null, so callers must check
     * before calling Login.
     */
    public static IRouterChoice getChoiceObj(int choice, String username, String password, String url) {
        IRouterChoice router;
        if (choice == 1) router = new Asus(username, password, url);
        else if (choice == 2) router = new Billion(username, password, url);
        else if (choice == 3) router = new Cnet(username, password, url);
        else if (choice == 4) router = new DLink(username, password, url);
        else if (choice == 5) router = new Netgear(username, password, url);
        else if (choice == 6) router = new NetIS(username, password, url);
        else if (choice == 7) router = new SiteCom(username, password, url);
        else if (choice == 8) router = new Tenda(username, password, url);
        else if (choice == 9) router = new TP_LinkTD_W8960N(username, password, url);
        else if (choice == 10) router = new TPLink_TD_w951N(username, password, url);
        else
            router = null;
        return router;
    }
}
