/*
 * Holds a username, password and token; the three package-private fields can also be read or
 * changed directly by other app.model classes.
 */
package app.model;

public class Credentials {

    String username;

    String password;

    String token;

    /**
     * All three parameters are Strings, so a call that passes them out of order still compiles.
     */
    public Credentials(String username, String password, String token){
        this.username = username;
        this.password = password;
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getPassword() {
        return password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
