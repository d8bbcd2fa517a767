// Stand-in for the platform's URL service: setting "domain.contexturl", default this server.
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contexturl", "http://127.0.0.1:" + System.getProperty("server.port", "8088"));
    }
}
