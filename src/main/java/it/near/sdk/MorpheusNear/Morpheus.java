package it.near.sdk.MorpheusNear;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Maps JSON:API documents to models. The primary data and the included resources become instances
 * of the classes registered for their types; each attribute fills the field of the same name and
 * each relationship the field named after it, with the included resource it points to, or else a
 * resource of the field's class holding only its id and type. A malformed document, or a resource
 * of a type not registered, gives a JSONException.
 */
public class Morpheus {

    private final HashMap<String, Class<? extends Resource>> mTypes = new HashMap<>();

    public void registerType(String type, Class<? extends Resource> resourceClass) {
        mTypes.put(type, resourceClass);
    }

    /**
     * Maps a document whose data is one resource of the expected class.
     */
    public <T extends Resource> T parseOne(String document, Class<T> expected) throws JSONException {
        JSONObject root = new JSONObject(document);
        JSONArray data = new JSONArray();
        data.put(root.getJSONObject("data"));
        return map(root, data, expected).get(0);
    }

    /**
     * Maps a document whose data is a list of resources of the expected class.
     */
    public <T extends Resource> List<T> parseList(String document, Class<T> expected) throws JSONException {
        JSONObject root = new JSONObject(document);
        return map(root, root.getJSONArray("data"), expected);
    }

    private <T extends Resource> List<T> map(JSONObject root, JSONArray data, Class<T> expected) throws JSONException {
        List<T> result = new ArrayList<>();
        // Every resource of the document, data and included, keyed by type and id.
        HashMap<String, Resource> resources = new HashMap<>();
        List<JSONObject> jsons = new ArrayList<>();

        for (int i = 0; i < data.length(); i++) {
            JSONObject json = data.getJSONObject(i);
            Resource resource = create(json);
            if (!expected.isInstance(resource)) {
                throw new JSONException("Unexpected type: " + resource.getType());
            }
            result.add(expected.cast(resource));
            resources.put(key(json), resource);
            jsons.add(json);
        }
        JSONArray included = root.optJSONArray("included");
        if (included != null) {
            for (int i = 0; i < included.length(); i++) {
                JSONObject json = included.getJSONObject(i);
                resources.put(key(json), create(json));
                jsons.add(json);
            }
        }
        // Fields are filled once all resources exist, so relationships can point at any of them.
        for (JSONObject json : jsons) {
            fill(resources.get(key(json)), json, resources);
        }
        return result;
    }

    private static String key(JSONObject json) throws JSONException {
        return json.getString("type") + "/" + json.getString("id");
    }

    private Resource create(JSONObject json) throws JSONException {
        String type = json.getString("type");
        Class<? extends Resource> resourceClass = mTypes.get(type);
        if (resourceClass == null) {
            throw new JSONException("Unknown type: " + type);
        }
        return instance(resourceClass, json);
    }

    private static Resource instance(Class<?> resourceClass, JSONObject json) throws JSONException {
        Resource resource;
        try {
            resource = (Resource) resourceClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new JSONException("Cannot create " + resourceClass.getName() + ": " + e);
        }
        resource.setId(json.getString("id"));
        resource.setType(json.getString("type"));
        return resource;
    }

    private static void fill(Resource resource, JSONObject json, HashMap<String, Resource> resources) throws JSONException {
        JSONObject attributes = json.optJSONObject("attributes");
        if (attributes != null) {
            for (Iterator<String> keys = attributes.keys(); keys.hasNext(); ) {
                String name = keys.next();
                Field field = findField(resource.getClass(), name);
                if (field != null && !attributes.isNull(name)) {
                    set(field, resource, attributeValue(field.getType(), attributes, name));
                }
            }
        }
        JSONObject relationships = json.optJSONObject("relationships");
        if (relationships != null) {
            for (Iterator<String> keys = relationships.keys(); keys.hasNext(); ) {
                String name = keys.next();
                Field field = findField(resource.getClass(), name);
                if (field == null) {
                    continue;
                }
                Object linkage = relationships.getJSONObject(name).opt("data");
                if (linkage instanceof JSONArray) {
                    // To-many: the field is a List of the related class.
                    Class<?> elementClass = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                    JSONArray identifiers = (JSONArray) linkage;
                    List<Resource> related = new ArrayList<>();
                    for (int i = 0; i < identifiers.length(); i++) {
                        related.add(related(identifiers.getJSONObject(i), elementClass, resources));
                    }
                    set(field, resource, related);
                } else if (linkage instanceof JSONObject) {
                    set(field, resource, related((JSONObject) linkage, field.getType(), resources));
                }
            }
        }
    }

    private static Resource related(JSONObject identifier, Class<?> fieldClass, HashMap<String, Resource> resources) throws JSONException {
        Resource included = resources.get(key(identifier));
        return fieldClass.isInstance(included) ? included : instance(fieldClass, identifier);
    }

    private static Object attributeValue(Class<?> type, JSONObject attributes, String name) throws JSONException {
        if (type == String.class) {
            // Objects and arrays are kept as their JSON text.
            return attributes.get(name).toString();
        } else if (type == int.class || type == Integer.class) {
            return attributes.getInt(name);
        } else if (type == double.class || type == Double.class) {
            return attributes.getDouble(name);
        } else if (type == boolean.class || type == Boolean.class) {
            return attributes.getBoolean(name);
        } else if (Map.class.isAssignableFrom(type)) {
            JSONObject object = attributes.getJSONObject(name);
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.isNull(key) ? null : object.get(key));
            }
            return map;
        }
        throw new JSONException("Attribute " + name + " has no matching field type");
    }

    private static Field findField(Class<?> resourceClass, String name) {
        for (Class<?> c = resourceClass; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static void set(Field field, Resource resource, Object value) throws JSONException {
        try {
            field.set(resource, value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new JSONException("Cannot set " + field.getName() + ": " + e);
        }
    }
}
