// Stand-in for the platform's ORM save: keeps saved objects in memory and logs them.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    private static final Logger LOG = LoggerFactory.getLogger(SaveServiceHelper.class);
    private static final List<DynamicObject> SAVED = Collections.synchronizedList(new ArrayList<>());

    /** Every object saved so far, oldest first (live list; tests may clear it). */
    public static List<DynamicObject> getSaved() {
        return SAVED;
    }

    public static Object[] save(DynamicObject[] dataEntities) {
        SAVED.addAll(Arrays.asList(dataEntities));
        for (DynamicObject obj : dataEntities) {
            LOG.info("saved {}", obj);
        }
        return dataEntities;
    }
}
