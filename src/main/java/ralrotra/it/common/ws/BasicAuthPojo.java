package ralrotra.it.common.ws;

/**
 * User name and password for a request's basic authentication.
 */
public class BasicAuthPojo {

    private final String username;
    private final String password;

    public BasicAuthPojo(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
