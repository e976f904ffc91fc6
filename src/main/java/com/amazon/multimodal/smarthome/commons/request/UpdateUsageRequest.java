/*
 * Wraps one entity reference for a usage update under the fixed request name "update_usage". The
 * entity is identified either by its id alone or by name plus type, depending on which EntityParam
 * constructor is used.
 */
package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;

@SuppressWarnings({"unused"})
public class UpdateUsageRequest extends BaseSmartHomeRequest {
    private EntityParam mEntityParam;

    public UpdateUsageRequest(final Context context,
                              final SmartHomeOperationCallback smartHomeCallback,
                              final EntityParam entityParam) {
        super("update_usage", context, smartHomeCallback);
        mEntityParam = entityParam;
    }

    public EntityParam getEntityParam() {
        return mEntityParam;
    }

    public static class EntityParam {
        /**
         * Each field defaults to an empty string, so the fields a constructor leaves unset read
         * back as "" rather than null. For example, new EntityParam("abc") gives an empty name and
         * an empty type.
         */
        private String mEntityId = "";
        private String mEntityName = "";
        private String mEntityType = "";

        public EntityParam(final String entityId) {
            mEntityId = entityId;
        }

        public EntityParam(final String entityName, final String entityType) {
            mEntityName = entityName;
            mEntityType = entityType;
        }

        public String getEntityId() {
            return mEntityId;
        }

        public String getEntityName() {
            return mEntityName;
        }

        public String getEntityType() {
            return mEntityType;
        }
    }
}
