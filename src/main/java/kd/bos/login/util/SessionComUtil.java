/*
 * Loads the client-type name table from the classpath on first use and keeps it for later calls;
 * synchronized ensures only one thread reads the file.
 */
package kd.bos.login.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 客户端类型及第三方应用类型的多语言名称，读自 /login-clients.json
 */
public class SessionComUtil {

    private static final String CLIENTS_FILE = "/login-clients.json";
    private static Map<String, Map<String, Map<String, String>>> clients;

    /**
     * @param type CLIENT_TYPE 或 THIRD_APP_TYPE
     * @return 类型编码 → (语言名 → 名称)；未知类型为空 map
     */
    public static synchronized Map<String, Map<String, String>> getClients(String type) {
        if (clients == null) {
            try (InputStream in = SessionComUtil.class.getResourceAsStream(CLIENTS_FILE)) {
                clients = new ObjectMapper().readValue(in, new TypeReference<Map<String, Map<String, Map<String, String>>>>() {
                });
            } catch (IOException e) {
                // A read failure leaves clients null, so the next call tries the file again.
                throw new IllegalStateException("cannot read " + CLIENTS_FILE, e);
            }
        }
        // An unknown type gives an empty immutable map.
        return clients.getOrDefault(type, Collections.emptyMap());
    }
}
