package com.manageengine.sdpod.v3api.bean;

import com.manageengine.sdpod.v3api.entity.Entity;

/**
 * The values that a request API call carries for one entity.
 */
public abstract class EntityBeanObject {
    public static EntityBeanObject getNewBeanObject(Entity entity) {
        if ("request".equals(entity.getName())) {
            return new WorkOrder();
        }
        throw new IllegalArgumentException("No bean for " + entity.getName());
    }
}
