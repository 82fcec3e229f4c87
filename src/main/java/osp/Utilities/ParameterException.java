/*
 * Base parameter exception holding public section, parameter and message strings, which subclasses
 * overwrite and describe() joins into one line.
 */
package osp.Utilities;

public class ParameterException extends Exception {
    public String section;
    public String parameter;
    public String message;
    
    public ParameterException(String section, String parameter) {
        this.section   = section;
        this.parameter = parameter;
        this.message   = new String("General OSP Parameter exception");
    }
    
    /**
     * Subclass constructors that set fields directly run this one first, so any field they leave
     * unset reads "<No Value>".
     */
    public ParameterException() {
        this.section   = new String("<No Value>");
        this.parameter = new String("<No Value>");
        this.message   = new String("General OSP parameter exception");
    }
    
    public String describe() {
        return message + ": Parameter " + parameter + " in section " + section;
    }
}
