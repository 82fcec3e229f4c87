/*
 * Exception describing a parameter whose value fell outside its allowed range. It records the
 * section, the parameter name and the bounds, along with a fixed message.
 */
package osp.Utilities;

/**
 * Indicates that a parameter had a value outside of its allowed bounds.
 */
@SuppressWarnings("serial")
public class ParameterRangeException extends ParameterException {

    public int minValue;
    public int maxValue;
    public int value;

    public ParameterRangeException(String section, String parameter, int min,
            int max) {
        super();
        this.parameter = parameter;
        this.section = section;
        this.minValue = min;
        this.maxValue = max;
        message = new String("OSP parameter value out of bounds exception");
    }

    /**
     * Used when only the offending value is known. Section and parameter get placeholder text, and
     * minValue and maxValue stay zero.
     */
    public ParameterRangeException(int i) {
        super();
        section = new String("<No Value>");
        parameter = new String("<No Value>");
        message = new String("OSP parameter value out of bounds exception");
        this.value = i;
    }
}
