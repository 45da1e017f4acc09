/*
 * Stand-in for Realm Java's io.realm.DynamicRealm (the schema view a migration gets), with the
 * schema calls a migration makes: classes by name, hasField, addField.
 */
package io.realm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }

    public static class RealmSchema {
        private final Map<String, RealmObjectSchema> classes = new HashMap<>();

        public RealmObjectSchema get(String className) {
            return classes.get(className);
        }

        public RealmObjectSchema create(String className) {
            RealmObjectSchema s = new RealmObjectSchema();
            classes.put(className, s);
            return s;
        }
    }

    public static class RealmObjectSchema {
        private final Set<String> fields = new HashSet<>();

        public boolean hasField(String name) {
            return fields.contains(name);
        }

        public RealmObjectSchema addField(String name, Class<?> type) {
            fields.add(name);
            return this;
        }
    }
}
