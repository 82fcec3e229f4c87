package osp.Utilities;

/**

   This exception is thrown when the value of an OSP parameter is
   illegal.

*/
public class ParameterValueException extends ParameterException 
{

    /**
     * Keeps both the section and the parameter, so the report can name the bad value.
     */
    public ParameterValueException(String s, String p) 
    {
	section = s;
	parameter = p;
	message = new String("OSP parameter value illegal exception");
    }


}
