package it.near.sdk.MorpheusNear;

/**
 * A JSON:API resource: its id and type. The SDK's models extend it, and Morpheus fills their
 * fields from the attributes and relationships of the same name.
 */
public class Resource {
    private String id;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
