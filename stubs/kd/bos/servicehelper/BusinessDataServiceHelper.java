// Stand-in for the platform's ORM factory of data objects.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityNumber) {
        return new DynamicObject(entityNumber);
    }
}
