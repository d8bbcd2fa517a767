// Stand-in for the platform's licence server: always refuses (no licensed products).
package kd.bos.servicehelper.license;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LicenseServiceHelper {

    public static List<Map<String, String>> getProductInfos() {
        return new ArrayList<>();
    }
}
