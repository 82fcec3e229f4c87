/*
 * Reports a parameter lacking a value, storing its section, name and a fixed message.
 */
package osp.Utilities;

public class MissingValueException extends ParameterException {

    public MissingValueException(String section, String parameter) {
        this.section   = section;
        this.parameter = parameter;
        this.message   = new String("OSP parameter has no value exception");
    }
}
