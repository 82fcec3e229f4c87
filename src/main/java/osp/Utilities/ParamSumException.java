/*
 * Reports that a group of parameters in one section does not add up to the expected sum.
 */
package osp.Utilities;

public class ParamSumException extends ParameterException {
    public String parameters[];
    public double expectedSum;
    
    public ParamSumException(String section, String[] parameters, double expectedSum){
	this.parameters = parameters;
	this.section = section;
	this.expectedSum = expectedSum;
	this.message = new String("OSP parameter sum incorrect exception");
    }
    
    @Override
    public String describe()
    {
	// The message and expected sum come first, then each entry of parameters on its own line, and
	// the section last.
	StringBuffer st = new StringBuffer(message + ": Sum should be " + expectedSum + "\nParameters :\n");
	
	for (int i = 0; i < parameters.length; i++)
	{
	    st.append(parameters[i] + "\n");
	}

	st.append("In section " + section + ".");
	
	return st.toString();
    }
}
