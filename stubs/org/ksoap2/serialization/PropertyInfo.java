// Stand-in for ksoap2's PropertyInfo (ksoap2 is not served here): one named parameter of a SOAP call.
package org.ksoap2.serialization;

public class PropertyInfo {

    public String name;
    /**
     * This field starts null in the stub, while ksoap2 defaults it to PropertyInfo.OBJECT_CLASS.
     */
    public Object type;
    private Object value;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public Object getType() {
        return type;
    }
}
