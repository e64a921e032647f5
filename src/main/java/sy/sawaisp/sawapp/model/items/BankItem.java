package sy.sawaisp.sawapp.model.items;

/**
 * A bank name with the account number to pay into.
 */
public class BankItem {
    private String name;
    private String account;

    public BankItem(String name, String account) {
        this.name = name;
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }
}
