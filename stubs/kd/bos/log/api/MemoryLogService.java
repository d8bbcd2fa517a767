// Stand-in for the platform's log service: keeps every entry in memory and writes it to the log.
package kd.bos.log.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemoryLogService implements ILogService {
    private static final Logger LOG = LoggerFactory.getLogger(MemoryLogService.class);
    private static final List<AppLogInfo> LOGS = Collections.synchronizedList(new ArrayList<>());

    /** Every entry added so far, oldest first (live list; tests may clear it). */
    public static List<AppLogInfo> getLogs() {
        return LOGS;
    }

    @Override
    public void addLog(AppLogInfo logInfo) {
        LOGS.add(logInfo);
        LOG.info("app log: account={} tenant={} user={} org={} client={}/{} ip={} op={} desc={}", logInfo.getAccountId(),
                logInfo.getTenantId(), logInfo.getUserID(), logInfo.getOrgID(), logInfo.getClientType(), logInfo.getClientName(),
                logInfo.getClientIP(), logInfo.getOpName(), logInfo.getOpDescription());
    }
}
