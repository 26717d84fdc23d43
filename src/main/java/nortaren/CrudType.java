/*
 * One table column: campo is the field and JSON property name, label the header text.
 */
package nortaren;

public class CrudType {
    public String campo;
    public String label;
}
