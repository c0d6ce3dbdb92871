/*
 * Mutable holder of connection and session settings: host, port, timeout, token, app name, seed,
 * push host and port, retry count, device id and session id. Each getter and setter returns or
 * stores its value unchanged, with no validation or derivation. There is no explicit constructor,
 * so the strings start null and the ints start 0.
 */
package app.model;

public class AppConfig {

    private String host;
    /**
     * Ports are kept as text, so any string, including a non-numeric one, is accepted and must be
     * parsed by whoever opens the connection.
     */
    private String port;
    private int timeout;
    private String token;
    /**
     * Package-private, so other app.model classes can change it without calling setAttempts.
     */
    int attempts;
    private String appName;
    private String seedValue;

    private String pushHost;
    private String pushPort;

    /**
     * retryCount and attempts are separate ints; setting one leaves the other unchanged.
     */
    private int retryCount;
    private String deviceId;

    private String extra;
    private String label;

    private String sessionId;


    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getToken() {
        return token;
    }

    public int getAttempts() {
        return attempts;
    }

    public String getAppName() {
        return appName;
    }

    public String getSeedValue() {
        return seedValue;
    }

    public String getPushHost() {
        return pushHost;
    }

    public String getPushPort() {
        return pushPort;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSeedValue(String seedValue) {
        this.seedValue = seedValue;
    }

    public void setPushHost(String pushHost) {
        this.pushHost = pushHost;
    }

    public void setPushPort(String pushPort) {
        this.pushPort = pushPort;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
