// Stand-in for the platform's HTTP client: real requests over HttpURLConnection.
package kd.bos.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HttpClientUtils {

    /** One multipart field: text or file. */
    public static class FormDataEntity {
        private final String name;
        private final String value;
        private final InputStream inputStream;
        private final String fileName;

        public FormDataEntity(String name, String value) {
            this(name, value, null, null);
        }

        public FormDataEntity(String name, InputStream inputStream, String fileName) {
            this(name, null, inputStream, fileName);
        }

        private FormDataEntity(String name, String value, InputStream inputStream, String fileName) {
            this.name = name;
            this.value = value;
            this.inputStream = inputStream;
            this.fileName = fileName;
        }
    }

    public static String get(String url) throws IOException {
        return read(open(url, "GET", null));
    }

    /** POSTs the parameters as application/x-www-form-urlencoded and returns the body. */
    public static String post(String url, Map<String, String> formParams) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (formParams != null) {
            for (Map.Entry<String, String> e : formParams.entrySet()) {
                sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = open(url, "POST", null);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(conn);
    }

    /** POSTs the fields as multipart/form-data and returns the body. */
    public static String postFormData(String url, Map<String, String> headers, List<FormDataEntity> formDatas) throws IOException {
        String boundary = "----kd" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = open(url, "POST", headers);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            for (FormDataEntity f : formDatas) {
                StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(f.name).append('"');
                if (f.inputStream != null) {
                    head.append("; filename=\"").append(f.fileName).append("\"\r\nContent-Type: application/octet-stream");
                }
                out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
                if (f.inputStream != null) {
                    f.inputStream.transferTo(out);
                } else if (f.value != null) {
                    out.write(f.value.getBytes(StandardCharsets.UTF_8));
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        return read(conn);
    }

    private static HttpURLConnection open(String url, String method, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        conn.setDoOutput("POST".equals(method));
        if (headers != null) {
            headers.forEach(conn::setRequestProperty);
        }
        return conn;
    }

    /** The response body as UTF-8; a non-2xx answer throws IOException. */
    private static String read(HttpURLConnection conn) throws IOException {
        try {
            int status = conn.getResponseCode();
            InputStream in = status >= 200 && status < 300 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream is = in) {
                    is.transferTo(buf);
                }
            }
            String body = buf.toString(StandardCharsets.UTF_8);
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " from " + conn.getURL() + ": " + body);
            }
            return body;
        } finally {
            conn.disconnect();
        }
    }
}
